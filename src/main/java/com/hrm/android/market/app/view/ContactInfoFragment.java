/*
 * Shows an app's contact email, website and permission summary for the AppDetailsDto handed in
 * through setAppData, which has to be called before the view is created because initViews reads
 * appData once while inflating. onAttach keeps the host as a ManagerActivity, which supplies the
 * icons, the package manager and the dialog context, and onDetach clears it. Tapping the
 * permission row builds a dialog from the app's permission JSON: parsePermissions decodes it with
 * Gson and translatePermission maps each name to a string resource, dropping names that have none.
 * The email and website rows get click handlers that hand off to other apps through intents.
 */
package com.hrm.android.market.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hrm.android.market.R;
import com.hrm.android.market.app.AppDetailsDto;
import com.hrm.android.market.core.Config;
import com.hrm.android.market.core.cache.ImageCacheManager;
import com.hrm.android.market.core.component.CustomTextView;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.util.ArrayList;
import java.util.List;

public class ContactInfoFragment extends Fragment {
	/**
	 * Host activity, set in onAttach and nulled in onDetach; the icons, intents and dialog below
	 * all use it, so they need the fragment to be attached.
	 */
	private ManagerActivity activity;
	private View rootView;
	TextView contactInfoView;
	TextView emailLabel;
	TextView emailValue;
	TextView websiteLabel;
	TextView websiteValue;
	private ImageView websiteIcon;
	private ImageView emailIcon;
	private TextView permissionLabel;
	private ImageView permissionIcon;
	private LinearLayout permissionContainer;
	/**
	 * Data for the app being shown; when it is null the email and website rows stay unset and a
	 * tap on the permission row does nothing.
	 */
	private AppDetailsDto appData;
	private List<String> permissions;
	private LinearLayout permissionList;
	private Dialog permissionDialog;

	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	  }
	 
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (ManagerActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.activity = null;
	}
	
	@Override
	public void onDestroyView() {
		Log.d("MML > ContactInfoFragment", "onDestroyView");
		
		// Releases resources held by the inflated tree before the view is destroyed; skipped if
		// onCreateView never ran.
		if (this.rootView != null) {
			ViewUtils.releaseResourse(this.rootView);
		}
		this.releaseViews();
		
		super.onDestroyView();
	}
	
	private void releaseViews() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		
		Log.d("MML > ContactInfoFragment", "onCreateView");
		
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		this.rootView = inflater.inflate(R.layout.fragment_contact_info, container, false);	  
		initViews();
		
		return this.rootView;	    
	}

	public AppDetailsDto getAppData() {
		return appData;
	}

	/**
	 * Read only when the views are built and when permissions are tapped, so setting it after
	 * onCreateView does not refresh the email or website rows.
	 */
	public void setAppData(AppDetailsDto appData) {
		this.appData = appData;
	}
	
	private void initViews(){
		contactInfoView = (TextView)rootView.findViewById(R.id.textView_app_contact_info);
		emailLabel = (TextView)rootView.findViewById(R.id.textView_app_email_label);
		emailValue = (TextView)rootView.findViewById(R.id.textView_app_email_value);
		websiteLabel = (TextView)rootView.findViewById(R.id.textView_app_website_label);
		websiteValue = (TextView)rootView.findViewById(R.id.textView_app_website_value);
		websiteIcon = (ImageView)rootView.findViewById(R.id.image_website);
		emailIcon = (ImageView)rootView.findViewById(R.id.image_email);
		// Icons are drawn from the Material icon font in the shared 'more' color at action bar
		// size, so no bitmap resources are needed.
		websiteIcon.setImageDrawable(new IconDrawable(activity, MaterialIcons.md_public).colorRes(R.color.more).actionBarSize());
		emailIcon.setImageDrawable(new IconDrawable(activity, MaterialIcons.md_email).colorRes(R.color.more).actionBarSize());
		permissionLabel = (TextView)rootView.findViewById(R.id.textView_app_permission_label);
		permissionIcon = (ImageView)rootView.findViewById(R.id.image_permission);
		permissionIcon.setImageDrawable(new IconDrawable(activity, MaterialIcons.md_security).colorRes(R.color.more).actionBarSize());
		permissionContainer = (LinearLayout)rootView.findViewById(R.id.permission);
		
		permissionContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPermissionDialog();
			}
		});
		
		// The contact text is left-aligned only for English; otherwise the layout's own gravity
		// stays.
		if(Config.isEn){
			contactInfoView.setGravity(Gravity.LEFT);
		}						
		
		// The website row is filled only inside this branch, so an app without an email shows no
		// website either.
		if(appData!=null && appData.getApp().getEmail()!=null){
			// Html.fromHtml turns the mailto anchor into a styled link; the shown address is
			// lower-cased while the href keeps the original case.
			emailValue.setText(Html.fromHtml("<a href=\"mailto:"+appData.getApp().getEmail()+"\">"+appData.getApp().getEmail().toLowerCase() +"</a>"));
			emailValue.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try{
						// ACTION_SEND with this MIME type targets mail apps; the recipient goes
						// into EXTRA_EMAIL as an array, as that extra requires.
						Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					    intent.setType("vnd.android.cursor.dir/email");

					    // prefer the Gmail app when it is installed
					    final PackageManager pm = activity.getPackageManager();
					    final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
					    ResolveInfo best = null;
					    // Takes the first match whose package ends in .gm or whose activity name
					    // contains gmail; with no match the intent stays implicit and the system
					    // chooses the app.
					    for (final ResolveInfo info : matches) {
					        if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
					            best = info;
					            break;
					        }
					    }
					    if (best != null) {
					    	intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
					    }
					    intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { appData.getApp().getEmail() });
					    startActivity(intent);
					}catch(Exception exc){
						exc.printStackTrace();
					}					
				}	
				
			});
			
			// Skipped for a null or empty website, because TextUtils.isEmpty treats both alike.
			if(!TextUtils.isEmpty(appData.getApp().getWebsite())){
				websiteValue.setText(Html.fromHtml("<a href=\" http://www.google.com\">"+ appData.getApp().getWebsite().toLowerCase() +"</a> "));
				websiteValue.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A website without a scheme parses to a relative Uri, which may leave
						// ACTION_VIEW with no handler; the exception is then caught and printed.
						Uri uriUrl = Uri.parse(appData.getApp().getWebsite());
						Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
						try{
							startActivity(launchBrowser);
						}catch(Exception exc){
							exc.printStackTrace();
						}
					}
				});				
			}
			
		}										
	}	
		
	private void showPermissionDialog(){
		// Returns quietly when there is no data or no permission string, so the tap is a no-op.
		if(appData==null || appData.getApp().getPermissions()==null){
			return;
		}
		permissions = parsePermissions(appData.getApp().getPermissions());
		// An unparsable string gives null, and a list whose names all fail translation gives an
		// empty list; neither case opens a dialog.
		if(permissions==null || permissions.size()<=0){
			return;
		}
		// A new dialog is built on every tap; the field keeps only the latest one.
		permissionDialog = new Dialog(activity);
		permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		permissionDialog.setContentView(R.layout.permission_list);
		// Copying the current attributes and then overriding the size lets the dialog span the
		// screen width while keeping its other window settings.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(permissionDialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		permissionDialog.getWindow().setAttributes(lp);
		// The icon URL is host + /files/<packageId>/icon/<IMAGE_SIZE>.png, loaded through the
		// shared Volley image cache.
		String imageUrl = Config.HOST + "/files/" + appData.getApp().getPackageId()
				+ "/icon/" + Utility.IMAGE_SIZE + ".png";
		permissionList = (LinearLayout) permissionDialog.findViewById(R.id.permission_layout);
		NetworkImageView networkImageView = (NetworkImageView) permissionDialog.findViewById(R.id.imageView_app_thumbnail);
		networkImageView.setImageUrl(imageUrl, ImageCacheManager.getInstance().getImageLoader());
		TextView titleTextView = (TextView) permissionDialog.findViewById(R.id.app_name);
		titleTextView.setText(appData.getApp().titleTranslate());
		
		// Each permission becomes one bulleted row. Text that passes haveAllEnglishLetter is
		// left-aligned with the bullet on the left; other text is right-aligned with the bullet on
		// the right. The list's gravity follows the last non-null entry.
		for (int i = 0; i < permissions.size(); i++) {
			CustomTextView customTextView = new CustomTextView(activity);
			// A null entry still adds an empty, unstyled row with the same margins.
			if (permissions.get(i) != null) {
				String permission = permissions.get(i).toString();

				customTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.app_detail_font_size));
				
				if (Utility.haveAllEnglishLetter(activity, permission)) {
					permissionList.setGravity(Gravity.LEFT);
					customTextView.setTypeface(null);
					customTextView.setGravity(Gravity.LEFT);
					customTextView.setText(permission);
					customTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bullet, 0, 0, 0);
				} else {
					permissionList.setGravity(Gravity.RIGHT);
					customTextView.setGravity(Gravity.RIGHT);
					customTextView.setText(permission);
					customTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bullet, 0);
				}
			}
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(5, 5, 5, 5);
			customTextView.setLayoutParams(layoutParams);
			customTextView.setCompoundDrawablePadding(10);
			permissionList.addView(customTextView);
		}
		// An empty trailing TextView is appended after all rows.
		TextView tv = new TextView(activity);
		permissionList.addView(tv);
		permissionDialog.show();
	}
	
	/**
	 * Decodes a JSON array of strings, e.g. ["INTERNET","CAMERA"], into translated labels.
	 * Malformed JSON or a JSON null returns null, and entries whose translation throws are
	 * skipped, so the result can be shorter than the input.
	 */
	private List<String> parsePermissions(String permissions){
		
		Gson gson = new Gson();
		List<String> permisssionsList = null;
		List<String> permissionStringlist = new ArrayList<String>();
		try {

			permisssionsList = gson.fromJson(permissions,
					new TypeToken<ArrayList<String>>() {
					}.getType());

		} catch (Exception e) {
			return null;
		}

		if (permisssionsList == null) {
			return null;
		}

		for (int i = 0; i < permisssionsList.size(); i++) {
			try {
				permissionStringlist.add(translatePermission(permisssionsList.get(i).toString()));
			} catch (Exception e) {
				continue;
			}
		}
		return permissionStringlist;														
	}

	// looks up the permission name as a string resource of this app
	private String translatePermission(String permission){
		Log.i("name", permission);
		String packageNameString = activity.getPackageName();		
		// getIdentifier returns 0 when no string resource has this name; getString(0) then throws,
		// and parsePermissions catches that to drop the entry.
		int id = this.getResources().getIdentifier(permission, "string", packageNameString);
		return getString(id);
	}		
}
