/*
 * Looks up a nickname for a user number by delegating to a ContactsModel that the constructor
 * creates once.
 */
package com.melriren.util;

import com.melriren.mobile.edusch.model.ContactsModel;

public class NickCheckHelper {

    private ContactsModel contactsModel;

    public NickCheckHelper() {
        contactsModel = new ContactsModel();
    }

    public String getNickNameByUserNumber(String number) {
        return contactsModel.qureyName(number);
    }
}
