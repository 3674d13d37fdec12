/*
 * Shows a title-less dialog listing file names passed in through its arguments, together with a
 * folder path and a heading. The host activity is kept in onAttach and later serves as the adapter
 * context and as the context for opening files. ChooserAdapter inflates one row per name, tints it
 * from eight color resources, and on tap hands the stored path and that name to
 * FileUtils.openFile.
 */
package com.hrm.android.market.audio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hrm.android.market.R;
import com.hrm.android.market.core.utility.FileUtils;
import com.hrm.android.market.core.view.ManagerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChooserFragment extends DialogFragment {

	private ManagerActivity mActivity;
	private TextView audioTitle;
	private View view; 
	public final static String KEY_CHOOSER_LIST = "key-chooser-list";
	public final static String KEY_PATH = "key-path";
	public final static String KEY_TITLE = "key-title";
	private String path;
	private String title;

	
	public ChooserFragment() {
		// Empty constructor required for DialogFragment
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The window feature has to be requested before any content is set, which is why it
		// happens here, before onCreateView inflates the layout.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.dialog_chooser, container, false);
		audioTitle = (TextView) view.findViewById(R.id.title);
		setupDialog(getDialog(),STYLE_NO_TITLE);
		initView();


		return view;
	}

	private void initView() {
		Bundle args = getArguments();
		if(args != null){
			// Unchecked cast: the caller must put an ArrayList of strings under KEY_CHOOSER_LIST,
			// and a missing key gives null.
			ArrayList<String> list = (ArrayList<String>) args.getSerializable(KEY_CHOOSER_LIST);
			path = args.getString(KEY_PATH);
			title = args.getString(KEY_TITLE);
			// When arguments exist, the KEY_TITLE value replaces any title set earlier through
			// setTitle.
			audioTitle.setText(title);
			ListView listView = (ListView) view.findViewById(R.id.list);

			// An empty or missing list sets no adapter, so the dialog shows only its heading.
			if(list!= null && list.size() > 0){
				listView.setAdapter(new ChooserAdapter(mActivity, 0, list));
			}
		}
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d("broadcastTest > ShowDetailHeaderApp", "onAttach called");
		// Throws ClassCastException unless the host is a ManagerActivity.
		mActivity = (ManagerActivity) activity;
	}


	/*****
	 * Adapter class extends with ArrayAdapter
	 * 
	 */
	class ChooserAdapter extends ArrayAdapter<String> {
		private final LayoutInflater inflater;
		private ArrayList<Integer> colors;
		private ArrayList<Integer> colorsRevers;

		public ChooserAdapter(Context context, int resource, List<String> objects) {
			super(context, resource, objects);
			this.inflater = LayoutInflater.from(context);
			colors = new ArrayList<Integer>();
			// Fills index i with the color resource row(i+1), so index 0 holds row1 and index 7
			// holds row8.
			for (int i = 0; i < 8; i++) {
				if(i== 0){
					colors.add(getResources().getColor(R.color.row1));
				}else	if(i== 1){
					colors.add(getResources().getColor(R.color.row2));
				}else	if(i== 2){
					colors.add(getResources().getColor(R.color.row3));
				}else	if(i== 3){
					colors.add(getResources().getColor(R.color.row4));
				}else	if(i== 4){
					colors.add(getResources().getColor(R.color.row5));
				}else	if(i== 5){
					colors.add(getResources().getColor(R.color.row6));
				}else	if(i== 6){
					colors.add(getResources().getColor(R.color.row7));
				}else	if(i== 7){
					colors.add(getResources().getColor(R.color.row8));
				}
			}
			
			
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Inflates a new row only when there is no recycled view, then caches the title view
			// in a ViewHolder tag so reused rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.chooser_list_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Maps position % 10 to a color index: 0→0, 1 and 8→1, 2 and 9→2, and 3–7 to
			// themselves. For example, position 13 gets index 3.
			if(position % 10 == 0) {
				convertView.setBackgroundColor(colors.get(0));

			} else if(position % 10 == 1 || position % 10 == 8){
				convertView.setBackgroundColor(colors.get(1));

			} else if(position % 10 == 2 || position % 10 == 9){
				convertView.setBackgroundColor(colors.get(2));
				if(position % 10 == 9){
					// Reverses the shared list in place, so later lookups use the opposite order.
					// After one reversal, position 10 gets colors.get(0), which is now row8.
					Collections.reverse(colors);
				}

			}else if(position % 10 == 3){
				convertView.setBackgroundColor(colors.get(3));
			}else if(position % 10 == 4){
				convertView.setBackgroundColor(colors.get(4));

			} else if(position % 10 == 5){
				convertView.setBackgroundColor(colors.get(5));

			} else if(position % 10 == 6){
				convertView.setBackgroundColor(colors.get(6));

			}else if(position % 10 == 7){
				convertView.setBackgroundColor(colors.get(7));

			}



			final String item = getItem(position);
			holder.title.setText(item);

			// The listener is replaced on every bind so that a recycled row opens its current
			// item, not an earlier one.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// path is null when the fragment was created without arguments.
					FileUtils.openFile(mActivity, path, item);
				}
			});
			return convertView;
		}
	}
	
	static class ViewHolder {
		public TextView title;
		
	}
}
