/*
 * Holds one department's name, the list of its members and a selection flag, and can be written
 * out with Java serialization.
 */
package com.melriren.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 部门信息
 */
public class DepartMentBean implements Serializable {
    private static final long serialVersionUID = 1L;
    //部门名字
    private String departmentname;
    //部门的成员
    private List<UserBean> users;
    private boolean isChecked = false;

    public String getDepartmentname() {
        return departmentname;
    }

    public void setDepartmentname(String departmentname) {
        this.departmentname = departmentname;
    }

    public List<UserBean> getUsers() {
        return users;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getUsers.
     */
    public void setUsers(List<UserBean> users) {
        this.users = users;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
