/*
 * Holds the company directory, one DepartMentBean per department.
 */
package com.melriren.bean;

import java.util.List;

/**
 * 公司通讯录：按部门分组的成员
 */
public class ContactsBean {
    private List<DepartMentBean> department;

    public List<DepartMentBean> getDepartment() {
        return department;
    }
}
