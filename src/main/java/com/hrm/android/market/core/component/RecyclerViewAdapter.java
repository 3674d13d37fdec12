/*
 * Shows a mixed list of App and Audio objects as grid cards in a RecyclerView. getItemViewType
 * maps each element's runtime class to a view type: 1 for App and 2 for Audio. onCreateViewHolder
 * builds the same ViewHolderApps card for both types. onBindViewHolder casts the element back to
 * its class and fills the title, rating, image, price or installed mark, and the overflow popup.
 * The list grows through addNewApps and empties through removeAll, and clicks navigate through the
 * hosting MainActivity to an app or audio detail screen, so the Activity passed in must be a
 * MainActivity.
 */
package com.hrm.android.market.core.component;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.cardview.widget.CardView;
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
import com.hrm.android.market.audio.Audio;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.main.view.MainActivity;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    public static final String TYPE_APP = "apps";

    /**
     * Elements are expected to be App or Audio instances. The constructor copies the elements of
     * the given list into this one, so later changes to the caller's list are not seen here.
     */
    private List<Object> items = new ArrayList<>();
    private Activity activity;

    public RecyclerViewAdapter(List<Object> items, Activity activity) {
        this.items.addAll(items);
        this.activity = activity;
    }

    /**
     * Appends the elements in order and accepts duplicates; a null or empty list changes nothing.
     * It does not notify the RecyclerView, so the caller must call a notify method afterwards
     * before the new rows appear.
     */
    public void addNewApps(List<Object> apps) {
        if (apps != null) {
            if (apps.size() > 0)
                for (Object app : apps) {
                    this.items.add(app);
                }
        }
    }

    /**
     * Clears the rows without notifying the RecyclerView. The caller has to notify before the next
     * layout pass so that positions stay in step with the list.
     */
    public void removeAll() {
        this.items.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Both view types inflate grid_app_item into the same holder class. The type only decides
        // which model class onBindViewHolder casts the item to.
        switch (viewType) {
            case 1:

                View v = inflater.inflate(R.layout.grid_app_item, parent, false);

                holder = new ViewHolderApps(v);
                break;

            case 2:

                View vAudio = inflater.inflate(R.layout.grid_app_item, parent, false);

                holder = new ViewHolderApps(vAudio);
                break;
        }

        return holder;
    }


    /**
     * Resolves selectableItemBackground from the activity's theme, which gives the platform's
     * pressed-state feedback drawable used as the card foreground.
     */
    public Drawable getSelectedItemDrawable() {
        int[] attrs = new int[]{R.attr.selectableItemBackground};

        TypedArray ta = activity.obtainStyledAttributes(attrs);
        Drawable selectableItemBackground = ta.getDrawable(0);
        // The TypedArray must be recycled after its single entry is read, so the attribute storage
        // can be reused.
        ta.recycle();
        return selectableItemBackground;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {


        // Switches on the holder's view type, which RecyclerView took from getItemViewType for
        // this position. This keeps each cast of items.get(position) matched to the element's
        // class.
        switch (vh.getItemViewType()) {
            case 1:
                final ViewHolderApps viewHolderApps = (ViewHolderApps) vh;

                // Sets the card foreground only on Honeycomb or later, and does so on every bind
                // with a drawable from getSelectedItemDrawable.
                if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT)
                    viewHolderApps.getCardView().setForeground(getSelectedItemDrawable());
                viewHolderApps.getTextViewTitle().setText(((App) items.get(position)).titleTranslate());
                viewHolderApps.getText_view_price().setText(((App) items.get(position)).getPrice() + "");
                viewHolderApps.getRatingBar().setRating(((App) items.get(position)).getRate());

                viewHolderApps.getPopup().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the raw list element rather than a cast App, together with the
                        // anchor view and the activity.
                        Utility.popupClick(items.get(position), viewHolderApps.getPopup(), activity);
                    }
                });
                viewHolderApps.getPopup().setImageDrawable(
                        new IconDrawable(activity, MaterialIcons.md_more_vert)
                                .colorRes(R.color.more)
                                .actionBarSize()
                );

                Glide.with(activity)
                        .load(((App) items.get(position)).getImage())
                        .fitCenter()
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(viewHolderApps.getImageViewImage());

                // In the installed branch, price and inApp are hidden and tik is shown. Otherwise
                // the checks below run in order, and later matches overwrite earlier ones. A paid
                // app gets its price followed by the R.string.t text, and a free app gets the free
                // text. An app whose getHasInapp() is 1 ends with the free text and a visible
                // inApp icon. For example, price 2000 with getHasInapp() 0 shows the price text
                // and hides inApp.
                if (((App) items.get(position)).isInstalled()) {
                    viewHolderApps.getTik().setVisibility(View.VISIBLE);
                    viewHolderApps.getTik().setImageDrawable(
                            new IconDrawable(activity, MaterialIcons.md_assignment_turned_in)
                                    .colorRes(R.color.gray_actionBar)
                                    .sizeDp(20)
                    );
                    viewHolderApps.getText_view_price().setVisibility(View.GONE);
                    viewHolderApps.getInApp().setVisibility(View.GONE);

                } else {
                    viewHolderApps.getText_view_price().setVisibility(View.VISIBLE);
                    viewHolderApps.getTik().setVisibility(View.GONE);
                    if (!((App) items.get(position)).isFree()) {
                        viewHolderApps.getText_view_price().setText(((App) items.get(position)).getPrice() + activity.getResources().getString(R.string.t));
                        viewHolderApps.getInApp().setVisibility(View.GONE);
                    }

                    if (((App) items.get(position)).isFree()) {
                        viewHolderApps.getText_view_price().setText(activity.getResources().getString(R.string.free));
                        viewHolderApps.getInApp().setVisibility(View.GONE);
                    }
                    if (((App) items.get(position)).getHasInapp() == 1) {
                        viewHolderApps.getText_view_price().setText(activity.getResources().getString(R.string.free));
                        viewHolderApps.getInApp().setVisibility(View.VISIBLE);
                    }
                }

                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle bundle = new Bundle();
                        // Opens the app detail screen with the package id stored under the key
                        // packageId and also passed as the third navigate argument. The activity
                        // cast throws ClassCastException if the activity is not a MainActivity.
                        bundle.putString("packageId", ((App) items.get(position)).getPackageId());

                        ((MainActivity) activity).navigate(R.layout.fragment_app_detail, bundle, ((App) items.get(position)).getPackageId());


                    }
                });
                break;
            case 2:
                // Audio items reuse the app card holder; only the model cast and the detail target
                // differ.
                final ViewHolderApps viewHolderAudios = (ViewHolderApps) vh;

                if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT)
                    viewHolderAudios.getCardView().setForeground(getSelectedItemDrawable());


                viewHolderAudios.getTextViewTitle().setText(((Audio) items.get(position)).titleTranslate());
                viewHolderAudios.getText_view_price().setText(((Audio) items.get(position)).getPrice() + "");
                viewHolderAudios.getRatingBar().setRating(((Audio) items.get(position)).getRate());

                viewHolderAudios.getPopup().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utility.popupClick(items.get(position), viewHolderAudios.getPopup(), activity);
                    }
                });
                viewHolderAudios.getPopup().setImageDrawable(
                        new IconDrawable(activity, MaterialIcons.md_more_vert)
                                .colorRes(R.color.more)
                                .actionBarSize()
                );


                Glide.with(activity)
                        .load(((Audio) items.get(position)).getImage())
                        .fitCenter()
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(viewHolderAudios.getImageViewImage());

                // Audio rows use a two-way rule. When installed, tik is shown and the price is
                // hidden. Otherwise the price is shown, as the price plus the R.string.t text when
                // not free or as the free text when free. The inApp view is not changed in this
                // case.
                if (((Audio) items.get(position)).isInstalled()) {
                    viewHolderAudios.getTik().setVisibility(View.VISIBLE);
                    viewHolderAudios.getTik().setImageDrawable(
                            new IconDrawable(activity, MaterialIcons.md_assignment_turned_in)
                                    .colorRes(R.color.gray_actionBar)
                                    .sizeDp(20)
                    );
                    viewHolderAudios.getText_view_price().setVisibility(View.GONE);

                } else {


                    viewHolderAudios.getText_view_price().setVisibility(View.VISIBLE);
                    viewHolderAudios.getTik().setVisibility(View.GONE);
                    if (!((Audio) items.get(position)).isFree()) {
                        viewHolderAudios.getText_view_price().setText(((Audio) items.get(position)).getPrice() + activity.getResources().getString(R.string.t));

                    } else {
                        viewHolderAudios.getText_view_price().setText(activity.getResources().getString(R.string.free));
                    }

                }


                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // Audio details are keyed by getId() under the key id, not by a package
                        // id, and open the audio detail layout.
                        bundle.putString("id", ((Audio) items.get(position)).getId());
                        ((MainActivity) activity).navigate(R.layout.fragment_audio_detail, bundle, ((Audio) items.get(position)).getId());

                    }
                });
                break;
        }


    }

    @Override
    public int getItemViewType(int position) {
        // Maps by runtime class: an App gives 1, an Audio gives 2, and any other element gives -1.
        if (items.get(position) instanceof App)
            return 1;
        else if (items.get(position) instanceof Audio)
            return 2;
        return -1;
    }


    /**
     * Returns the raw element at the position, App or Audio. The position must be below
     * getItemCount().
     */
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Declared static, so it holds no reference to the adapter. It caches the card's child views,
     * including the CardView whose foreground is set on each bind.
     */
    public static class ViewHolderApps extends RecyclerView.ViewHolder {

        public ImageView imageViewImage, popup, tik;
        public TextView textViewTitle, text_view_price;
        public RatingBar ratingBar;
        public CardView cardView ;
        public ImageView inApp;

        public ViewHolderApps(View v) {
            super(v);

            imageViewImage = (ImageView) v.findViewById(R.id.imageViewImage);
            textViewTitle = (TextView) v.findViewById(R.id.textViewTitle);
            ratingBar = (RatingBar) v.findViewById(R.id.appItemRateBar);
            text_view_price = (TextView) v.findViewById(R.id.text_view_price);
            popup = (ImageView) v.findViewById(R.id.popup);
            tik = (ImageView) v.findViewById(R.id.tik);
            cardView = (CardView) v.findViewById(R.id.card_view);
            inApp = (ImageView) v.findViewById(R.id.inApp);
        }

        public ImageView getInApp() {
            return inApp;
        }

        public void setInApp(ImageView inApp) {
            this.inApp = inApp;
        }

        public CardView getCardView() {
            return cardView;
        }

        public void setCardView(CardView cardView) {
            this.cardView = cardView;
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
