/*
 * Copies every stored column of a recent record, id included, and appends the separator to its
 * people value to form the name.
 */
package com.melriren.mobile.edusch.module;

/**
 * A recent record as RecentModel.getHistroyCall returns it, carrying the other party's name for
 * the detail screen when that user is not among the contacts. The name is kept the way the
 * records join names, each followed by a ',' separator, so the detail screen drops the last
 * character.
 */
public class RecentNickItem extends RecenListItem {

    private String nickName;

    public RecentNickItem(RecenListItem item) {
        copyFrom(item);
        // A null people yields "null,".
        this.nickName = item.getPeople() + ",";
    }

    public String getNickName() {
        return nickName;
    }
}
