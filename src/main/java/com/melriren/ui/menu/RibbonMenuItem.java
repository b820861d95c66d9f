/*
 * A plain mutable holder: the no-argument constructor leaves id and icon at 0 and text null until
 * the setters fill them, while the three-argument constructor sets all three at once.
 */
package com.melriren.ui.menu;

/**
 * One entry of the meeting screen's ribbon menu: an id, a text and an icon resource.
 */
public class RibbonMenuItem {

    private int id;
    private String text;
    private int icon;

    public RibbonMenuItem() {
    }

    public RibbonMenuItem(int id, String text, int icon) {
        this.id = id;
        this.text = text;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
