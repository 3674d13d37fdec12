/*
 * Backs a list of share targets, where each item is expected to be a ResolveInfo. Each row shows
 * the label and icon of the application that owns the target activity, both loaded through the
 * package manager.
 */
package com.hrm.android.market.main.view.drawer.adapters;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hrm.android.market.R;

public class ShareIntentListAdapter extends ArrayAdapter {

    private final Activity context;
    /**
     * Kept as a plain Object array and cast to ResolveInfo per row; an item of any other type
     * throws a ClassCastException in getView.
     */
    Object[] items;

    public ShareIntentListAdapter(Activity context, Object[] items) {
        super(context, R.layout.social_share, items);
        this.context = context;
        this.items=items;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A fresh row is inflated on every call, and the recycled view passed in is overwritten.
        view = inflater.inflate(R.layout.social_share, null, true);

        TextView txtTitle = (TextView) view.findViewById(R.id.shareName);
        ImageView imageView = (ImageView) view.findViewById(R.id.shareImage);

        // The label comes from the owning application, so several targets from one app show the
        // same name.
        txtTitle.setText(((ResolveInfo)items[position]).activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());

        imageView.setImageDrawable(((ResolveInfo)items[position]).activityInfo.applicationInfo.loadIcon(context.getPackageManager()));
        return view;
    }
}
