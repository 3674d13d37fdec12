/*
 * Lists a user's purchased videos, one card per purchase, showing the cover, name, formatted
 * purchase date and a payment method label. Both the card and its action button open
 * VideoDetailsFragment for that video, passing its slug. The context for Glide, DateFormatter and
 * navigation comes from each holder's item view rather than from a stored field.
 */
package com.hrm.android.market.Adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.Model.UserPanel.UserPurchasedVideos;
import com.hrm.android.market.R;

import java.util.ArrayList;

import com.bumptech.glide.Glide;
import app.details.VideoDetailsFragment;
import app.util.DateFormatter;

public class PurchasedVideosAdapter extends RecyclerView.Adapter<PurchasedVideosAdapter.VH> {
    /**
     * The empty initial list is replaced by the constructor argument, which is kept by reference.
     */
    public ArrayList<UserPurchasedVideos.Datum> data = new ArrayList<>();

    public PurchasedVideosAdapter(ArrayList<UserPurchasedVideos.Datum> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchased_video_layout, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, final int position) {
        // The cover is loaded from the full image URL the model holds, not from a host prefix.
        Glide.with(holder.itemView.getContext())
                .load(data.get(position).getVideo().getImage())
                .into(holder.video_cover);
        holder.txt_video_name.setText(data.get(position).getVideo().getName());

        DateFormatter dateFormatter = new DateFormatter(data.get(position).getDate(), holder.itemView.getContext());

        String date;
        date = dateFormatter.getFormattedDate();

        String Date = "تاریخ خرید: " + date;
        holder.txt_Date.setText(Date);

        String paymentMethod = "";

        // Only these two codes get a label; any other value leaves the label empty after the fixed
        // prefix.
        switch (data.get(position).getPaymentMethod()) {
            case "EXPIRY_CREDIT":
                paymentMethod = "اعتباری";
                break;
            case "BANK_GATEWAY":
                paymentMethod = "نقدی";
                break;
        }

        String purchase_type = "نوع خرید: " + paymentMethod;
        holder.txt_purchase_type.setText(purchase_type);

        // Both listeners capture the position passed to this bind, and the data is read at that
        // index only when the click happens.
        holder.card_purchased_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToVideoDetailFragment(position, holder);
            }
        });

        holder.btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToVideoDetailFragment(position, holder);
            }
        });

    }

    /**
     * Builds the details fragment with the slug under videoSlug and shows it through MainActivity.
     * The item view's context must be a MainActivity, or the cast throws ClassCastException.
     */
    private void goToVideoDetailFragment(int position, VH holder) {
        VideoDetailsFragment videoDetailsFragment = new VideoDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("videoSlug", data.get(position).getVideo().getSlug());
        videoDetailsFragment.setArguments(bundle);

        MainActivity.showFragment((MainActivity) holder.itemView.getContext(), videoDetailsFragment, "VideoDetailFragment");
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @SuppressWarnings("WeakerAccess")
    public class VH extends RecyclerView.ViewHolder {
        public AppCompatImageView video_cover;
        public AppCompatTextView txt_video_name, txt_Date, txt_purchase_type;
        public CardView card_purchased_video;
        public Button btn_action;

        public VH(@NonNull View itemView) {
            super(itemView);
            video_cover = itemView.findViewById(R.id.video_cover);
            txt_video_name = itemView.findViewById(R.id.txt_video_name);
            txt_Date = itemView.findViewById(R.id.txt_Date);
            txt_purchase_type = itemView.findViewById(R.id.txt_purchase_type);
            card_purchased_video = itemView.findViewById(R.id.card_purchased_video);
            btn_action = itemView.findViewById(R.id.btn_action);
        }
    }

}
