/*
 * Small working replacement for com.zaihuishou.expandablerecycleradapter (the zaihuishou
 * expandable recycler adapter), which is not served here; written from FaqFragment's and the FAQ
 * rows' calls. The adapter shows a tree as a flat list: an ExpandableListItem that is expanded has
 * its children (and their open children) listed right after it. Subclasses give each item a type
 * object with getItemViewType(Object) and make the row for a type with getItemView(Object).
 */
package com.zaihuishou.expandablerecycleradapter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaihuishou.expandablerecycleradapter.model.ExpandableListItem;
import com.zaihuishou.expandablerecycleradapter.viewholder.AbstractAdapterItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseExpandableAdapter extends RecyclerView.Adapter<BaseExpandableAdapter.ItemViewHolder> {

    public interface ExpandCollapseListener {
        void onListItemExpanded(int position);

        void onListItemCollapsed(int position);
    }

    // The items as shown, top to bottom.
    private final List<Object> items = new ArrayList<>();
    // The type objects met so far; a type's index is its RecyclerView view type.
    private final List<Object> itemTypes = new ArrayList<>();
    private ExpandCollapseListener expandCollapseListener;

    public BaseExpandableAdapter(List<?> data) {
        if (data != null) {
            for (Object item : data) {
                items.add(item);
                if (item instanceof ExpandableListItem && ((ExpandableListItem) item).isExpanded()) {
                    addVisibleChildren((ExpandableListItem) item, items);
                }
            }
        }
    }

    public abstract AbstractAdapterItem<Object> getItemView(Object type);

    public abstract Object getItemViewType(Object model);

    public void setExpandCollapseListener(ExpandCollapseListener listener) {
        expandCollapseListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        Object type = getItemViewType(items.get(position));
        int index = itemTypes.indexOf(type);
        if (index < 0) {
            itemTypes.add(type);
            index = itemTypes.size() - 1;
        }
        return index;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AbstractAdapterItem<Object> item = getItemView(itemTypes.get(viewType));
        View view = LayoutInflater.from(parent.getContext()).inflate(item.getLayoutResId(), parent, false);
        ItemViewHolder holder = new ItemViewHolder(view, item);
        item.attach(this, holder);
        item.onBindViews(view);
        item.onSetViews();
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        holder.item.onUpdateViews(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Opens the item at position: its children are inserted below it.
     */
    public void expandItem(int position) {
        Object item = items.get(position);
        if (!(item instanceof ExpandableListItem) || ((ExpandableListItem) item).isExpanded()) {
            return;
        }
        ExpandableListItem expandable = (ExpandableListItem) item;
        expandable.setExpanded(true);
        List<Object> children = new ArrayList<>();
        addVisibleChildren(expandable, children);
        items.addAll(position + 1, children);
        notifyItemRangeInserted(position + 1, children.size());
        if (expandCollapseListener != null) {
            expandCollapseListener.onListItemExpanded(position);
        }
    }

    /**
     * Closes the item at position: everything listed under it is removed. Open children stay
     * open, so they show their children again the next time.
     */
    public void collapseItem(int position) {
        Object item = items.get(position);
        if (!(item instanceof ExpandableListItem) || !((ExpandableListItem) item).isExpanded()) {
            return;
        }
        ExpandableListItem expandable = (ExpandableListItem) item;
        List<Object> children = new ArrayList<>();
        addVisibleChildren(expandable, children);
        expandable.setExpanded(false);
        for (int i = 0; i < children.size(); i++) {
            items.remove(position + 1);
        }
        notifyItemRangeRemoved(position + 1, children.size());
        if (expandCollapseListener != null) {
            expandCollapseListener.onListItemCollapsed(position);
        }
    }

    // Adds the children of an open item, each followed by its own children when it is open.
    private static void addVisibleChildren(ExpandableListItem parent, List<Object> out) {
        List<?> children = parent.getChildItemList();
        if (children == null) {
            return;
        }
        for (Object child : children) {
            out.add(child);
            if (child instanceof ExpandableListItem && ((ExpandableListItem) child).isExpanded()) {
                addVisibleChildren((ExpandableListItem) child, out);
            }
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        final AbstractAdapterItem<Object> item;

        ItemViewHolder(View itemView, AbstractAdapterItem<Object> item) {
            super(itemView);
            this.item = item;
        }
    }
}
