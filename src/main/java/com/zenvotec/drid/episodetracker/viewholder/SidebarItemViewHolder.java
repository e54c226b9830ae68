/*
 * Holds a sidebar row whose root view must itself be a TextView; bind sets the item's text and its
 * click listener on that view.
 */
package com.zenvotec.drid.episodetracker.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenvotec.drid.episodetracker.util.SidebarItem;

public class SidebarItemViewHolder extends RecyclerView.ViewHolder {

    private TextView textView;

    public SidebarItemViewHolder(View itemView) {
        super(itemView);

        textView = (TextView) itemView;
    }

    public void bind(SidebarItem item) {
        textView.setText(item.getText());
        textView.setOnClickListener(item.getClickListener());
    }
}
