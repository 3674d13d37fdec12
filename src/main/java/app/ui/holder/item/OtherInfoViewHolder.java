/*
 * Caches eight text views of an app-info row, each found by id once in the constructor. Each view
 * has a setter, a getter and a second getter name. The second names read the same fields, so a
 * setter call changes what both return, and a missing id leaves both returning null.
 */
package app.ui.holder.item;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import com.hrm.android.market.R;

public class OtherInfoViewHolder extends RecyclerView.ViewHolder {

    private AppCompatTextView nameView;
    private AppCompatTextView dateView;
    private AppCompatTextView countView;
    private AppCompatTextView statusView;
    private AppCompatTextView priceView;
    private AppCompatTextView tagView;

    private AppCompatTextView summaryView;
    private AppCompatTextView timeView;

    public OtherInfoViewHolder(View itemView) {
        super(itemView);
        setNameView(itemView.findViewById(R.id.txtName));
        setDateView(itemView.findViewById(R.id.txtDate));
        setCountView(itemView.findViewById(R.id.txtCount));
        setStatusView(itemView.findViewById(R.id.txtStatus));
        setPriceView(itemView.findViewById(R.id.txtPrice));
        setTimeView(itemView.findViewById(R.id.txtTime));
        setTagView(itemView.findViewById(R.id.txtTag));
        // summaryView comes from the txtInfo id, and it is what getTitleText returns.
        setSummaryView(itemView.findViewById(R.id.txtInfo));
    }

    public AppCompatTextView getNameView() {
        return nameView;
    }

    public void setStatusView(AppCompatTextView statusView) {
        this.statusView = statusView;
    }

    public AppCompatTextView getDateView() {
        return dateView;
    }

    public void setTimeView(AppCompatTextView timeView) {
        this.timeView = timeView;
    }

    public AppCompatTextView getCountView() {
        return countView;
    }

    public void setPriceView(AppCompatTextView priceView) {
        this.priceView = priceView;
    }

    public AppCompatTextView getStatusView() {
        return statusView;
    }

    public void setTagView(AppCompatTextView tagView) {
        this.tagView = tagView;
    }

    public AppCompatTextView getPriceView() {
        return priceView;
    }

    public void setNameView(AppCompatTextView nameView) {
        this.nameView = nameView;
    }

    public AppCompatTextView getTimeView() {
        return timeView;
    }

    public void setCountView(AppCompatTextView countView) {
        this.countView = countView;
    }

    public AppCompatTextView getTagView() {
        return tagView;
    }

    public void setDateView(AppCompatTextView dateView) {
        this.dateView = dateView;
    }

    public AppCompatTextView getSummaryView() {
        return summaryView;
    }

    public void setSummaryView(AppCompatTextView summaryView) {
        this.summaryView = summaryView;
    }


    /**
     * Returns the txtInfo view, the same object as getSummaryView.
     */
    public AppCompatTextView getTitleText() {
        return summaryView;
    }

    /**
     * Returns the txtStatus view, the same object as getStatusView.
     */
    public AppCompatTextView getInAppText() {
        return statusView;
    }

    /**
     * Returns the txtTag view, the same object as getTagView.
     */
    public AppCompatTextView getCategoryText() {
        return tagView;
    }

    /**
     * Returns the txtTime view, the same object as getTimeView.
     */
    public AppCompatTextView getSizeText() {
        return timeView;
    }

    /**
     * Returns the txtName view, the same object as getNameView.
     */
    public AppCompatTextView getVersionText() {
        return nameView;
    }

    /**
     * Returns the txtDate view, the same object as getDateView.
     */
    public AppCompatTextView getPublishDateText() {
        return dateView;
    }

    /**
     * Returns the txtCount view, the same object as getCountView.
     */
    public AppCompatTextView getDownloadsText() {
        return countView;
    }

    /**
     * Returns the txtPrice view, the same object as getPriceView.
     */
    public AppCompatTextView getExtraText() {
        return priceView;
    }

}
