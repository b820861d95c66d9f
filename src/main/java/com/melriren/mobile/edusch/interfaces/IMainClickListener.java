/*
 * A single callback, onBtnRefreshClick, for whoever handles that click.
 */
package com.melriren.mobile.edusch.interfaces;

public interface IMainClickListener {
    void onBtnRefreshClick();
}
