/*
 * Top node of a three-level tree that the expandable adapter walks: its children are FAQLevel2
 * questions, and each question's child is a FAQLevel3 answer. The adapter reads children through
 * getChildItemList and keeps the open or closed state through setExpanded.
 */
package com.hrm.android.market.Model.FAQ;

import java.util.List;

import com.zaihuishou.expandablerecycleradapter.model.ExpandableListItem;

/**
 * An FAQ category, the top level of the expandable list; its children are the questions.
 */
public class FAQLevel1 implements ExpandableListItem {

    public String category;
    public List<FAQLevel2> faqLevel2List;
    /**
     * false by default, so a new category starts collapsed.
     */
    public boolean isExpand;

    @Override
    public List<?> getChildItemList() {
        // Returns the list itself, which is null if faqLevel2List was never set.
        return faqLevel2List;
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
