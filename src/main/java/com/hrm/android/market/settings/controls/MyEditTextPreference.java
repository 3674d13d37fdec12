/*
 * Edit-text entry for the host address that stores the typed text as the "key-url" config through
 * SharePrefUtility. When the positive button is pressed it also clears LocalCache, starts
 * MainActivity with the home-navigation action and finishes the hosting SettingsActivity.
 */
package com.hrm.android.market.settings.controls;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.util.Log;

import com.hrm.android.market.R;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.utility.SharePrefUtility;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.settings.SettingsActivity;

public class MyEditTextPreference extends EditTextPreference {

	public MyEditTextPreference(Context context) {
		super(context);
	}

	public MyEditTextPreference(Context context, AttributeSet attrs,
                                int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Saves again on a positive close, so a positive press writes the same value here and in
	 * onClick.
	 */
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult)
			SharePrefUtility.SaveConfig("key-url", this.getEditText().getText().toString());
	}

	/**
	 * The cast before finish requires the host to be SettingsActivity; any other context throws
	 * ClassCastException.
	 */
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				final String editTextValue = this.getEditText().getText().toString();
				Log.d("Test HOST:", "editTextValue: " + editTextValue);
				SharePrefUtility.SaveConfig("key-url", editTextValue);
				//Restart the home page

				LocalCache.clear();

				Intent intent = new Intent(this.getContext(), MainActivity.class);
				intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK );
				intent.setAction(getContext().getString(R.string.Navigate2Home));
				getContext().startActivity(intent);

				((SettingsActivity)getContext()).finish();
				break;
			case DialogInterface.BUTTON_NEGATIVE:

				break;
		}

		// Runs for every button, after the branches, so the base class still records which button
		// was pressed; onDialogClosed later reports that choice as positiveResult.
		super.onClick(dialog, which);

	}
}
