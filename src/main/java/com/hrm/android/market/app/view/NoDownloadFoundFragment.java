/*
 * Fragment that only inflates a fixed layout for the case where no downloads are found, with no
 * logic or state of its own.
 */
package com.hrm.android.market.app.view;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hrm.android.market.R;

public class NoDownloadFoundFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_download_found, container, false);
    }
}
