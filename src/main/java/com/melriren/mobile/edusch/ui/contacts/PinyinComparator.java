/*
 * Used to sort SortModel lists; each comparison looks only at getSortLetters, so entries sharing a
 * letter keep their input order under a stable sort such as Collections.sort.
 */
package com.melriren.mobile.edusch.ui.contacts;

import com.melriren.bean.SortModel;

import java.util.Comparator;

/**
 * Orders contacts by their sort letter, A to Z, with "#" (names not starting with a letter) last.
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel lhs, SortModel rhs) {
        // Checked first so two "#" entries tie instead of each claiming to come last.
        if (lhs.getSortLetters().equals(rhs.getSortLetters())) {
            return 0;
        }
        if (lhs.getSortLetters().equals("#")) {
            return 1;
        }
        if (rhs.getSortLetters().equals("#")) {
            return -1;
        }
        // Plain string order: "C" against "F" is negative, so C comes first.
        return lhs.getSortLetters().compareTo(rhs.getSortLetters());
    }
}
