/*
 * Adapts a growing list of ThumbsItem groups to coloured text tiles in a RecyclerView. addNewThumb
 * appends and removeAll clears, but neither notifies the adapter, so callers must call
 * notifyDataSetChanged or a similar method themselves. onCreateViewHolder builds each tile in code
 * as a CustomTextView. onBindViewHolder sets the tile's title and background colour, plus a click
 * that makes MainActivity navigate to the group's list screen with the title as its key.
 */
package com.hrm.android.market.core.component;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.hrm.android.market.R;
import com.hrm.android.market.home.model.ThumbsItem;
import com.hrm.android.market.home.view.ShowGroupingAppsFragment;
import com.hrm.android.market.main.view.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's row of groups: one labelled tile per group title. HomeFragment caches each
 * group's items under its title, and a tap opens that list in ShowGroupingAppsFragment.
 */
public class GroupingAdapter extends RecyclerView.Adapter<GroupingAdapter.ViewHolder> {

    /**
     * Tile colours, taken in turn.
     */
    private static final int[] COLORS = {R.color.row1, R.color.row2, R.color.row3, R.color.row4,
            R.color.row5, R.color.row6, R.color.row7, R.color.row8};

    private final Activity activity;
    /**
     * The adapter owns this list: the elements of the lists passed in are copied into it, so later
     * changes to those lists are not seen.
     */
    private final List<ThumbsItem> thumbs = new ArrayList<>();

    public GroupingAdapter(Activity activity, List<ThumbsItem> thumbs) {
        this.activity = activity;
        addNewThumb(thumbs);
    }

    public void addNewThumb(List<ThumbsItem> newThumbs) {
        // A null list is ignored, so the constructor accepts null and starts empty.
        if (newThumbs != null) {
            thumbs.addAll(newThumbs);
        }
    }

    public void removeAll() {
        thumbs.clear();
    }

    @Override
    public int getItemCount() {
        return thumbs.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CustomTextView title = new CustomTextView(activity);
        // Padding and margins are given in dp and converted by dp, so tiles keep the same physical
        // size across screen densities.
        int horizontal = dp(16);
        int vertical = dp(8);
        title.setPadding(horizontal, vertical, horizontal, vertical);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        title.setTextColor(activity.getResources().getColor(R.color.white));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(dp(4), dp(4), dp(4), dp(4));
        title.setLayoutParams(params);
        return new ViewHolder(title);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ThumbsItem thumb = thumbs.get(position);
        holder.title.setText(thumb.getTitle());
        // Colours repeat every eight positions: position 10 takes index 10 % 8 = 2, which is row3.
        holder.title.setBackgroundColor(activity.getResources().getColor(COLORS[position % COLORS.length]));
        // The listener is replaced on every bind, so a recycled tile opens the group at its
        // current position and not at an earlier one.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing when the adapter was built with another activity or the group
                // has no title, because the title serves as both the bundle value and the screen
                // title.
                if (activity instanceof MainActivity && thumb.getTitle() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(ShowGroupingAppsFragment.KEY_LIST_TYPE, thumb.getTitle());
                    ((MainActivity) activity).navigate(R.layout.grouping_apps_fragment, bundle, thumb.getTitle());
                }
            }
        });
    }

    private int dp(int value) {
        // The int cast rounds down: 16 dp at density 1.33 gives 21.28, stored as 21 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CustomTextView title;

        ViewHolder(CustomTextView title) {
            super(title);
            this.title = title;
        }
    }
}
