package com.zenvotec.drid.episodetracker.util;

import android.view.View;

/**
 * One row of the sidebar: its text and what a click on it does.
 */
public class SidebarItem {

    private final String text;
    private final View.OnClickListener clickListener;

    public SidebarItem(String text, View.OnClickListener clickListener) {
        this.text = text;
        this.clickListener = clickListener;
    }

    public String getText() {
        return text;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
