/*
 * Shows the FAQ as a three-level expandable list of categories, questions and answers.
 * onCreateView inflates a fresh view each time and runs initViews, setupRefresh and loadFaqs in
 * that order, because the later steps use the fields that initViews fills. loadFaqs fetches the
 * categories and stores them in faqs. When the list is not empty, setupAdapter turns each category
 * into a model tree through buildCategory and installs a new adapter, which maps each model level
 * to a view type and each type back to an item view. Pull-to-refresh reloads only once some
 * categories exist, and a connectivity listener is active between onStart and onStop.
 */
package app.drawer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Model.FAQ.FAQLevel1;
import com.hrm.android.market.Model.FAQ.FAQLevel2;
import com.hrm.android.market.Model.FAQ.FAQLevel3;
import com.hrm.android.market.Model.FAQ.GetFAQ;
import com.hrm.android.market.Model.FAQ.Item.FAQLevel1Item;
import com.hrm.android.market.Model.FAQ.Item.FAQLevel2Item;
import com.hrm.android.market.Model.FAQ.Item.FAQLevel3Item;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.Network.CheckConnection;
import com.hrm.android.market.Network.NetworkChangeReceiver;
import com.hrm.android.market.R;

import java.util.ArrayList;
import java.util.List;

import app.dialog.NetworkLoadingDialog;
import app.util.AppHelper;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

public class FaqFragment extends Fragment implements NetworkChangeReceiver.NetworkListener {
    public AppCompatTextView titleText, subtitleText;

    public SwipeRefreshLayout swipeRefresh;

    public ProgressBar progressBar;

    /**
     * Holds the last non-null server list. It stays null until the first successful response with
     * a body, and it is kept when a later response has none.
     */
    public List<GetFAQ> faqs;

    /**
     * Replaced with a new instance on every successful non-empty load.
     */
    public com.zaihuishou.expandablerecycleradapter.adapter.BaseExpandableAdapter adapter;

    public RecyclerView faqList;

    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_faq, container, false);

        initViews();

        setupRefresh();

        loadFaqs();

        return rootView;
    }


    @Override
    public void onNetworkStateChange(boolean connected) {
        // Only a lost connection is handled, and reconnection does not call loadFaqs.
        if (!connected) {
            NetworkLoadingDialog.showDefault(getActivity());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        NetworkChangeReceiver.registerObserver(getActivity(), this);
    }

    @Override
    public void onStop() {
        super.onStop();
        NetworkChangeReceiver.unRegisterObserver(getActivity(), this);
    }

    /**
     * Every exit path must stop the swipe indicator. When offline, this method stops it directly
     * because no callback runs.
     */
    public final void loadFaqs() {
        if (CheckConnection.checkInternetConnection()) {
            // The swipe indicator already shows progress during a pull-to-refresh
            if (!swipeRefresh.isRefreshing()) {
                progressBar.setVisibility(View.VISIBLE);
            }

            ApiHelper.getFAQsCall().enqueue(new Callback<List<GetFAQ>>() {
                @Override
                public void onResponse(Call<List<GetFAQ>> call, Response<List<GetFAQ>> response) {
                    // Success, error status and failure each call hideLoading with both the
                    // progress bar and the swipe layout, so whichever one this load started is
                    // passed on to be hidden.
                    if (response.isSuccessful()) {
                        AppHelper.hideLoading(progressBar, swipeRefresh
                        );

                        // A null body keeps the previous list. If there was none, faqs is still
                        // null and the empty-list notice is shown.
                        if (response.body() != null) {
                            faqs = response.body();
                        }
                        // Example: a body with 4 categories hides the subtitle and builds 4
                        // top-level rows. An empty list shows the subtitle, which still holds the
                        // fetching-data text set in initViews, and any earlier adapter stays
                        // attached.
                        if (faqs != null && faqs.size() > 0) {
                            subtitleText.setVisibility(View.GONE);
                            setupAdapter(faqs);
                        } else {
                            subtitleText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        AppHelper.hideLoading(progressBar, swipeRefresh
                        );
                    }
                }

                @Override
                public void onFailure(Call<List<GetFAQ>> call, Throwable t) {
                    AppHelper.hideLoading(progressBar, swipeRefresh
                    );
                }
            });
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    public final void initViews() {

        // The recent-results area of the layout is hidden, and the app bar is shown with a fade-in
        // animation.
        RelativeLayout recentResultsLayout = rootView.findViewById(R.id.layout_recent_results);

        recentResultsLayout.setVisibility(View.GONE);


        RelativeLayout appBar = rootView.findViewById(R.id.app_bar);

        appBar.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);

        appBar.setAnimation(animation);

        rootView.findViewById(R.id.back_arrow);


        titleText = rootView.findViewById(R.id.title_text);

        subtitleText = rootView.findViewById(R.id.subtitle_text);

        swipeRefresh = rootView.findViewById(R.id.swipe_refresh);

        faqList = rootView.findViewById(R.id.faq_list);

        // A RecyclerView lays out nothing without a layout manager, so a vertical linear one is
        // set before any adapter arrives.
        faqList.setLayoutManager(new LinearLayoutManager(getContext()));

        progressBar = rootView.findViewById(R.id.progress_bar);

        // Strings are read through AvvalMarket.currentActivity rather than this fragment's
        // context, so that activity must be set before this view is created.
        titleText.setText(AvvalMarket.currentActivity.getResources().getString(R.string.faq));
        subtitleText.setText(AvvalMarket.currentActivity.getResources().getString(R.string.fetching_data));
    }

    public final void setupRefresh() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no categories loaded yet, a pull only stops the indicator and does not
                // retry the request, so an empty or failed first load is not recovered by pulling.
                if (faqs != null && faqs.size() > 0) {

                    // The list is replaced when the reload answers; until then, and if it fails,
                    // faqs keeps the rows the adapter shows.
                    loadFaqs();
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }


    public final void setupAdapter(List<GetFAQ> faqs1) {
        // Each category becomes one top-level row that starts collapsed, since buildCategory is
        // called with isExpand false.
        List<Object> faqLevel1List = new ArrayList<>();
        for (int position = 0; position < faqs1.size(); position++) {


            FAQLevel1 faqLevel1 = buildCategory(position, faqs1, false);

            faqLevel1List.add(faqLevel1);
        }

        adapter = new com.zaihuishou.expandablerecycleradapter.adapter.BaseExpandableAdapter(faqLevel1List) {
            @Override
            public com.zaihuishou.expandablerecycleradapter.viewholder.AbstractAdapterItem<Object> getItemView(Object model) {
                // The model here is the value returned by getItemViewType, an Integer that the
                // cast unboxes. Any value other than 1, 2 or 3, including -1, yields no item view.
                int type = (int) model;
                switch (type) {
                    case 1:
                        return new FAQLevel1Item();
                    case 2:
                        return new FAQLevel2Item();
                    case 3:
                        // Only the answer level receives the activity, because its item
                        // constructor takes one.
                        return new FAQLevel3Item(getActivity());
                }

                return null;
            }

            // Maps each model level to its view type
            @Override
            public Object getItemViewType(Object model) {


                // Example: a FAQLevel2 question model maps to 2, which getItemView turns into a
                // FAQLevel2Item, and a model of any other class maps to -1.
                if (model instanceof FAQLevel1) {
                    return 1;
                } else if (model instanceof FAQLevel2) {
                    return 2;
                } else if (model instanceof FAQLevel3) {
                    return 3;
                } else return -1;

            }
        };
        faqList.setAdapter(adapter);
        // Both callbacks are empty, so expanding or collapsing a row has no effect beyond what the
        // adapter itself does.
        adapter.setExpandCollapseListener(new com.zaihuishou.expandablerecycleradapter.adapter.BaseExpandableAdapter.ExpandCollapseListener() {
            @Override
            public void onListItemCollapsed(int position) {
            }

            @Override
            public void onListItemExpanded(int position) {
            }
        });

    }

    /**
     * Builds the model tree for the category at position. Every question becomes a collapsed
     * FAQLevel2 with exactly one FAQLevel3 child that carries its answer. Example: a category with
     * 3 questions yields one FAQLevel1 holding 3 FAQLevel2 entries, each with a one-element answer
     * list. A category with no questions yields an empty question list.
     */
    public final FAQLevel1 buildCategory(int position, List<GetFAQ> faqs, boolean isExpand) {
        FAQLevel1 faqLevel1 = new FAQLevel1();
        faqLevel1.category = faqs.get(position).getName();

        List<FAQLevel2> faqLevel2List = new ArrayList<>();

        for (int faqPosition = 0; faqPosition < faqs.get(position).getFaqs().size(); faqPosition++) {
            FAQLevel2 faqLevel2 = new FAQLevel2();
            faqLevel2.question = ((GetFAQ.Faq) faqs.get(position).getFaqs().get(faqPosition)).getQuestion();
            faqLevel2.setExpanded(false);

            List<FAQLevel3> level3s = new ArrayList<>();
            FAQLevel3 faqLevel3 = new FAQLevel3();

            faqLevel3.answer = ((GetFAQ.Faq) faqs.get(position).getFaqs().get(faqPosition)).getAnswer();

            level3s.add(faqLevel3);

            faqLevel2.faqLevel3List = level3s;


            faqLevel2List.add(faqLevel2);

        }

        faqLevel1.faqLevel2List = faqLevel2List;

        faqLevel1.isExpand = isExpand;
        return faqLevel1;

    }

}
