/*
 * Caches the views of a post section row, each found by id once in the constructor: a nested list,
 * a header text, a tab layout and a "more" view. getTextView and getTitleView both return the same
 * txtPostHeader view.
 */
package app.ui.holder;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import com.hrm.android.market.R;

public class PostHolder extends RecyclerView.ViewHolder {

    private RecyclerView recyclerView;
    private RelativeLayout layout;
    private AppCompatTextView textView;
    private View moreButton;

    public PostHolder(View itemView) {
        super(itemView);
        setRecyclerView(itemView.findViewById(R.id.recyclerPosts));
        setTextView(itemView.findViewById(R.id.txtPostHeader));
        // This hook is called from the constructor, so a subclass override runs before that
        // subclass's own field initializers have executed.
        onTextViewFound(itemView.findViewById(R.id.txtPostTitle));
        setLayout(itemView.findViewById(R.id.adTabLayout));
        // moreButton has no setter. It stays whatever view the layout held at construction, or
        // null if the id is absent.
        moreButton = itemView.findViewById(R.id.rl_more);
    }

    // The looked-up view is not kept.
    public void onTextViewFound(AppCompatTextView findViewById) {

    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setTextView(AppCompatTextView textView) {
        this.textView = textView;
    }

    public AppCompatTextView getTextView() {
        return textView;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public RelativeLayout getLayout() {
        return layout;
    }

    public void setLayout(RelativeLayout layout) {
        this.layout = layout;
    }

    public AppCompatTextView getTitleView() {
        return textView;
    }

    public View getMoreButton() {
        return moreButton;
    }
}
