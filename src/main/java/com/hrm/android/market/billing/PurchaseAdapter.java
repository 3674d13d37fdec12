/*
 * Binds a list of IAUserPurchase records to purchase_row rows. Each row shows a title, a type
 * icon, a state icon and formatted start and expiration dates. Auto-renewing rows also get a
 * cancel button, and the rest get a deactivated label. The list passed to the constructor is the
 * adapter's only data, and getCount and getItem read it directly. Tapping cancel runs
 * DeactivateSubscriptionTask, which swaps the button for a progress bar, calls
 * IABillingUtil.deactivate in the background, then updates the same row views from the JSON
 * answer.
 */
package com.hrm.android.market.billing;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hrm.android.market.R;
import com.hrm.android.market.billing.model.IAUserPurchase;
import com.hrm.android.market.core.component.AsyncTask;
import com.hrm.android.market.core.utility.Utility;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseAdapter extends ArrayAdapter<IAUserPurchase> {
    private Context context;
    private final List<IAUserPurchase> purchases;
    private final LayoutInflater inflater;

    public PurchaseAdapter(Context context, int resource, List<IAUserPurchase> purchases) {
        // No list is handed to ArrayAdapter, so its own storage stays empty. That is why getCount
        // and getItem are overridden, and why ArrayAdapter's add or remove would not change the
        // rows shown.
        super(context, resource);
        this.context = context;

        // The list is kept by reference, so the caller's later changes to it are what the adapter
        // reads.
        this.purchases = purchases;
        this.inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // An empty list gives zero rows.
        return purchases.size();
    }

    @Override
    public IAUserPurchase getItem(int position) {
        return purchases.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final IAUserPurchase purchase = getItem(position);
        final ViewHolder holder;
        // A view is inflated and its children looked up only when there is no recycled row.
        // Recycled rows reuse the holder stored in their tag.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.purchase_row, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.type = (ImageView) convertView.findViewById(R.id.type);
            holder.startDate = (TextView) convertView.findViewById(R.id.startDate);
            holder.deactivated = (TextView) convertView.findViewById(R.id.deactivated);
            holder.endDate = (TextView) convertView.findViewById(R.id.endDate);
            holder.state = (ImageView) convertView.findViewById(R.id.state);
            holder.cancel = (ImageView) convertView.findViewById(R.id.cancel);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
        } else {
            // This relies on setTag below having run when this view was first bound.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(purchase.getTitle());

        Resources resources = context.getResources();

        // The comparison ignores case. Any other type, including null, gets the compass icon.
        holder.type.setImageDrawable(resources.getDrawable("MONTHLY_SUBS".equalsIgnoreCase(purchase.getType()) ?
                android.R.drawable.ic_menu_month : android.R.drawable.ic_menu_compass));

        holder.startDate.setText(Utility.getFormetedDate(purchase.getStartDate()));

        holder.endDate.setText(Utility.getFormetedDate(purchase.getExpirationDate()));

        // Only "INACTIVE" in any case shows the empty star. Every other state, null included,
        // shows the filled star.
        holder.state.setImageDrawable(resources.getDrawable("INACTIVE".equalsIgnoreCase(purchase.getState())
                ? android.R.drawable.btn_star_big_off : android.R.drawable.btn_star_big_on));

        // Both branches set visibility and the listener is replaced on every bind. This way a
        // recycled row neither keeps a stale button state nor cancels the purchase it showed
        // before.
        if (purchase.isAutoRenewing()) {
            final ImageView cancelView = holder.cancel;
            final TextView deactivatedView = holder.deactivated;
            holder.cancel.setVisibility(View.VISIBLE);
            holder.deactivated.setVisibility(View.GONE);

            final ProgressBar progressBar = holder.progress;
            holder.cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDeactivation(purchase, progressBar, cancelView, deactivatedView);
                }
            });
        } else {
            holder.cancel.setVisibility(View.GONE);
            holder.deactivated.setVisibility(View.VISIBLE);
        }

        // This runs for new and recycled rows alike, so the tag always holds the current holder.
        convertView.setTag(holder);

        return convertView;
    }

    public class ViewHolder {
        public TextView title;
        public ImageView type;
        public TextView startDate;
        public TextView deactivated;
        public TextView endDate;
        public ImageView state;
        public ImageView cancel;
        public ProgressBar progress;
    }

    private void startDeactivation(IAUserPurchase iaUserPurchase, ProgressBar progressBar, ImageView imageView, TextView textView) {
        new DeactivateSubscriptionTask(iaUserPurchase, progressBar, imageView, textView).execute();
    }

    /**
     * The class is static, so it holds no reference to the adapter, only to the views it was
     * given.
     */
    static class DeactivateSubscriptionTask extends AsyncTask<Void, Void, JSONObject> {
        private IAUserPurchase purchase;
        private final ProgressBar progressBar;
        private final ImageView cancelButton;
        private final TextView deactivatedView;

        public DeactivateSubscriptionTask(IAUserPurchase iaUserPurchase, ProgressBar progressBar, ImageView cancelButton, TextView deactivatedView) {
            this.purchase = iaUserPurchase;
            this.progressBar = progressBar;
            this.cancelButton = cancelButton;
            this.deactivatedView = deactivatedView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The button is hidden before the request starts, so it cannot be tapped again while
            // deactivation runs.
            this.cancelButton.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject result = null;
            try {
                // On JSONException the result stays null, which onPostExecute treats as an error.
                result = IABillingUtil.getInstance().deactivate(purchase.getSkuId(), purchase.getPackageId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // A null result, or one without a "deactivate" key, only logs an error and the cancel
            // button stays hidden. For example, {"deactivate":true} hides the button and shows the
            // label, while {"deactivate":false} brings the button back.
            if (result != null && result.has("deactivate")) {
                try {
                    boolean isSuccess = result.getBoolean("deactivate");
                    if (isSuccess) {
                        Log.d("DeactivateSubscription onPostExecute", "success: " + isSuccess);
                        cancelButton.setVisibility(View.GONE);
                        deactivatedView.setVisibility(View.VISIBLE);
                    } else {
                        cancelButton.setVisibility(View.VISIBLE);
                        Log.d("DeactivateSubscription onPostExecute", "success: " + isSuccess);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("DeactivateSubscription onPostExecute", "JSONException");
                }

            } else {
                Log.d("DeactivateSubscription onPostExecute", "error");
            }

            // The progress bar is hidden on every path.
            progressBar.setVisibility(View.GONE);
        }
    }
}
