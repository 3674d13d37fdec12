/*
 * Binds a fixed list of App objects to grid cards in a RecyclerView. The constructor copies the
 * given list once. onCreateViewHolder inflates the grid_app_item layout into a ViewHolderApps that
 * caches the card's child views. onBindViewHolder fills those views from the App at the bound
 * position: title, rating, an image loaded by Glide, the price or an installed mark, and an
 * overflow popup. Tapping a card asks the hosting MainActivity to open the app detail screen, so
 * the Context passed in must be that activity.
 */
package com.hrm.android.market.core.component;

import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.hrm.android.market.R;
import com.hrm.android.market.app.App;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.main.view.MainActivity;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.util.ArrayList;
import java.util.List;

public class ListAdapterHolder extends RecyclerView.Adapter<ListAdapterHolder.ViewHolderApps> {


    public static final String TYPE_APP = "apps";

    /**
     * Holds the adapter's own copy of the rows. The constructor adds all elements of the caller's
     * list, so adding or removing items in that list later does not change what this adapter
     * shows.
     */
    private List<App> appList = new ArrayList<>();
    private Context context;

    public ListAdapterHolder(List<App> appList, Context context) {
        this.appList.addAll(appList);
        this.context = context;
    }

    @Override
    public ViewHolderApps onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passes attachToRoot as false because RecyclerView attaches the item view itself. The
        // parent is still passed so the layout's root layout params are resolved against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_app_item, parent, false);

        ViewHolderApps viewHolderApps = new ViewHolderApps(v);
        return viewHolderApps;
    }

    @Override
    public void onBindViewHolder(final ViewHolderApps holder, final int position) {
        holder.getTextViewTitle().setText(appList.get(position).titleTranslate());
        // Sets the plain price as a default text; the branches below either replace it or hide the
        // view.
        holder.getText_view_price().setText(appList.get(position).getPrice() + "");
        holder.getRatingBar().setRating(appList.get(position).getRate());

        // The listener is set again on every bind, replacing any listener left from the row this
        // recycled holder showed before.
        holder.getPopup().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.popupClick(appList.get(position), holder.getPopup(), context);
            }
        });
        holder.getPopup().setImageDrawable(
                new IconDrawable(context, MaterialIcons.md_more_vert)
                        .colorRes(R.color.more)
                        .actionBarSize()
        );

        // Glide loads the image asynchronously, scales it with fitCenter and cross-fades it in.
        // Loading into the same ImageView again supersedes the earlier request for that view.
        Glide.with(context)
                .load(appList.get(position).getImage())
                .fitCenter()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.getImageViewImage());

        // Each branch sets the visibility of tik, price and inApp explicitly, because a recycled
        // holder keeps whatever state the previous row left on those views.
        if (appList.get(position).isInstalled()) {
            holder.getTik().setVisibility(View.VISIBLE);
            holder.getTik().setImageDrawable(
                    new IconDrawable(context, MaterialIcons.md_assignment_turned_in)
                            .colorRes(R.color.gray_actionBar)
                            .sizeDp(20)
            );
            holder.getText_view_price().setVisibility(View.GONE);
            holder.getInApp().setVisibility(View.GONE);

        } else {
            holder.getText_view_price().setVisibility(View.VISIBLE);
            holder.getTik().setVisibility(View.GONE);
            // These checks run in order, and a later match overwrites an earlier one. A paid app
            // shows its price followed by the R.string.t text, and a free app shows the free text.
            // Any app whose getHasInapp() is 1 ends with the free text and a visible inApp icon,
            // even if it is priced. For example, price 3000 with getHasInapp() 1 first gets the
            // price text, which is then replaced by the free text.
            if (!appList.get(position).isFree()) {
                holder.getInApp().setVisibility(View.GONE);
                holder.getText_view_price().setText(appList.get(position).getPrice() + context.getResources().getString(R.string.t));
            }

            if (appList.get(position).isFree()) {
                holder.getText_view_price().setText(context.getResources().getString(R.string.free));
                holder.getInApp().setVisibility(View.GONE);
            }
            if (appList.get(position).getHasInapp() == 1) {
                holder.getText_view_price().setText(context.getResources().getString(R.string.free));
                holder.getInApp().setVisibility(View.VISIBLE);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                // The detail screen receives the package id in the Bundle under the key packageId
                // and also as the third navigate argument. The cast throws ClassCastException if
                // the Context is not a MainActivity.
                bundle.putString("packageId", appList.get(position).getPackageId());

                ((MainActivity) context).navigate(R.layout.fragment_app_detail, bundle, appList.get(position).getPackageId());


            }
        });
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }


    /**
     * Looks up each child view of grid_app_item once, when the holder is created, so each bind
     * reuses these references instead of searching the view tree again.
     */
    public class ViewHolderApps extends RecyclerView.ViewHolder {

        public ImageView imageViewImage, popup, tik;
        public TextView textViewTitle, text_view_price;
        public RatingBar ratingBar;
        public ImageView inApp;


        public ViewHolderApps(View v) {
            super(v);

            imageViewImage = (ImageView) v.findViewById(R.id.imageViewImage);
            textViewTitle = (TextView) v.findViewById(R.id.textViewTitle);
            ratingBar = (RatingBar) v.findViewById(R.id.appItemRateBar);
            text_view_price = (TextView) v.findViewById(R.id.text_view_price);
            popup = (ImageView) v.findViewById(R.id.popup);
            tik = (ImageView) v.findViewById(R.id.tik);
            inApp = (ImageView) v.findViewById(R.id.inApp);
        }

        public ImageView getInApp() {
            return inApp;
        }

        public void setInApp(ImageView inApp) {
            this.inApp = inApp;
        }

        public ImageView getImageViewImage() {
            return imageViewImage;
        }

        public void setImageViewImage(ImageView imageViewImage) {
            this.imageViewImage = imageViewImage;
        }

        public TextView getTextViewTitle() {
            return textViewTitle;
        }

        public void setTextViewTitle(TextView textViewTitle) {
            this.textViewTitle = textViewTitle;
        }

        public RatingBar getRatingBar() {
            return ratingBar;
        }

        public void setRatingBar(RatingBar ratingBar) {
            this.ratingBar = ratingBar;
        }

        public TextView getText_view_price() {
            return text_view_price;
        }

        public void setText_view_price(TextView text_view_price) {
            this.text_view_price = text_view_price;
        }

        public ImageView getPopup() {
            return popup;
        }

        public void setPopup(ImageView popup) {
            this.popup = popup;
        }

        public ImageView getTik() {
            return tik;
        }

        public void setTik(ImageView tik) {
            this.tik = tik;
        }
    }
}
