/*
 * Middle node of the FAQ tree; the adapter expands it to show its FAQLevel3 answer and keeps that
 * state in isExpand.
 */
package com.hrm.android.market.Model.FAQ;

import java.util.List;

import com.zaihuishou.expandablerecycleradapter.model.ExpandableListItem;

/**
 * A question, the second level of the FAQ list; its child is the answer.
 */
public class FAQLevel2 implements ExpandableListItem {

    public String question;
    public List<FAQLevel3> faqLevel3List;
    /**
     * Private, unlike FAQLevel1's, so only setExpanded changes it; false means collapsed.
     */
    private boolean isExpand;

    @Override
    public List<?> getChildItemList() {
        // Returns the list itself, which is null until it is set.
        return faqLevel3List;
    }

    @Override
    public boolean isExpanded() {
        return isExpand;
    }

    @Override
    public void setExpanded(boolean isExpanded) {
        isExpand = isExpanded;
    }
}
