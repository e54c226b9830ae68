/*
 * RecyclerView adapter base that shows a single placeholder row when the subclass reports no
 * items. getItemCount reports at least one row, getItemViewType marks that lone row as the empty
 * type, and onCreateViewHolder passes each type to the matching subclass factory.
 */
package com.zenvotec.droid.core.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class AdapterWithEmptyView<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private static final int ITEM_TYPE = 1;
    private static final int EMPTY_TYPE = 2;

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == ITEM_TYPE ? onCreateItemViewHolder(parent) : onCreateEmptyViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {

    }

    @Override
    public final int getItemCount() {
        int i = this.getMyItemCount();
        // With zero real items one placeholder row is reported: a count of 0 gives 1, a count of 3
        // gives 3.
        return i == 0 ? 1 : i;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 of an empty list gets EMPTY_TYPE; with 3 items, positions 0 to 2 are all
        // ITEM_TYPE.
        return getMyItemCount() != 0 || position != 0 ? ITEM_TYPE : EMPTY_TYPE;
    }

    abstract protected VH onCreateItemViewHolder(ViewGroup parent);

    abstract protected VH onCreateEmptyViewHolder(ViewGroup parent);

    abstract protected int getMyItemCount();

}
