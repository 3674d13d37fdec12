/*
 * Shows a single placeholder row saying no item was found: getCount is fixed at 1 and getItem
 * returns an empty string whatever was added, while getView inflates the not-found layout and sets
 * the BYEKAN font on its text.
 */
package com.hrm.android.market.app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.hrm.android.market.R;

/**
 * Not found application adapter
 */
public class NoItemAdapter extends ArrayAdapter<String> {

    private Context context;

    public NoItemAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;

    }

    @Override
    public void add(String object) {
        super.add(object);
    }

    @Override
    public int getCount() {
        // Always one row, so the list never appears blank.
        return 1;
    }

    @Override
    public String getItem(int index) {
        return "";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored and the layout is inflated anew on each call; the font is also
        // loaded from assets each time.
        convertView = inflater.inflate(R.layout.fragment_no_app_found, parent, false);

        final Typeface myriadTypeface = Typeface.createFromAsset(getContext().getAssets(),
                "BYEKAN_0.TTF");
        final TextView errorTextView = (TextView) convertView
                .findViewById(R.id.textViewNotFound);
        errorTextView.setTypeface(myriadTypeface);
        return convertView;
    }
}
