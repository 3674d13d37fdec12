/*
 * Keeps the three views of a description row, found by id in the constructor: title text,
 * expandable description and an icon. getTitleText, getDescriptionText and getToggleButton return
 * the same objects as getTitleView, getExpandableText and getIconView.
 */
package app.ui.holder.item;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import at.blogc.android.views.ExpandableTextView;
import com.hrm.android.market.R;

public class DescriptionViewHolder extends RecyclerView.ViewHolder {

    private AppCompatTextView titleView;
    private AppCompatImageView iconView;
    private ExpandableTextView expandableText;

    public DescriptionViewHolder(View itemView) {
        super(itemView);
        // Each lookup's result is cast to the setter's parameter type, so an id that holds another
        // view class throws ClassCastException here. A missing id leaves the field null.
        setTitleView(itemView.findViewById(R.id.txtDescriptionTitle));
        setExpandableText(itemView.findViewById(R.id.txtDescription));
        setIconView(itemView.findViewById(R.id.imageDescriptionIcon));
    }

    public void setTitleView(AppCompatTextView titleView) {
        this.titleView = titleView;
    }

    public ExpandableTextView getExpandableText() {
        return expandableText;
    }

    public AppCompatTextView getTitleView() {
        return titleView;
    }

    public void setExpandableText(ExpandableTextView expandableText) {
        this.expandableText = expandableText;
    }

    public AppCompatImageView getIconView() {
        return iconView;
    }

    public void setIconView(AppCompatImageView iconView) {
        this.iconView = iconView;
    }


    public AppCompatTextView getTitleText() {
        return titleView;
    }

    public ExpandableTextView getDescriptionText() {
        return expandableText;
    }

    public AppCompatImageView getToggleButton() {
        return iconView;
    }

}
