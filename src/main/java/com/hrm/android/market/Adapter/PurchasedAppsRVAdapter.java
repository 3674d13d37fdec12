/*
 * Lists the apps a user bought, one card per purchase, and sets each card's action button from
 * whether the app is installed and whether the server has a newer version. Binding loads the logo
 * with Glide, formats the purchase date and maps the payment method to a label. For installed
 * packages it also starts an asynchronous version lookup through ApiHelper. The package id is
 * stored as the button's tag so the reply can check that the holder still shows the same app.
 * Tapping a card opens AppDetailsFragment in MainActivity.
 */
package com.hrm.android.market.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Model.GetVersionCode;
import com.hrm.android.market.Model.UserPanel.UserPurchasedApps;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.Network.ConstHelper;
import com.hrm.android.market.R;

import java.util.ArrayList;

import com.bumptech.glide.Glide;
import app.details.AppDetailsFragment;
import app.util.DateFormatter;
import app.util.AppHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PurchasedAppsRVAdapter extends RecyclerView.Adapter<PurchasedAppsRVAdapter.DataObjectHolder> {

    /**
     * Kept by reference from the caller; positions index into it directly.
     */
    public ArrayList<UserPurchasedApps.Datum> dataSet;
    /**
     * Replaced from the parent each time a row is created, then used by Glide and DateFormatter
     * during binding, so binding relies on onCreateViewHolder having run on this adapter first.
     */
    public Context context;

    public class DataObjectHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView img_app_logo;
        public AppCompatTextView txt_app_name, txt_Date, txt_purchase_type;
        public Button btn_action;
        public CardView card_purchased_app;

        public DataObjectHolder(View itemView) {
            super(itemView);
            img_app_logo = itemView.findViewById(R.id.img_app_logo);
            txt_app_name = itemView.findViewById(R.id.txt_app_name);
            txt_Date = itemView.findViewById(R.id.txt_Date);
            txt_purchase_type = itemView.findViewById(R.id.txt_purchase_type);
            card_purchased_app = itemView.findViewById(R.id.card_purchased_app);
            btn_action = itemView.findViewById(R.id.btn_action);

        }
    }

    public PurchasedAppsRVAdapter(ArrayList<UserPurchasedApps.Datum> dataSet) {
        this.dataSet = dataSet;
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        if (dataSet != null) {
            // This one id drives the logo URL, the click target, the button tag and the version
            // lookup.
            String package_id = dataSet.get(position).getApp().getPackageId();

            // The logo URL is the image host, then the package id, then the fixed tail from
            // ConstHelper.
            Glide.with(context)
                    .load(ConstHelper.URL_IMAGE_HOST
                            + package_id
                            + ConstHelper.URL_Logo_REST)
                    .into(holder.img_app_logo);

            // The getTitleFa value wins whenever it is non-null, so an empty string there is shown
            // rather than falling back to getTitle.
            String app_name = dataSet.get(position).getApp().getTitleFa() != null ?
                    dataSet.get(position).getApp().getTitleFa() :dataSet.get(position).getApp().getTitle();

            holder.txt_app_name.setText(app_name);

            DateFormatter dateFormatter = new DateFormatter(dataSet.get(position).getDate(), context);
            String date;
            date = dateFormatter.getFormattedDate();

            holder.txt_Date.setText("تاریخ خرید: " + date);

            String paymentMethod = "";
            // Only two method codes have a label; any other value leaves it empty, so the row
            // shows the prefix alone.
            switch (dataSet.get(position).getPaymentMethod()) {
                case "EXPIRY_CREDIT":
                    paymentMethod = "اعتباری";
                    break;
                case "BANK_GATEWAY":
                    paymentMethod = "نقدی";
                    break;
            }
            holder.txt_purchase_type.setText("نوع خرید: " + paymentMethod);

            // The listener captures this row's package id rather than its position.
            holder.card_purchased_app.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityProgram(package_id);
                }
            });

            // The tag must be set before the lookup starts, because the callback compares it with
            // its own package id and drops replies meant for an earlier binding of this recycled
            // holder.
            holder.btn_action.setTag(package_id);
            if (AppHelper.isPackageInstalled(package_id)) {
                getVersionCode(package_id, holder);
            } else {
                // A package that is not installed gets the install label at once, with no network
                // call.
                holder.btn_action.setText("نصب");
            }
        }
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchased_app_layout, parent, false);

        return new DataObjectHolder(view);
    }

    /**
     * Fetches the package's latest version code from the server and labels the button from it.
     * When the server code is higher than the installed one the button gets the update label,
     * otherwise the run label. For example, server 12 against installed 10 gives update, and
     * server 10 against installed 10 gives run. A null server code counts as 0.
     */
    private void getVersionCode(String package_id, DataObjectHolder mHolder) {
        ApiHelper.getVersionCodeCall(package_id)
                .enqueue(new Callback<GetVersionCode>() {
                    @Override
                    public void onResponse(@NonNull Call<GetVersionCode> call, @NonNull Response<GetVersionCode> response) {
                        if (!package_id.equals(mHolder.btn_action.getTag())) {
                            return;
                        }
                        // A response that is not successful leaves the button text as it was.
                        if (response.isSuccessful()) {
                            int latest_version;
                            if (response.body().getApp().getVersionCode() != null) {
                                latest_version = response.body().getApp().getVersionCode();
                            } else {
                                latest_version = 0;
                            }
                            if (latest_version > AppHelper.getVersionCode(AvvalMarket.getAppContext(), package_id)) {
                                // The reply is ignored above if the holder was rebound to another
                                // row before it arrived.
                                mHolder.btn_action.setText("بروزرسانی");
                            } else {
                                mHolder.btn_action.setText("اجرا");
                            }
                        }
                    }

                    // Failures are ignored, so the button keeps whatever text it showed before.
                    @Override
                    public void onFailure(@NonNull Call<GetVersionCode> call, @NonNull Throwable t) {

                    }

                });
    }

    /**
     * Passes the id under the key packageId to a new AppDetailsFragment, shown in the activity
     * held by MainActivity.mainActivity.
     */
    private void startActivityProgram(String packageId) {

        Bundle bundle = new Bundle();
        // Concatenating with an empty string means a null id would arrive as the text null.
        bundle.putString("packageId", packageId + "");

        Fragment appDetailsFragment = new AppDetailsFragment();
        appDetailsFragment.setArguments(bundle);

        MainActivity.showFragment(MainActivity.mainActivity, appDetailsFragment, "AppDetailsFragment");

    }


}
