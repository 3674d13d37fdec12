/*
 * List preference that replaces the standard choice list with radio-button rows. As soon as a row
 * or its radio button is picked, it commits the choice to the default SharedPreferences and
 * dismisses the dialog. The language stored when the entry was built is kept in preferredLanguage.
 * When this entry's key is KEY_LANGUAGE and a different value is picked, MainActivity is
 * relaunched with the home action and the hosting SettingsActivity is finished. The inner adapter
 * builds the rows and fills the shared radioButtons list. Each radio button's view id is its row
 * position, and the listeners use that id to find the chosen value.
 */
package com.hrm.android.market.settings.controls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hrm.android.market.R;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.settings.SettingsActivity;
import com.hrm.android.market.settings.SettingsManager;

import java.util.ArrayList;

public class RtlListPreference extends ListPreference {
    /**
     * Refilled in onPrepareDialogBuilder before each dialog opens; the adapter and row holders
     * read them by position.
     */
    CharSequence[] entries;
    CharSequence[] entryValues;
    private String key;
    /**
     * Read once in the constructor, so later picks on the same screen are still compared with the
     * value stored at creation.
     */
    private final String preferredLanguage;
    private LayoutInflater inflater;
    Context context;

    OptionAdapter optionAdapter = null;

    /**
     * Filled by each RowHolder and only ever added to, so buttons from earlier openings of the
     * dialog stay in it alongside new ones.
     */
    ArrayList<RadioButton> radioButtons;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    public RtlListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        radioButtons = new ArrayList<RadioButton>();
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        preferredLanguage = preferences.getString(SettingsManager.KEY_LANGUAGE, "fa-IR");
        editor = preferences.edit();
        // Taken from the XML attributes already passed to super, so it is set before any dialog is
        // built.
        key = getKey();
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        try {
            LinearLayout linLayout = (LinearLayout) view;
            RelativeLayout relLayout = (RelativeLayout) linLayout.getChildAt(1);
            // Title and summary both get the custom font and the same fixed colour; a missing
            // block is skipped.
            if (relLayout != null) {
                relLayout.setGravity(Gravity.RIGHT);
                ((TextView) relLayout.getChildAt(0)).setTypeface(Utility.getYekanFont(getContext()));
                ((TextView) relLayout.getChildAt(1)).setTypeface(Utility.getYekanFont(getContext()));
                ((TextView) relLayout.getChildAt(0)).setTextColor(Color.parseColor("#ffba00"));
                ((TextView) relLayout.getChildAt(1)).setTextColor(Color.parseColor("#ffba00"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Only a positive close runs the language check, using the value the base class holds at that
     * point.
     */
    @Override
    @SuppressWarnings("deprecation")
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            final String selectedLanguage = getValue();
            Log.d("selectedLanguage: ",  "" + selectedLanguage );
            applySelectedLanguage(selectedLanguage);


        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        entries = getEntries();
        entryValues = getEntryValues();
        // The same rule as the base ListPreference: getView and RowHolder index both arrays by the
        // same position, so they must exist and match in length.
        if (entries == null || entryValues == null
                || entries.length != entryValues.length) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array "
                            + "and an entryValues array which are both the same length");
        }
        optionAdapter = new OptionAdapter(context);
        // The item listener does nothing: choosing is handled by each row's own click listener and
        // by the radio buttons, which commit and dismiss.
        builder.setAdapter(optionAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }


    class OptionAdapter extends BaseAdapter {

        public OptionAdapter(Context context) {

        }

        @Override
        public int getCount() {
            return entries.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the entry text.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The holder and click listener are set only when a new row is inflated; a recycled
            // view keeps the position it was first built for.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.settings_rtl_listview_row, parent, false);
                convertView.setTag(new RowHolder(convertView, position));
                convertView.setClickable(true);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example with row 0 stored: tapping row 1 unchecks row 0, checks row 1
                        // and returns, and the radio listener commits entryValues[1]. Tapping row
                        // 0 again finds it already checked, so the loop ends and the code below
                        // re-commits the same value with no restart.
                        for (final RadioButton rb : radioButtons) {
                            if (rb.getId() != position) {
                                rb.setChecked(false);
                            } else if (!rb.isChecked()) {
                                // Checking the radio runs its listener, which commits, dismisses
                                // and restarts home as needed.
                                rb.setChecked(true);
                                return;
                            }
                        }
                        final String selectedLanguage = entryValues[position].toString();

                        // commit() writes at once, before the dismiss and any restart, so the new
                        // value is already stored when MainActivity starts.
                        editor.putString(key, selectedLanguage).commit();
                        getDialog().dismiss();
                        // Restarts only for the language key and only when the pick differs,
                        // ignoring case, from the language read at construction.
                        if (key.equalsIgnoreCase(SettingsManager.KEY_LANGUAGE) && !preferredLanguage.equalsIgnoreCase(selectedLanguage)) {
                            restartHome();
                        }
                    }
                });
            }
            return convertView;
        }

        class RowHolder {
            private TextView titleView = null;
            private RadioButton radioButton = null;

            /**
             * The position becomes the radio button's id, and the onCheckedChanged listener below
             * reads it back as the index into entryValues.
             */
            RowHolder(View row, final int position) {
                titleView = (TextView) row.findViewById(R.id.custom_list_view_row_text_view);
                titleView.setText(entries[position]);
                titleView.setTypeface(Utility.getYekanFont(getContext()));
                radioButton = (RadioButton) row.findViewById(R.id.custom_list_view_row_radio_button);
                radioButton.setId(position);
                // Pre-checked before its listener is attached on the following lines, so marking
                // the stored choice neither commits nor dismisses.
                if (preferences.getString(key, "").equals(entryValues[position])) {
                    radioButton.setChecked(true);
                }
                radioButtons.add(radioButton);
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // Unchecking the others fires their listeners with false, which do
                            // nothing.
                            for (final RadioButton rb : radioButtons) {
                                if (rb != buttonView) {
                                    rb.setChecked(false);
                                }
                            }
                            int selectedIndex = buttonView.getId();
                            final String selectedLanguage = entryValues[selectedIndex].toString();

                            editor.putString(key, selectedLanguage).commit();
                            // The dialog is fetched before the possible restart and dismissed
                            // after it.
                            Dialog dialog = getDialog();

                            if (key.equalsIgnoreCase(SettingsManager.KEY_LANGUAGE) && !preferredLanguage.equalsIgnoreCase(selectedLanguage)) {
                                restartHome();
                            }

                            dialog.dismiss();

                        }
                    }
                });
            }
        }
    }

    /**
     * Example: with preferredLanguage "fa-IR" under KEY_LANGUAGE, "en-US" restarts home, while
     * "FA-IR" does not, because the comparison ignores case.
     */
    private void applySelectedLanguage(String selectedLanguage) {
        Log.d("preferedLanguage: ",  "" + preferredLanguage );
        Log.d("selectedLanguage: ",  "" + selectedLanguage );
        if (key.equalsIgnoreCase(SettingsManager.KEY_LANGUAGE) && !preferredLanguage.equalsIgnoreCase(selectedLanguage)) {
            restartHome();
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity in the task and drops the activities
     * above it. The cast then requires this entry to be hosted by SettingsActivity, or a
     * ClassCastException follows.
     */
    private void restartHome() {

        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        intent.setAction(context.getString(R.string.Navigate2Home));
        context.startActivity(intent);
        ((SettingsActivity) context).finish();



    }
}
