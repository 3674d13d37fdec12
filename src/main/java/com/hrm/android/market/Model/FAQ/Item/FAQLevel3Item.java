/*
 * Binds a leaf FAQ row that shows an answer text; it has no expansion, and its click handler does
 * nothing.
 */
package com.hrm.android.market.Model.FAQ.Item;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hrm.android.market.Model.FAQ.FAQLevel3;
import com.hrm.android.market.R;

import com.zaihuishou.expandablerecycleradapter.viewholder.AbstractAdapterItem;

public class FAQLevel3Item extends AbstractAdapterItem implements View.OnClickListener {

    public TextView mName;
    public Context mContext ;

    public LinearLayout lin_last_child ;

    public FAQLevel3Item(Context context) {
        mContext = context;
    }

    @Override
    public void onBindViews(View itemView) {
        mName = (TextView) itemView.findViewById(R.id.name);
        lin_last_child = (LinearLayout) itemView.findViewById(R.id.lin_last_child);
        // Only the inner layout gets the listener, and onClick below is empty, so taps on it have
        // no effect.
        lin_last_child.setOnClickListener( this );

    }

    @Override
    public int getLayoutResId() {
        return R.layout.faq_level_3;
    }

    @Override
    public void onUpdateViews( Object item, int position) {
        // Items of any other type leave the previous text in place, which on a recycled row is
        // whatever was bound there before.
        if (item instanceof FAQLevel3) {
            FAQLevel3 faqLevel3 = (FAQLevel3) item;
            mName.setText(faqLevel3.answer);
        }


    }

    @Override
    public void onSetViews() {

    }

    @Override
    public void onClick(View v) {
    }
}
