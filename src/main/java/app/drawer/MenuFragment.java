/*
 * Builds the side menu once and keeps that view across view recreations, so its buttons are wired
 * to listeners a single time. Five ripple buttons each create a new screen fragment and pass it
 * with a tag to MainActivity.showFragment on the static MainActivity.instance. The login label and
 * the logout button both use the login_key flag in the private "login_shared" preferences. Between
 * onStart and onStop the fragment is registered with NetworkChangeReceiver and shows the default
 * network dialog when the connection is lost.
 */
package app.drawer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.andexert.library.RippleView;
import com.hrm.android.market.Activity.LoginActivity;
import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.Network.NetworkChangeReceiver;
import com.hrm.android.market.R;

import app.dialog.NetworkLoadingDialog;
import app.drawer.news.NewsListFragment;
import app.ui.login.ProfileFragment;

public class MenuFragment extends Fragment
        implements NetworkChangeReceiver.NetworkListener
{
	/**
	 * Cached menu view, null until the first onCreateView and reused after that, so initViews and
	 * setupListeners run only for the first inflation.
	 */
	public View rootView;
	/**
	 * The last screen and tag sent to MainActivity.showFragment, overwritten on every menu press.
	 */
	public Fragment currentFragment;
	public String currentTag;
	public TextView loginText;
	/**
	 * Assigned in initViews and read in setupListeners to pick the label text, so initViews must
	 * run first.
	 */
	public SharedPreferences loginPrefs;
	public RippleView aboutUsButton, contactUsButton, faqButton, newsButton, profileButton, logoutButton;
	
	
	
	
	/**
	 * Only delegates to super, so no menu state is added to the bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	
	
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate and set up the root view only once
		if (rootView == null)
		{
			// Inflated with attachToRoot false so the container attaches it and the same view can
			// later be returned to another container.
			rootView = inflater.inflate(R.layout.fragment_menu, container, false);
			initViews();
			setupListeners();
		}
		
		
		return rootView;
	}
	
	
	
	
	
	/**
	 * Detaches the cached rootView from its old parent so the next onCreateView can hand it to a
	 * new container; Android refuses to add a view that still has a parent.
	 */
	@Override
	public void onDestroyView()
	{
		if (rootView.getParent() != null)
		{
			ViewGroup parent = (ViewGroup) rootView.getParent();
			parent.removeView(rootView);
		}
		
		super.onDestroyView();
	}
	
	
	
	
	/*
	 * ############################
	 * ####    REGION - INIT     ##
	 * ############################
	 */
	public final void initViews()
	{
		aboutUsButton = (RippleView) rootView.findViewById(R.id.about_us_btn);
		contactUsButton = (RippleView) rootView.findViewById(R.id.contact_us_btn);
		// Looked up but never used
		RippleView supportButton = (RippleView) rootView.findViewById(R.id.support_btn);
		faqButton = (RippleView) rootView.findViewById(R.id.faq_btn);
		newsButton = (RippleView) rootView.findViewById(R.id.news_btn);
		profileButton = (RippleView) rootView.findViewById(R.id.edit_profile_btn);
		logoutButton = (RippleView) rootView.findViewById(R.id.logout_btn);
		loginText = (TextView) rootView.findViewById(R.id.login_txt);
		
		// getContext() is non-null here because initViews runs from onCreateView while the
		// fragment is attached.
		loginPrefs = getContext().getSharedPreferences("login_shared", Context.MODE_PRIVATE);
	}
	/**
	 * End of region - init methods
	 */
	
	
	
	
	
	
	/*
	 * ############################
	 * ####   REGION - LISTENER  ##
	 * ############################
	 */
	public final void setupListeners()
	{
		// AboutUsFragment Button Listener
		aboutUsButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener()
		{
			@Override
			public void onComplete(RippleView rippleView)
			{
				// Every press creates a fresh fragment instance, so the screen opened from the
				// menu starts with no earlier state.
				currentFragment = new AboutFragment();
				currentTag = "AboutUsFragment";
				// showFragment is static and receives MainActivity.instance explicitly, so it acts
				// on whatever activity that static field holds at press time.
				MainActivity.showFragment(MainActivity.instance, currentFragment, currentTag);
			}
		});
		
		
		// ContactUsFragment Button Listener
		contactUsButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener()
		{
			@Override
			public void onComplete(RippleView rippleView)
			{
				currentFragment = new FeedbackFragment();
				currentTag = "ContactUsFragment";
				MainActivity.showFragment(MainActivity.instance, currentFragment, currentTag);
			}
		});
		
		
		// Faq Fragment Button Listener
		faqButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener()
		{
			@Override
			public void onComplete(RippleView rippleView)
			{
				currentFragment = new FaqFragment();
				currentTag = "FaqFragment";
				MainActivity.showFragment(MainActivity.instance, currentFragment, currentTag);
			}
		});
		
		
		// News Fragment Button Listener
		newsButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener()
		{
			@Override
			public void onComplete(RippleView rippleView)
			{
				currentFragment = new NewsListFragment();
				currentTag = "NewsFragment";
				MainActivity.showFragment(MainActivity.instance, currentFragment, currentTag);
			}
		});
		
		
		// Edit Profile Fragment Button Listener
		profileButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener()
		{
			@Override
			public void onComplete(RippleView rippleView)
			{
				currentFragment = new ProfileFragment();
				currentTag = "ProfileFragment";
				MainActivity.showFragment(MainActivity.instance, currentFragment, currentTag);
			}
		});
		
		
		// Set login title in menu items
		if (loginPrefs.getBoolean("login_key", false))
			loginText.setText("خروج");
		else
			loginText.setText("ورود");
		
		
		// Logout button listener
		logoutButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener()
		{
			@Override
			public void onComplete(RippleView rippleView)
			{
				// Clears the flag that chooses the login label, then opens LoginActivity and
				// finishes the host activity, so Back does not return to this menu.
				loginPrefs.edit().putBoolean("login_key", false).apply();
				Intent intentToRefresh = new Intent(getActivity(), LoginActivity.class);
				startActivity(intentToRefresh);
				getActivity().finish();
			}
		});
	}
	/**
	 * End of region - listener methods
	 */
	
	
	
	
	@Override
	public void onNetworkStateChange(boolean isInternetConnected)
	{
		// Only loss of connection triggers the dialog; reconnecting does nothing here.
		if (!isInternetConnected)
		{
			NetworkLoadingDialog.showDefault(getActivity());
		}
	}
	
	
	
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Paired with the unregister in onStop, so network callbacks reach this fragment only
		// while it is started.
		NetworkChangeReceiver.registerObserver(getActivity(), this);
	}
	
	
	
	
	
	@Override
	public void onStop()
	{
		super.onStop();
		NetworkChangeReceiver.unRegisterObserver(getActivity(), this);
	}
	
	
}
