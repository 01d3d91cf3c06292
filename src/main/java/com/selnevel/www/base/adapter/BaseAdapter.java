/*
 * RecyclerView adapter base holding an optional item-click listener; subclasses call
 * onItemClick(position) from their own views to forward taps to it.
 */
package com.selnevel.www.base.adapter;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener mOnItemClickListener;

    /**
     * Does nothing while no listener is set.
     */
    protected void onItemClick(int position) {
        if (mOnItemClickListener != null)
            mOnItemClickListener.onItemClick(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

}
