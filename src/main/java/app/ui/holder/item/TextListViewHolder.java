/*
 * Holds two text views of a list row, found by id in the constructor: a bold primary view and a
 * secondary view. getTitleText and getContentText read the same fields as getPrimaryView and
 * getSecondaryView.
 */
package app.ui.holder.item;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import com.hrm.android.market.R;

public class TextListViewHolder extends RecyclerView.ViewHolder {
    private AppCompatTextView primaryView;
    private AppCompatTextView secondaryView;

    public TextListViewHolder(View itemView) {
        super(itemView);
        // The secondary view is looked up before the primary. Each setter only assigns its own
        // field, so the order does not change the result.
        setSecondaryView(itemView.findViewById(R.id.txtViewSecondary));
        setPrimaryView(itemView.findViewById(R.id.txtViewBold));
    }


    public AppCompatTextView getPrimaryView() {
        return primaryView;
    }

    public void setPrimaryView(AppCompatTextView primaryView) {
        this.primaryView = primaryView;
    }

    public AppCompatTextView getSecondaryView() {
        return secondaryView;
    }

    public void setSecondaryView(AppCompatTextView secondaryView) {
        this.secondaryView = secondaryView;
    }

    public AppCompatTextView getTitleText() {
        return primaryView;
    }

    public AppCompatTextView getContentText() {
        return secondaryView;
    }
}
