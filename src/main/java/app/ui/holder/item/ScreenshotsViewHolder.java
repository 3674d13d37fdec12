/*
 * Holds the nested RecyclerView of a screenshots row, found once by its id when the holder is
 * created. The setter lets binding code replace it.
 */
package app.ui.holder.item;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import com.hrm.android.market.R;

public class ScreenshotsViewHolder extends RecyclerView.ViewHolder {

    private RecyclerView recyclerView;

    public ScreenshotsViewHolder(View itemView) {
        super(itemView);
        setRecyclerView(itemView.findViewById(R.id.recyclerScreenshots));
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

}
