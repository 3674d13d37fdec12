/*
 * Binds a second-level FAQ row that shows a question, with an arrow that appears only when the
 * question has child rows. onSetViews hides the arrow on every bind and onUpdateViews shows it
 * again for non-empty child lists, so a recycled row never keeps a stale arrow. The row is its own
 * click listener and toggles expansion directly.
 */
package com.hrm.android.market.Model.FAQ.Item;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hrm.android.market.Model.FAQ.FAQLevel2;
import com.hrm.android.market.R;

import java.util.List;

import com.zaihuishou.expandablerecycleradapter.model.ExpandableListItem;
import com.zaihuishou.expandablerecycleradapter.viewholder.AbstractExpandableAdapterItem;

public class FAQLevel2Item extends AbstractExpandableAdapterItem implements View.OnClickListener {

    public TextView mName;
    public ImageView mArrow;

    @Override
    public void onBindViews(View itemView) {
        mName = (TextView) itemView.findViewById(R.id.name);
        mArrow = (ImageView) itemView.findViewById(R.id.arrow);

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rows with no bound item or with a null child list ignore clicks, but an empty, non-null
        // list still reaches the toggle.
        if (getExpandableListItem() == null
                || getExpandableListItem().getChildItemList() == null) {
            return;
        }

        if (getExpandableListItem().isExpanded()) {
            collapseView();
        } else {
            expandView();
        }
    }

    @Override
    public void onExpansionToggled(boolean expaned) {
        float rotateFrom = 90;
        float rotateTo = 0;
        if (!expaned) {
            rotateFrom = 0;
            rotateTo = 90;
        }
        ObjectAnimator oa = ObjectAnimator.ofFloat(mArrow, View.ROTATION, rotateFrom, rotateTo);
        oa.setDuration(300);
        oa.start();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.faq_level_2;
    }

    @Override
    public void onSetViews() {
        mArrow.setVisibility(View.GONE);
    }

    @Override
    public void onUpdateViews( Object item, int position) {
        super.onUpdateViews(item, position);

        onSetViews();
        // Runs on every bind, so the 300 ms rotation replays and the arrow ends at 0 degrees if
        // expanded and 90 if collapsed.
        onExpansionToggled(getExpandableListItem().isExpanded());

        // The same item is later cast to ExpandableListItem, so it must be both types or a
        // ClassCastException follows.
        FAQLevel2 faqLevel2 = (FAQLevel2) item;
        mName.setText(faqLevel2.question);

        // Show the arrow only when this question has children
        List<?> list = ((ExpandableListItem) item).getChildItemList();
        if (list != null && !list.isEmpty()) {
            mArrow.setVisibility(View.VISIBLE);
        }
    }
}
