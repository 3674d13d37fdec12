/*
 * Shows news rows with a title, HTML content in an expandable text view, a square image and a
 * formatted date and time. Each bind captures that row's GetNews item. It wires the whole row, the
 * more label and the image to showNewsDetails. That method opens NewsDetailFragment with the
 * item's slug through MainActivity.
 */
package com.hrm.android.market.Adapter;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import at.blogc.android.views.ExpandableTextView;

import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.Model.News.GetNews;
import com.hrm.android.market.Network.ConstHelper;
import com.hrm.android.market.R;

import java.util.ArrayList;

import com.bumptech.glide.Glide;
import app.drawer.news.NewsDetailFragment;
import app.util.DateFormatter;

public class NewsRVAdapter extends RecyclerView.Adapter<NewsRVAdapter.DataObjectHolder> {

    public Fragment fragment;
    public String fragment_tag;

    public ArrayList<GetNews> mDataset;
    public Context mContext;

    public NewsRVAdapter(ArrayList<GetNews> mDataset) {
        this.mDataset = mDataset;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        mContext = parent.getContext();
        // mContext is kept for Glide and DateFormatter during binding.
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_news, parent, false);
        // create ViewHolder
        return new DataObjectHolder(rootView);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, final int position) {

        if (mDataset != null) {

            // Read once and captured by all three click listeners, so each tap opens the item most
            // recently bound to this row.
            final GetNews news = mDataset.get(position);

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNewsDetails(news);
                }
            });

            holder.txtTitle.setText(news.getTitle());
            // From API 24 the overload with flags is used in compact mode; older versions fall
            // back to the single-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.txt_comment.setText(Html.fromHtml(news.getContent(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.txt_comment.setText(Html.fromHtml(news.getContent()));
            }
            // The image address is the base URL, then the item's image name, then a fixed
            // -square.jpg ending; e.g. an image name abc gives the base URL followed by
            // abc-square.jpg.
            Glide.with(mContext).load(ConstHelper.URL_GET_NES_IMAGES + news.getImage() + "-square.jpg").into(holder.imgNews);
            // One formatter per bind splits createdAt into the separate date and time texts set
            // next.
            DateFormatter dateFormatter = new DateFormatter(news.getCreatedAt(), mContext);
            holder.txtDate.setText(dateFormatter.getDate());
            holder.txtTime.setText(dateFormatter.getTime());

            // The more label and, below it, the image open the same details screen as a tap on the
            // row.
            holder.txtMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNewsDetails(news);
                }
            });

            holder.imgNews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNewsDetails(news);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder{

        public LinearLayoutCompat rootView;
        public AppCompatTextView txtTitle, txtAuthor, txtDate, txtTime, txtMore;
        public ExpandableTextView txt_comment;
        public AppCompatImageView imgNews;

        public DataObjectHolder(View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.row_news_root_view);
            txtTitle = itemView.findViewById(R.id.row_news_title);

            txtAuthor = itemView.findViewById(R.id.txt_author);
            txtDate = itemView.findViewById(R.id.txt_news_date);
            txtTime = itemView.findViewById(R.id.txt_news_time);
            txtMore = itemView.findViewById(R.id.txt_news_more);

            txt_comment = itemView.findViewById(R.id.row_news_comment);

            imgNews = itemView.findViewById(R.id.news_img);

        }

    }

    private void showNewsDetails(GetNews news) {

        Bundle bundle = new Bundle();
        // Only the slug is passed, so the details screen gets no title or content from this list.
        bundle.putString("slug", news.getSlug());

        fragment = new NewsDetailFragment();
        fragment.setArguments(bundle);

        fragment_tag = "NewsDetailsFragment";

        // The fragment and its tag are also stored in the public fields before it is shown.
        MainActivity.showFragment(MainActivity.instance, fragment, "NewsDetailsFragment");
    }

}
