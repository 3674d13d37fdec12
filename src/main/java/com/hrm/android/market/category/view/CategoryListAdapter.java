/*
 * Binds each Category to a list row showing its title, its id and an icon loaded from the network.
 * Child views are cached in a ViewHolder stored in the row's tag, so recycled rows skip the
 * lookups. The id text written here is what the fragments' click listeners parse to navigate.
 */
package com.hrm.android.market.category.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hrm.android.market.R;
import com.hrm.android.market.category.Category;
import com.hrm.android.market.core.Config;
import com.hrm.android.market.core.cache.ImageCacheManager;
import com.hrm.android.market.core.view.CustomNetworkImageView;

import java.util.List;

public class CategoryListAdapter extends ArrayAdapter<Category> {
    /**
     * Kept to obtain the layout inflater service in getView.
     */
    Context context;


    public CategoryListAdapter(Context context,
                               int layoutResourceId, List<Category> data) {
        super(context, layoutResourceId, data);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        Category item = getItem(position);
        // Fetched on every call, though only new rows use it.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null convertView means no row can be recycled, so one is inflated and its child
        // lookups are cached once.
        if (row == null) {

            // Always inflates category_list_row with no parent, whatever layout id was passed to
            // the constructor.
            row = inflater.inflate(R.layout.category_list_row, null);
            holder = new ViewHolder();

            holder.titleView = (TextView) row
                    .findViewById(R.id.textViewCategoryTitle);
            holder.idView = (TextView) row
                    .findViewById(R.id.textViewCategoryId);
            holder.thumbnail = (CustomNetworkImageView) row
                    .findViewById(R.id.imageViewCategoryImage);
            holder.icon = (ImageView) row.findViewById(R.id.imageViewCategoryImage2);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // The literal is compared with itself, so this is always true and the default icon is set
        // on every bind.
        if("exampletheme".equalsIgnoreCase("exampletheme")) {
            holder.icon.setImageResource(R.drawable.default_icon_hamrah);
        }
        // The static flag picks the English title over the default one.
        if (Config.isEn)
            holder.titleView.setText(item.getTitleEn());
        else
            holder.titleView.setText(item.getTitle());
        // Assumes getId() is non-null.
        holder.idView.setText(item.getId().toString());

        // A null or whitespace-only URL leaves the thumbnail as it was.
        if (item.getIconURL() != null && item.getIconURL().trim().length() > 0) {
            try {
                // The host and the relative path are joined with no separator added, so the path
                // must bring its own leading slash if one is needed.
                String url = Config.HOST + item.getIconURL();
                holder.thumbnail.setImageUrl(url,
                        ImageCacheManager.getInstance().getImageLoader());
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

        }

        return row;
    }

    /**
     * Filled once per inflated row, then reused through the row tag.
     */
    class ViewHolder {

        TextView titleView;
        TextView idView;
        CustomNetworkImageView thumbnail;
        ImageView icon;
    }
}
