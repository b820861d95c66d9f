/*
 * Wraps the MenuItem entries that define the bottom tabs.
 */
package com.melriren.bean;

import java.util.List;

/**
 * 服务器下发的底部菜单
 */
public class MenuInfo {
    private List<MenuItem> menus;

    public List<MenuItem> getMenus() {
        return menus;
    }
}
