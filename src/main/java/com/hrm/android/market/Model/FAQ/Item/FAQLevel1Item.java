/*
 * Binds one top-level FAQ row: it caches the name text and arrow views once, then on each bind
 * fills the category text and resets the arrow. A click anywhere on the row is passed to the base
 * adapter item's doExpandOrUnexpand. The library then calls onExpansionToggled, which rotates the
 * arrow over 300 ms.
 */
package com.hrm.android.market.Model.FAQ.Item;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hrm.android.market.Model.FAQ.FAQLevel1;
import com.hrm.android.market.R;

import com.zaihuishou.expandablerecycleradapter.viewholder.AbstractExpandableAdapterItem;

public class FAQLevel1Item extends AbstractExpandableAdapterItem {
    /**
     * Set on each onUpdateViews from the bound item, and null until the first bind.
     */
    public FAQLevel1 faqLevel1 ;

    public TextView mName;
    public ImageView mArrow;


    @Override
    public void onBindViews(View itemView) {

        itemView.setOnClickListener ( new View.OnClickListener ( ) {
            @Override
            public void onClick(View v) {

                doExpandOrUnexpand();

            }
        } );

        mName = (TextView) itemView.findViewById(R.id.name);
        mArrow = (ImageView) itemView.findViewById(R.id.arrow);
    }

    @Override
    public void onExpansionToggled(boolean expaned) {
        // Expanded animates from 90 to 0 degrees and collapsed from 0 to 90, so the arrow's final
        // angle always matches the state passed in.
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
        return R.layout.fag_level_1;
    }

    @Override
    public void onUpdateViews( Object item, int position) {
        super.onUpdateViews(item, position);

        onSetViews();
        onExpansionToggled(getExpandableListItem().isExpanded());

        faqLevel1 = (FAQLevel1) item;
        mName.setText(faqLevel1.category);


    }

    @Override
    public void onSetViews() {
        mArrow.setImageResource(0);
        mArrow.setImageResource(R.drawable.ic_chevron_left_black_24dp);
    }
}
