/*
 * Leaf of the FAQ tree; it has no children, so it does not implement ExpandableListItem.
 */
package com.hrm.android.market.Model.FAQ;

/**
 * An answer, the leaf of the FAQ list.
 */
public class FAQLevel3 {

    public String answer;
}
