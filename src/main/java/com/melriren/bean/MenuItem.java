/*
 * Stores one bottom-menu entry as a row of the ORMLite table menu_item, keyed by tab position,
 * with its label and optional start URL.
 */
package com.melriren.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 底部菜单项，保存在本地数据库
 */
@DatabaseTable(tableName = "menu_item")
public class MenuItem {
    /**
     * Tab position (0 messages, 1 contacts, 2 meeting rooms, 3 resources, 4 me). It is the id column,
     * so an item parsed from the server updates the stored row with the same sort.
     */
    @DatabaseField(id = true)
    private int sort;
    @DatabaseField
    private String menuname;
    /** Start page of the resources tab; empty for the other tabs. */
    @DatabaseField
    private String url;

    /**
     * Doubles as the row key, so saving two items with the same sort leaves a single row.
     */
    public int getSort() {
        return sort;
    }

    public String getMenuname() {
        return menuname;
    }

    public String getUrl() {
        return url;
    }
}
