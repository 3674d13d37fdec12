/*
 * Holds a row that shows other apps: a header text, a nested RecyclerView and a LinearLayout
 * container, each looked up by id once at construction. getRootLayout and getTitleText are second
 * names for getContainer and getHeaderView and read the same fields. A setter call therefore
 * changes what both names return.
 */
package app.ui.holder.item;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import com.hrm.android.market.R;

public class OtherAppsViewHolder extends RecyclerView.ViewHolder {

    private RecyclerView recyclerView;
    private AppCompatTextView headerView;
    private LinearLayout container;

    public OtherAppsViewHolder(View itemView) {
        super(itemView);
        setHeaderView(itemView.findViewById(R.id.txtHeader));
        setRecyclerView(itemView.findViewById(R.id.recyclerOtherApps));
        // A missing id leaves the matching field null, and both getter names then return null.
        setContainer(itemView.findViewById(R.id.lytContainer));
    }

    public void setHeaderView(AppCompatTextView headerView) {
        this.headerView = headerView;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public LinearLayout getContainer() {
        return container;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public AppCompatTextView getHeaderView() {
        return headerView;
    }

    public void setContainer(LinearLayout container) {
        this.container = container;
    }

    public LinearLayout getRootLayout() {
        return container;
    }

    public AppCompatTextView getTitleText() {
        return headerView;
    }

}
