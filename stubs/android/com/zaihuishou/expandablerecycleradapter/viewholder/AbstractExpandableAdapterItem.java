/*
 * Part of the small working replacement for the zaihuishou expandable recycler adapter
 * (com.zaihuishou.expandablerecycleradapter), which is not served here: the row of an item that
 * opens. onUpdateViews (call super) keeps the row's ExpandableListItem; expandView, collapseView
 * and doExpandOrUnexpand open or close it in the adapter and then call onExpansionToggled.
 */
package com.zaihuishou.expandablerecycleradapter.viewholder;

import androidx.recyclerview.widget.RecyclerView;

import com.zaihuishou.expandablerecycleradapter.model.ExpandableListItem;

public abstract class AbstractExpandableAdapterItem extends AbstractAdapterItem<Object> {

    private ExpandableListItem expandableListItem;

    public abstract void onExpansionToggled(boolean expanded);

    @Override
    public void onUpdateViews(Object model, int position) {
        expandableListItem = model instanceof ExpandableListItem ? (ExpandableListItem) model : null;
    }

    public ExpandableListItem getExpandableListItem() {
        return expandableListItem;
    }

    public void doExpandOrUnexpand() {
        if (expandableListItem == null) {
            return;
        }
        if (expandableListItem.isExpanded()) {
            collapseView();
        } else {
            expandView();
        }
    }

    public void expandView() {
        int position = getItemPosition();
        if (getAdapter() == null || position == RecyclerView.NO_POSITION) {
            return;
        }
        getAdapter().expandItem(position);
        onExpansionToggled(true);
    }

    public void collapseView() {
        int position = getItemPosition();
        if (getAdapter() == null || position == RecyclerView.NO_POSITION) {
            return;
        }
        getAdapter().collapseItem(position);
        onExpansionToggled(false);
    }
}
