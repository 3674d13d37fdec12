/*
 * Fills a contact-details panel for an audio book with email and website rows, each with a
 * Material icon, using the AudioDetailDto held by the parent AudioDetailFragment. onAttach keeps
 * the host as a ManagerActivity. onCreateView inflates the layout, reads the parent's data and
 * calls initViews, which sets a tap handler that opens an email chooser or a browser. The parent
 * must be an AudioDetailFragment, and initViews needs the attached activity to build the icon
 * drawables.
 */
package com.hrm.android.market.audio.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hrm.android.market.R;
import com.hrm.android.market.audio.AudioDetailDto;
import com.hrm.android.market.core.Config;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;

public class AudioCantactInfoFragment extends Fragment {


    private ManagerActivity activity;
    private View rootView;
    private AudioDetailDto audioDetail;
    private ImageView websiteIcon;
    private ImageView emailIcon;


    TextView contactInfoText;
    TextView emailLabel;

    TextView emailValue;
    TextView websiteLabel;

    TextView websiteValue;

    private TextView permissionLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a ManagerActivity;
        // initViews relies on this reference as the icon context.
        this.activity = (ManagerActivity) activity;

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping the reference means the detached fragment no longer holds the activity;
        // initViews must therefore run between attach and detach.
        this.activity = null;
    }

    @Override
    public void onDestroyView() {
        Log.d("MML > ContactInfoFragment", "onDestroyView");

        // Views from the destroyed layout are released before the fragment drops them; a new
        // rootView is inflated on the next onCreateView.
        if (rootView != null)
            ViewUtils.releaseResourse(rootView);

        clearState();

        super.onDestroyView();
    }


    private void clearState() {


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("MML > ContactInfoFragment", "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_contact_info, container, false);
        // The parent is cast to AudioDetailFragment, so any other parent throws; its data may
        // still be null, which initViews checks before using it.
        audioDetail = ((AudioDetailFragment) getParentFragment()).getAudioData();
        initViews();
        return rootView;
    }

    private void initViews()
    {
        contactInfoText =(TextView)rootView.findViewById(R.id.textView_app_contact_info);
        emailLabel =(TextView)rootView.findViewById(R.id.textView_app_email_label);
        emailValue =(TextView)rootView.findViewById(R.id.textView_app_email_value);
        websiteLabel =(TextView)rootView.findViewById(R.id.textView_app_website_label);
        websiteValue =(TextView)rootView.findViewById(R.id.textView_app_website_value);

        websiteIcon = (ImageView) rootView.findViewById(R.id.image_website);
        emailIcon = (ImageView) rootView.findViewById(R.id.image_email);
        // Both icons use the same colour resource and action-bar size; IconDrawable needs a
        // Context, so activity must already be set by onAttach.
        websiteIcon.setImageDrawable(new IconDrawable(activity, MaterialIcons.md_public).colorRes(R.color.more).actionBarSize());
        emailIcon.setImageDrawable(new IconDrawable(activity, MaterialIcons.md_email).colorRes(R.color.more).actionBarSize());

        permissionLabel = (TextView) rootView.findViewById(R.id.textView_app_permission_label);
        // The permission label is always hidden in this panel, whatever the data holds.
        permissionLabel.setVisibility(View.GONE);
        // With the English configuration the contact text is left-aligned; otherwise the gravity
        // from the layout is kept.
        if(Config.isEn)
            contactInfoText.setGravity(Gravity.LEFT);
        // The website row is handled inside this branch, so a book without an email leaves both
        // rows unfilled; getBook() is assumed non-null once audioDetail is.
        if(audioDetail!=null && audioDetail.getBook().getEmail()!=null)
        {
            emailValue.setText(Html.fromHtml("<a href=\"mailto:"+audioDetail.getBook().getEmail()+"\">"+ audioDetail.getBook().getEmail().toLowerCase()+"</a>"));
            emailValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent gmail = new Intent(Intent.ACTION_SEND);
                        // The message/rfc822 type limits the chooser to mail-capable apps;
                        // EXTRA_EMAIL expects a String array of recipients.
                        gmail.setType("message/rfc822");
                        gmail.putExtra(Intent.EXTRA_EMAIL, new String[]{audioDetail.getBook().getEmail()});
                        startActivity(Intent.createChooser(gmail, getResources().getString(R.string.send_email)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // A null or empty website leaves the website row untouched.
            if(!TextUtils.isEmpty(audioDetail.getBook().getWebsite()))
            {
                websiteValue.setText(Html.fromHtml("<a href=\" http://www.google.com\">"+ audioDetail.getBook().getWebsite().toLowerCase()+"</a> "));
                websiteValue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri websiteUri = Uri.parse(audioDetail.getBook().getWebsite());
                        if (websiteUri.getScheme() == null)
                            websiteUri = Uri.parse("http://" + audioDetail.getBook().getWebsite());
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, websiteUri);
                        try {
                            startActivity(browserIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

}
