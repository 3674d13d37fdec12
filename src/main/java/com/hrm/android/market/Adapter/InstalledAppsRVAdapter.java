/*
 * Lists apps from the update list with their locally installed icon, a display name and one action
 * button. Each row looks up the icon by package id in the PackageManager and takes getTitleFa when
 * present. It also compares the server version code with the installed one to choose the button
 * label. Tapping the button hides the row's progress bar and launches the package through
 * AppHelper.
 */
package com.hrm.android.market.Adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Model.UserPanel.GetUpdatesList;
import com.hrm.android.market.R;

import java.util.ArrayList;

import app.util.AppHelper;

public class InstalledAppsRVAdapter extends RecyclerView.Adapter<InstalledAppsRVAdapter.DataObjectHolder> {

    public ArrayList<GetUpdatesList.Datum> dataSet;
    public Context context;

    public InstalledAppsRVAdapter(ArrayList<GetUpdatesList.Datum> dataSet) {
        this.dataSet = dataSet;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // The context is kept for the PackageManager icon lookup and the launch call made during
        // binding.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_installed_app, parent, false);
        return new DataObjectHolder(rootView);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, final int position) {

        if (dataSet != null) {

            // app package id
            String packageId = dataSet.get(position).getPackageId();

            try {
                // Throws NameNotFoundException when no package with this id is installed; that
                // case only prints the stack trace, and the name and button are still bound.
                Drawable icon = context.getPackageManager().getApplicationIcon(packageId);
                holder.img_app_logo.setImageDrawable(icon);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // app name
            String appName;
            // getTitleFa is used whenever it is non-null, even if it is empty; getTitle is only
            // the fallback.
            if (dataSet.get(position).getTitleFa() != null) {
                appName = dataSet.get(position).getTitleFa();
            } else {
                appName = dataSet.get(position).getTitle();
            }

            holder.txt_app_name.setText(appName);

            // A strictly higher server version picks the first label and anything else picks the
            // second; e.g. server 12 against installed 10 gives the first, and 12 against 12 gives
            // the second.
            int serverVersionCode = dataSet.get(position).getVersionCode().intValue();
            int installedVersionCode = AppHelper.getVersionCode(AvvalMarket.getAppContext(), packageId);
            if (serverVersionCode > installedVersionCode) {
                holder.btnAction.setText("\u0628\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc");
            } else {
                holder.btnAction.setText("\u0627\u062c\u0631\u0627");
            }


            // Whichever label was set, a tap does the same thing: it hides the progress bar and
            // launches the app by its package id.
            holder.btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.progress_download.setVisibility(View.INVISIBLE);
                    AppHelper.launchApp(context, dataSet.get(position).getPackageId());
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView img_app_logo;
        public AppCompatTextView txt_app_name;
        public Button btnAction;
        public CardView card_purchased_app;
        public ProgressBar progress_download;

        public DataObjectHolder(View itemView) {
            super(itemView);
            img_app_logo = itemView.findViewById(R.id.row_img_app_logo);
            txt_app_name = itemView.findViewById(R.id.row_txt_app_name);
            btnAction = itemView.findViewById(R.id.row_btn_action);
            card_purchased_app = itemView.findViewById(R.id.row_card_purchased_app);
            progress_download = itemView.findViewById(R.id.row_progress_download);
        }

    }

}
