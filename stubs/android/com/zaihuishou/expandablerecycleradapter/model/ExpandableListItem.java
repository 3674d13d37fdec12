/*
 * Part of the small working replacement for the zaihuishou expandable recycler adapter
 * (com.zaihuishou.expandablerecycleradapter), which is not served here: a list item that has
 * children and can be opened to show them.
 */
package com.zaihuishou.expandablerecycleradapter.model;

import java.util.List;

public interface ExpandableListItem {

    boolean isExpanded();

    void setExpanded(boolean isExpanded);

    List<?> getChildItemList();
}
