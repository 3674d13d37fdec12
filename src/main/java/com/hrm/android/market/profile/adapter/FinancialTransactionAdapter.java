/*
 * Renders FinancialTransaction records as list rows showing amount, sale order id, status, date
 * and purpose, with backgrounds that alternate by position. getView either inflates a new row or
 * reuses a recycled one through the ViewHolder kept in its tag. It then maps known status and
 * purpose codes to string resources, and shows any other code exactly as received.
 */
package com.hrm.android.market.profile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.hrm.android.market.R;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.profile.FinancialTransaction;

import java.util.List;

public class FinancialTransactionAdapter extends ArrayAdapter<FinancialTransaction> {

    private final LayoutInflater inflater;
    private List<FinancialTransaction> transactions;
    private Context context;

    /**
     * The list is kept in a field rather than passed to super, so getCount and getItem read it
     * directly by reference. The base ArrayAdapter's own storage stays empty, so its add or clear
     * methods do not change what is shown.
     */
    public FinancialTransactionAdapter(final Context context, int resource, List<FinancialTransaction> transactions) {
        super(context, resource);
        this.context = context;
        this.transactions = transactions;
        this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return transactions.size();
    }

    @Override
    public FinancialTransaction getItem(int position) {
        return transactions.get(position);
    }





    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FinancialTransaction data = getItem(position);


        ViewHolder viewHolder;

        // A null convertView means no row is available for reuse, so a new row is inflated and its
        // five text views are looked up once. Otherwise the holder stored by setTag in an earlier
        // call is read back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.financial_trancaction_row, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.amount = (TextView) convertView.findViewById(R.id.amount);
            viewHolder.date = (TextView) convertView.findViewById(R.id.date);
            viewHolder.purpose = (TextView) convertView.findViewById(R.id.purpose);
            viewHolder.saleOrderId = (TextView) convertView.findViewById(R.id.saleOrderId);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Even positions get blue and odd positions get white, so positions 0 and 2 are blue and
        // position 1 is white. The colour is set on every call because a recycled row may still
        // carry the other colour.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.blue));
        } else convertView.setBackgroundColor(context.getResources().getColor(R.color.white));


        viewHolder.amount.setText(data.getAmount());
        viewHolder.saleOrderId.setText(data.getSaleOrderId());
        String status = data.getStatus();
        // Each known status code is replaced by its localized string resource; any other value
        // falls through the switch and is displayed unchanged.
        switch (status) {
            case "PENDING":
                status = context.getResources().getString(R.string.pending);
                break;
            case "CREATED":
                status = context.getResources().getString(R.string.created);
                break;
            case "VERIFIED":
                status = context.getResources().getString(R.string.verified);
                break;
            case "SETTLED":
                status = context.getResources().getString(R.string.setteled);
                break;
            case "COMPLETED":
                status = context.getResources().getString(R.string.completed);
                break;
            case "CANCELED":
                status = context.getResources().getString(R.string.canceled);
                break;
        }

        String date = Utility.getFormetedDate(data.getDate());
        // If the formatter returns null or an empty string, a placeholder is shown instead of a
        // date.
        if (TextUtils.isEmpty(date)) {
            viewHolder.date.setText(" --- ");
        } else viewHolder.date.setText(date);


        String purpose = data.getPurpose();
        // Purpose codes follow the same rule as status: the listed codes become string resources
        // and anything else is shown as is.
        switch (purpose) {
            case "PURCHASE_APP":
                purpose = context.getResources().getString(R.string.purchase_app);
                break;
            case "PURCHASE_BOOK":
                purpose = context.getResources().getString(R.string.purchase_book);
                break;
            case "INCREASE_CREDIT":
                purpose = context.getResources().getString(R.string.increase_credit);
                break;
            case "DEVELOPER_REGISTRATION":
                purpose = context.getResources().getString(R.string.developer_register);
                break;
            case "PURCHASE_INAPP":
                purpose = context.getResources().getString(R.string.purchase_inApp);
                break;

        }


        viewHolder.status.setText(status);
        viewHolder.purpose.setText(purpose);


        // The tag is set on every call so the holder stays with the view when the list recycles
        // it.
        convertView.setTag(viewHolder);
        return convertView;
    }


    /**
     * Caches a row's text views so that recycled rows skip the findViewById lookups.
     */
    public class ViewHolder {
        public TextView status;
        public TextView amount;
        public TextView date;
        public TextView purpose;
        public TextView saleOrderId;
    }
}
