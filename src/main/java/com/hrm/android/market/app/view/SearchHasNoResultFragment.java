/*
 * Shows a fixed screen for a search with no results: it only inflates the
 * fragment_search_no_result layout into the container and holds no state or data.
 */
package com.hrm.android.market.app.view;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hrm.android.market.R;

public class SearchHasNoResultFragment extends Fragment {

    public SearchHasNoResultFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_no_result, container, false);
        return rootView;
    }
}
