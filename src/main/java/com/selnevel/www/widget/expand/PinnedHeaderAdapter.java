package com.selnevel.www.widget.expand;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 悬浮头部 固定Item
 */
public abstract class PinnedHeaderAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH > {

    /**
     * Decides whether the item at position should be pinned as header
     * @return true if the item at position should be pinned
     */
    public abstract boolean isPinnedPosition(int position);

    /**
     * By default the pinned header reuses the normal item holder and layout. The return type is
     * the base ViewHolder, so callers cast before binding.
     */
    public RecyclerView.ViewHolder onCreatePinnedViewHolder(ViewGroup  parent, int viewType){
        return onCreateViewHolder(parent,viewType);
    }

    /**
     * Binds the pinned copy exactly as the list item, unless overridden.
     */
    public void onBindPinnedViewHolder(VH holder, int position){
        onBindViewHolder(holder,position);
    }
}
