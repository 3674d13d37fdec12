/*
 * Part of the small working replacement for the zaihuishou expandable recycler adapter
 * (com.zaihuishou.expandablerecycleradapter), which is not served here: the view of one row
 * type. The adapter inflates getLayoutResId(), then calls onBindViews once and onSetViews once,
 * and onUpdateViews for every item shown in the row.
 */
package com.zaihuishou.expandablerecycleradapter.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zaihuishou.expandablerecycleradapter.adapter.BaseExpandableAdapter;

public abstract class AbstractAdapterItem<T> {

    private BaseExpandableAdapter adapter;
    private RecyclerView.ViewHolder viewHolder;

    public abstract int getLayoutResId();

    public abstract void onBindViews(View root);

    public abstract void onSetViews();

    public abstract void onUpdateViews(T model, int position);

    /**
     * Called by the adapter when it makes the row's view holder.
     */
    public void attach(BaseExpandableAdapter adapter, RecyclerView.ViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    public BaseExpandableAdapter getAdapter() {
        return adapter;
    }

    /**
     * The row's current place in the adapter, or RecyclerView.NO_POSITION.
     */
    public int getItemPosition() {
        return viewHolder != null ? viewHolder.getAdapterPosition() : RecyclerView.NO_POSITION;
    }
}
