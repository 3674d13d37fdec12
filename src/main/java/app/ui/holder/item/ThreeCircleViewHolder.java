/*
 * Caches the views of a rating summary row, found by id at construction: a title text, a small
 * rating bar, a review count text and left and right layouts. Second getter names read the same
 * fields. getRateText and getRateCountText return the title and review views, and
 * getSimilarAppsButton and getCommentsButton return the left and right layouts.
 */
package app.ui.holder.item;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;
import com.hrm.android.market.R;

public class ThreeCircleViewHolder extends RecyclerView.ViewHolder {

    private RelativeLayout leftLayout;
    private RelativeLayout rightLayout;
    private AppCompatTextView titleView;
    private MaterialRatingBar ratingBar;
    private AppCompatTextView reviewView;

    public ThreeCircleViewHolder(View itemView) {
        super(itemView);
        // Each lookup is cast to its setter's parameter type, so a view of another class under an
        // id throws ClassCastException. A missing id leaves the field null.
        setTitleView(itemView.findViewById(R.id.txtCircleTitle));
        setRatingBar(itemView.findViewById(R.id.ratingbarTiny));
        setReviewView(itemView.findViewById(R.id.txtReviewCount));
        setLeftLayout(itemView.findViewById(R.id.leftCircleLayout));
        setRightLayout(itemView.findViewById(R.id.rightCircleLayout));
        // The circleLayout lookup goes to an overridable hook from inside the constructor, so a
        // subclass override runs before that subclass's field initializers.
        onLayoutFound(itemView.findViewById(R.id.circleLayout));
    }

    // The looked-up view is not kept.
    public void onLayoutFound(RelativeLayout layout) {

    }

    public void setTitleView(AppCompatTextView titleView) {
        this.titleView = titleView;
    }

    public void setReviewView(AppCompatTextView reviewView) {
        this.reviewView = reviewView;
    }

    public void setLeftLayout(RelativeLayout leftLayout) {
        this.leftLayout = leftLayout;
    }

    public MaterialRatingBar getRatingBar() {
        return ratingBar;
    }

    public void setRatingBar(MaterialRatingBar ratingBar) {
        this.ratingBar = ratingBar;
    }

    public RelativeLayout getRightLayout() {
        return rightLayout;
    }

    public void setRightLayout(RelativeLayout rightLayout) {
        this.rightLayout = rightLayout;
    }

    public RelativeLayout getLeftLayout() {
        return leftLayout;
    }

    public AppCompatTextView getTitleView() {
        return titleView;
    }

    public AppCompatTextView getReviewView() {
        return reviewView;
    }

    /**
     * Returns the txtCircleTitle view, the same object as getTitleView, not a separate rating
     * text.
     */
    public AppCompatTextView getRateText() {
        return titleView;
    }

    public AppCompatTextView getRateCountText() {
        return reviewView;
    }

    public RelativeLayout getSimilarAppsButton() {
        return leftLayout;
    }

    public RelativeLayout getCommentsButton() {
        return rightLayout;
    }

}
