/*
 * Shows the user panel as a two-column grid of three fixed entries: discount codes, orders and
 * logout. The list is built locally with no network request. It is rebuilt and given a new adapter
 * on every resume.
 */
package ui.userpanel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hrm.android.market.Adapter.UserPanelRVAdapter;
import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Model.UserPanel.UserPanel;
import com.hrm.android.market.R;

import java.util.ArrayList;

public class UserPanelFragment extends Fragment {
    public View rootView;
    public RecyclerView recyclerView;
    public ArrayList<UserPanel> panels = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the other fragments, the layout is inflated again on each call rather than kept.
        rootView = inflater.inflate(R.layout.user_panel_fragment, container, false);

        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detaches the view from its container before the fragment releases it.
        if (rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        loadPanels();
    }

    public final void initViews() {
        AppCompatTextView titleText = rootView.findViewById(R.id.toolbar_text);
        recyclerView = rootView.findViewById(R.id.fragment_shop_rv);
        // Two columns, so the three entries fill one full row and half of a second.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        titleText.setText(AvvalMarket.currentActivity.getResources().getString(R.string.panel));
    }

    public final void loadPanels() {
        // Clearing first keeps repeated resumes from stacking entries; without it the second
        // resume would show six items.
        if (panels.size() > 0)
            panels.clear();
        UserPanel discountCodes = new UserPanel();
        // Ids are strings numbered 1 to 3 in display order.
        discountCodes.setId("1");
        discountCodes.setTitle(getString(R.string.my_codes));
        discountCodes.setMessage("...");
        discountCodes.setIcon(R.drawable.ic_discount_code);
        panels.add(discountCodes);

        UserPanel orders = new UserPanel();
        orders.setId("2");
        orders.setTitle(getResources().getString(R.string.user_orders));
        orders.setMessage("...");
        orders.setIcon(R.drawable.ic_order);
        panels.add(orders);

        UserPanel logout = new UserPanel();
        logout.setId("3");
        logout.setTitle(getString(R.string.logout));
        logout.setMessage("...");
        logout.setIcon(R.drawable.ic_exit);
        panels.add(logout);

        // A new adapter is attached each time so the grid reflects the rebuilt list.
        UserPanelRVAdapter adapter = new UserPanelRVAdapter(panels);
        recyclerView.setAdapter(adapter);
    }
}
