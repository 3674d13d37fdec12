/*
 * Builds the user panel: one card per UserPanel entry with a title and icon, plus a message filled
 * in later from the network. The card's position picks the message source. Position 0 asks for
 * non-bank transactions and 1 for bank transactions. Position 2 first loads the installed apps on
 * a background AsyncTask into the static installedAppsList and only then sends them to the updates
 * API. Each callback writes a count or an empty-list text into the bound holder's txtMessage.
 * Tapping a card maps its id to a fragment and tag, which are shown through MainActivity's static
 * showFragment.
 */
package com.hrm.android.market.Adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Model.Updates;
import com.hrm.android.market.Model.UserPanel.GetBankTransactions;
import com.hrm.android.market.Model.UserPanel.GetNonBankTransactions;
import com.hrm.android.market.Model.UserPanel.GetUpdatesList;
import com.hrm.android.market.Model.UserPanel.UserPanel;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.Network.CheckConnection;
import com.hrm.android.market.R;

import java.util.ArrayList;

import app.updates.ui.MenuFragment;
import app.transactions.ui.BankTransactionsFragment;
import app.transactions.ui.TransactionServicesFragment;
import app.util.AppHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserPanelRVAdapter extends RecyclerView.Adapter<UserPanelRVAdapter.DataObjectHolder> {
    public ArrayList<UserPanel> dataSet;
    /**
     * Set in onCreateViewHolder and read by the network callbacks when their replies arrive.
     */
    public Context context;
    /**
     * These two hold the fragment and tag last chosen by checkClick; an id outside "1" to "3"
     * leaves them unchanged.
     */
    public Fragment fragment;
    public String fragment_tag;
    /**
     * Static, so it is shared by every instance; getInstalledAppsSize writes it in the background
     * and getUpdatesListSize reads it to build the request.
     */
    public static ArrayList<GetUpdatesList.Datum> installedAppsList;


    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView txtTitle, txtMessage;
        public AppCompatImageView imgProgram;
        public LinearLayout llPanel;

        /**
         * Static, so each new holder overwrites it, and it refers to the badge view of the most
         * recently created holder.
         */
        public static AppCompatTextView txt_badge;



        public DataObjectHolder(View itemView) {
            super(itemView);

            txtTitle = (AppCompatTextView) itemView.findViewById(R.id.txtTitle);
            txtMessage = (AppCompatTextView) itemView.findViewById(R.id.txtMessage);
            txt_badge = (AppCompatTextView) itemView.findViewById(R.id.txt_badge);
            txt_badge.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.shape_rounded_red));
            imgProgram = (AppCompatImageView) itemView.findViewById(R.id.imgProgram);
            llPanel = (LinearLayout) itemView.findViewById(R.id.llPanel);

        }
    }

    public UserPanelRVAdapter(ArrayList<UserPanel> myDataSet) {
        dataSet = myDataSet;
    }


    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    //Call Api for loading non bank transactions
    private void getNonBankTransactions(final DataObjectHolder holder) {
        //check internet connection
        if (CheckConnection.checkInternetConnection()) {
            // The request runs asynchronously, and its reply writes into the holder passed in at
            // bind time; with no connection, no request is made and the message keeps its current
            // text.
            ApiHelper.getNonBankTransactionsSizeCall().enqueue(new Callback<GetNonBankTransactions>() {
                @Override
                public void onResponse(Call<GetNonBankTransactions> call,
                                       Response<GetNonBankTransactions> response) {

                    if (response.isSuccessful()) {

                        // A null or empty list gives the empty-list text; otherwise the text joins
                        // the "you have" string, the count and the label, so 3 entries give that
                        // prefix, "3" and the suffix.
                        if (response.body().getData() != null && response.body().getData().size() > 0) {
                            holder.txtMessage.setText(context.getResources().getString(R.string.user_panel_your_have) +
                                    response.body().getData().size() + context.getResources().getString(R.string.user_panel_non_bank_transactions));
                        } else {
                            holder.txtMessage.setText(context.getResources().getString(R.string.user_panel_non_bank_transactions_list_is_empty));
                        }
                    }

                }

                // Failures are ignored, so the message keeps whatever text it had.
                @Override
                public void onFailure(Call<GetNonBankTransactions> call, Throwable t) {

                }
            });
        }
    }


    //Call Api for loading bank transactions
    private void getBankTransactionsSize(final DataObjectHolder holder) {
        //check internet connection
        if (CheckConnection.checkInternetConnection()) {
            ApiHelper.getBankTransactionsSizeCall().enqueue(new Callback<GetBankTransactions>() {
                @Override
                public void onResponse(Call<GetBankTransactions> call,
                                       Response<GetBankTransactions> response) {

                    if (response.isSuccessful()) {

                        // Same rule as the non-bank case: null or empty gives the empty text,
                        // otherwise the prefix, count and bank label are joined.
                        if (response.body().getData() != null && response.body().getData().size() > 0) {
                            holder.txtMessage.setText(context.getResources().getString(R.string.user_panel_your_have) +
                                    response.body().getData().size() + context.getResources().getString(R.string.user_panel_bank_transactions));
                        } else {
                            holder.txtMessage.setText(context.getResources().getString(R.string.user_panel_bank_transactions_list_is_empty));
                        }
                    }

                }

                @Override
                public void onFailure(Call<GetBankTransactions> call, Throwable t) {

                }
            });
        }
    }


    //Call Api for loading size of Updates programs
    private void getUpdatesListSize(final DataObjectHolder holder) {
        //check internet connection
        if (CheckConnection.checkInternetConnection()) {
            // Only onPostExecute of getInstalledAppsSize calls this method, so installedAppsList
            // has been assigned before it is sent.
            ApiHelper.getUpdatesListCall(installedAppsList).enqueue(new Callback<Updates>() {
                @Override
                public void onResponse(Call<Updates> call, Response<Updates> response) {

                    if (response.isSuccessful()) {
                        // A null list leaves the old text in place; an empty one says the apps
                        // are up to date.
                        if (response.body().getData() != null) {
                            int updatesSize = response.body().getData().size();

                            if (updatesSize > 0) {
                                // For example, 4 updates show as "4" followed by the updates
                                // label.
                                holder.txtMessage.setText(updatesSize + context.getResources().getString(R.string.user_panel_updates_programs));
                            } else {
                                holder.txtMessage.setText(context.getResources().getString(R.string.user_panel_your_programs_are_up_to_date));
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<Updates> call, Throwable t) {

                }
            });
        }
    }


    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        // Every bind of cards 0 to 2 starts a fresh request, so a card scrolled back into view
        // asks the server again.
        if (dataSet != null) {
            //handle message according to the position of card
            handleBoxMessage(position, holder);

            holder.txtTitle.setText(dataSet.get(position).getTitle());
            // getIcon supplies a drawable resource id, which is resolved through the stored
            // context.
            holder.imgProgram.setBackgroundDrawable(context.getResources().getDrawable(dataSet.get(position).getIcon()));

            holder.llPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is read at click time from the entry at the position captured during
                    // this bind.
                    checkClick(dataSet.get(position).getId());
                }
            });
        }
    }

    private void checkClick(String id) {

        // Ids "1", "2" and "3" pick the non-bank, bank and updates screens along with their tags.
        switch (id) {
            case "1":
                //Non bank transactions
                fragment = new TransactionServicesFragment();
                fragment_tag = "NonBankTransactionsParentFragment";
                break;

            case "2":
                //Bank transactions
                fragment = new BankTransactionsFragment();
                fragment_tag = "BankTransactionsFragment";
                break;
            case "3":
                //Updates Programs
                fragment = new MenuFragment();
                fragment_tag = "MyProgramsFragment";
                break;
        }

        // Shows whatever fragment and tag the fields now hold, through the static
        // MainActivity.instance.
        MainActivity.showFragment(MainActivity.instance, fragment, fragment_tag);
    }


    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {

        context = parent.getContext();

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_user_panel, parent, false);

        return new DataObjectHolder(view);
    }


    private void handleBoxMessage(int position, DataObjectHolder holder) {
        // Positions past 2 get no message request, and their message text is left as inflated.
        switch (position) {
            case 0:
                //non bank transactions box message
                getNonBankTransactions(holder);
                break;
            case 1:
                //bank transactions box message
                getBankTransactionsSize(holder);
                break;
            // Starts AppHelper.UpdatesLoadTask and then, separately, the task that collects
            // installed apps and leads to the updates count.
            case 2:
                //Updates programs box message
                new AppHelper.UpdatesLoadTask().execute();
                //getInstalledAppsSize and getUpdatesListSize
                new getInstalledAppsSize(holder).execute();
                break;
        }
    }

    //Loads the installed apps in the background, then requests the updates count
    public class getInstalledAppsSize extends AsyncTask<Void, Void, Void> {
        /**
         * The holder whose message receives the updates count once the background work ends.
         */
        public DataObjectHolder holder;

        public getInstalledAppsSize(DataObjectHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... voids) {
            // Runs off the main thread and fills the shared static list before onPostExecute runs.
            installedAppsList = AppHelper.getInstalledApps(AvvalMarket.getAppContext(), "UpdatesFragment");
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // onPostExecute runs on the main thread after doInBackground returns, which keeps the
            // updates request after the list has been assigned.
            super.onPostExecute(result);
            // getUpdatesListSize
            getUpdatesListSize(holder);
        }
    }


}
