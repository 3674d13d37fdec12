/*
 * Holds an item view's nested RecyclerView, looked up once by id at construction so binding code
 * can reach it without searching again.
 */
package app.ui.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import com.hrm.android.market.R;

public class ListHolder extends RecyclerView.ViewHolder {

    private RecyclerView recyclerView;

    public ListHolder(View itemView) {
        super(itemView);
        setRecyclerView(itemView.findViewById(R.id.innerRecycler));
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
