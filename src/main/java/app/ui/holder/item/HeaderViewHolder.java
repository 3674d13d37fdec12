/*
 * Collects the views of an app header row, all found by id when the holder is built and kept in
 * fields. Several views have two getter names that read one field. getLogoImage, getTitleText,
 * getDeveloperText, getRateCountText and getInstallButton match getImageView, getTitleView,
 * getSubtitleView, getDetailView and getActionButton. A setter that swaps a view is therefore seen
 * through both names.
 */
package app.ui.holder.item;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;
import com.hrm.android.market.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    private RelativeLayout contentLayout;
    private AppCompatTextView titleView;
    private AppCompatTextView subtitleView;
    private AppCompatTextView detailView;
    private MaterialRatingBar ratingBar;
    private AppCompatImageView imageView;
    private AppCompatButton actionButton;
    private RippleView rippleView;
    private View purchaseView;
    private View shareButton;

    /**
     * A missing id yields a null field. An id bound to a different view class throws
     * ClassCastException while the result is cast for its setter.
     */
    public HeaderViewHolder(View itemView) {
        super(itemView);
        setImageView(itemView.findViewById(R.id.imageIcon));
        setTitleView(itemView.findViewById(R.id.txtTitle));
        setSubtitleView(itemView.findViewById(R.id.txtSubtitle));
        setDetailView(itemView.findViewById(R.id.txtDetails));
        setRatingBar(itemView.findViewById(R.id.ratingbar));
        setActionButton(itemView.findViewById(R.id.actionBtn));
        setContentLayout(itemView.findViewById(R.id.contentLayout));
        // The progress bar goes to an overridable hook during construction, so a subclass override
        // runs before that subclass's fields are initialized.
        onProgressBarFound(itemView.findViewById(R.id.downloadProgressBar));
        setRippleView(itemView.findViewById(R.id.rippleView));
        // purchaseView and shareButton have no setters and are typed as plain View, so they accept
        // any view class under those ids.
        purchaseView = itemView.findViewById(R.id.purchaseLayout);
        shareButton = itemView.findViewById(R.id.shareBtn);
    }

    // The looked-up view is not kept.
    public void onProgressBarFound(ProgressBar findViewById) {

    }

    public void setImageView(AppCompatImageView iconView) {
        this.imageView = iconView;
    }

    public AppCompatImageView getImageView() {
        return imageView;
    }

    public void setDetailView(AppCompatTextView txtDetails) {
        this.detailView = txtDetails;
    }

    public RelativeLayout getContentLayout() {
        return contentLayout;
    }

    public RippleView getRippleView() {
        return rippleView;
    }

    public AppCompatTextView getTitleView() {
        return titleView;
    }

    public AppCompatTextView getSubtitleView() {
        return subtitleView;
    }

    public AppCompatTextView getDetailView() {
        return detailView;
    }

    public void setTitleView(AppCompatTextView titleView) {
        this.titleView = titleView;
    }

    public void setSubtitleView(AppCompatTextView subtitleView) {
        this.subtitleView = subtitleView;
    }

    public MaterialRatingBar getRatingBar() {
        return ratingBar;
    }

    public void setRatingBar(MaterialRatingBar ratingBar) {
        this.ratingBar = ratingBar;
    }

    public AppCompatButton getActionButton() {
        return actionButton;
    }

    public void setActionButton(AppCompatButton actionButton) {
        this.actionButton = actionButton;
    }

    public void setContentLayout(RelativeLayout contentLayout) {
        this.contentLayout = contentLayout;
    }

    public void setRippleView(RippleView rippleView) {
        this.rippleView = rippleView;
    }

    public AppCompatImageView getLogoImage() {
        return imageView;
    }

    /**
     * Reads detailView, which is the view found under txtDetails, not a separate count view.
     */
    public AppCompatTextView getRateCountText() {
        return detailView;
    }

    public AppCompatTextView getTitleText() {
        return titleView;
    }

    public AppCompatTextView getDeveloperText() {
        return subtitleView;
    }

    public AppCompatButton getInstallButton() {
        return actionButton;
    }

    public View getPurchaseView() {
        return purchaseView;
    }

    public View getShareButton() {
        return shareButton;
    }
}
