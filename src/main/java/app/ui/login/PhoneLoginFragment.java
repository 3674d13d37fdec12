/*
 * First login step, where the user enters a mobile number and asks for a verification code. The
 * send button checks that the input is not empty and that the number is valid. On Android M and
 * later it also makes sure RECEIVE_SMS and READ_SMS are granted; if not, it asks for them and
 * sends the request after the permission result. A successful reply stores the phone number and
 * switches to the code entry screen.
 */
package app.ui.login;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.google.android.material.snackbar.Snackbar;
import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Model.Login.GetVerificationCode;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.Network.CheckConnection;
import com.hrm.android.market.R;

import app.util.AppHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhoneLoginFragment extends Fragment {

	public AppCompatEditText mPhoneInput;
	public Button mSendButton;
	public View mRootView;
	public ProgressBar mProgressBar;
	
	public static String tag = PhoneLoginFragment.class.getSimpleName();
	
	@Override
	public View onCreateView( LayoutInflater inflater , ViewGroup container ,
							  Bundle savedInstanceState )
	{
		mRootView = inflater.inflate( R.layout.fragment_phone_login , container , false );
		bindViews();
		bindListeners();
		return mRootView;
	}
	
	@Override
	public void onRequestPermissionsResult( int requestCode , String[] permissions ,
											int[] grantResults )
	{
		super.onRequestPermissionsResult( requestCode , permissions , grantResults );
		// Request code 2 matches the value passed to requestPermissions in the send button
		// listener.
		switch ( requestCode )
		{
			case 2:
				
				//if there is a permission
				if ( grantResults.length > 0 && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED )
				{
					//send request
					requestVerificationCode(mPhoneInput.getText().toString());
				}
				break;
			default:
				super.onRequestPermissionsResult( requestCode , permissions , grantResults );
		}
	}
	
	public final void bindViews() {
		mPhoneInput = mRootView.findViewById(R.id.login_text_input);
		mSendButton = mRootView.findViewById(R.id.send_btn);
		mProgressBar = mRootView.findViewById(R.id.progress_bar);
		mPhoneInput.requestFocus();
	}
	
	public final void bindListeners() {
		
		mSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( mPhoneInput.getText().toString().equals( "" ) )
				{
					mPhoneInput.setError( getResources().getString( R.string.insert_mobile_number_error_message ) );
				}
				else if ( !AppHelper.isValidMobileNumber( mPhoneInput.getText().toString() ) )
				{
					mPhoneInput.setError( getResources().getString( R.string.invalid_mobile_number_error_message ) );
				}
				else if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.M )
				{
					requestVerificationCode( mPhoneInput.getText().toString() );
				}
				else
				{
					int hasWriteRcvSMSPermission = getContext().checkCallingOrSelfPermission( Manifest.permission.RECEIVE_SMS );
					int hasReadSMSPermission = getContext().checkCallingOrSelfPermission( Manifest.permission.READ_SMS );
					if ( hasWriteRcvSMSPermission != PackageManager.PERMISSION_GRANTED
							|| hasReadSMSPermission != PackageManager.PERMISSION_GRANTED )
					{
						// The code request is put off until onRequestPermissionsResult is called
						// with code 2.
						requestPermissions( new String[] {Manifest.permission.RECEIVE_SMS , Manifest.permission.READ_SMS} ,
								2 );
					}
					else
					{
						requestVerificationCode( mPhoneInput.getText().toString() );
					}
				}
			}
		});
	}
	
	/**
	 * Asks the server to send a code to the given number; with no connection a snackbar is shown
	 * and nothing is sent.
	 */
	public final void requestVerificationCode(String phone) {
		if (CheckConnection.checkInternetConnection()) {
			mProgressBar.setVisibility(View.VISIBLE);
			ApiHelper.loginCall(phone).enqueue(new Callback<GetVerificationCode.Response>() {
				@Override
				public void onResponse(Call<GetVerificationCode.Response> call, Response<GetVerificationCode.Response> response) {
					
					AppHelper.hideLoading(mProgressBar, null);
					
					// isAdded guards against a reply that arrives after the fragment has been
					// removed; a null body is treated as neither success nor message.
					if (response.isSuccessful() && isAdded()) {
						if (response.body() != null && response.body().getSuccess()) {
							// The number is saved before switching screens because the code screen
							// reads it back when resending.
							AvvalMarket.appManager.setPhoneNumber(mPhoneInput.getText().toString());
							AppHelper.replaceFragment(new CodeVerificationFragment(), CodeVerificationFragment.tag, true, true);
						} else if (response.body() != null && response.body().getMessage() != null){
							Snackbar.make(mRootView, response.body().getMessage(), Snackbar.LENGTH_LONG).show();
						}
					}
					
				}
				
				@Override
				public void onFailure(Call<GetVerificationCode.Response> call, Throwable t) {
					AppHelper.hideLoading(mProgressBar, null);
					// The snackbar needs an attached fragment, but the failed-login event is
					// logged to Answers either way.
					if (isAdded()) {
						Snackbar.make(mRootView, getResources().getString(R.string.retry_later), Snackbar.LENGTH_LONG).show();
					}
					Answers.getInstance().logLogin(new LoginEvent()
							.putSuccess(false));
				}
			});
		} else Snackbar.make(mRootView, getResources().getString( R.string.no_internet_connection_error_message ), Snackbar.LENGTH_LONG)
				.show();
	}
	
}
