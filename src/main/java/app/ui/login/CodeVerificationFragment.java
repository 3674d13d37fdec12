/*
 * Screen where the user enters the code sent to their phone, either typed or read from an incoming
 * SMS, and it is checked with the server. On creation it inflates the layout, binds the views and
 * listeners, starts a countdown, and sets up the SMS listener, which onStart and onStop then turn
 * on and off. When the countdown ends, the timer views are hidden and a resend area is shown;
 * tapping it restarts the timer and asks for a new code for the stored phone number. A successful
 * check saves the login flag, user id and token, then opens the main activity.
 */
package app.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.hrm.android.market.Activity.LoginActivity;
import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Model.Login.GetVerificationCode;
import com.hrm.android.market.Model.Login.VerifyActivationCode;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.Network.CheckConnection;
import com.hrm.android.market.R;

import java.util.concurrent.TimeUnit;

import app.util.AppHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CodeVerificationFragment extends Fragment {
	
	/**
	 * View references, all filled by bindViews from mRootView, so they are only usable after
	 * onCreateView has inflated the layout.
	 */
	public AppCompatEditText mCodeInput;
	public Button mSendButton, mChangeNumberButton;
	public AppCompatTextView mTimerText;
	public LottieAnimationView mTimerAnimation;
	public RelativeLayout mResendLayout;
	public View mRootView;
	public ProgressBar mProgressBar;
	
	/**
	 * Countdown length in milliseconds before the resend option appears; static, so it is shared
	 * by every instance.
	 */
	public static int mCountdownMillis = 60000;
	public CountDownTimer mCountDownTimer;
	public SharedPreferences mPreferences;
	/**
	 * Created in onCreateView and started or stopped in step with the fragment's onStart and
	 * onStop.
	 */
	public com.stfalcon.smsverifycatcher.SmsVerifyCatcher mSmsListener;
	
	public static String tag = CodeVerificationFragment.class.getSimpleName();
	
	@Override
	public View onCreateView( LayoutInflater inflater , ViewGroup container ,
							  Bundle savedInstanceState )
	{
		mRootView = inflater.inflate( R.layout.fragment_code_verification , container , false );
		bindViews();
		bindListeners();
		startCountdown();
		
		// fills in and submits the code from an incoming verification SMS
		mSmsListener = new com.stfalcon.smsverifycatcher.SmsVerifyCatcher(getActivity(), new com.stfalcon.smsverifycatcher.OnSmsCatchListener<String>() {
			@Override
			public void onSmsCatch(String s) {
				// Only messages containing this fixed marker text are treated as verification SMS;
				// other messages are ignored.
				if ( s.contains( "اول مارکت" ) )
				{
					// Removes every non-digit run, so all digits in the message are joined: "code
					// 12 34" becomes "1234".
					String code = s.replaceAll( "\\D+" , "" );
					mCodeInput.setText(code);
					verifyCode( code );
				}
			}
		});
		
		return mRootView;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Stops the countdown so onTick and onFinish do not touch views after they are destroyed.
		mCountDownTimer.cancel();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		mSmsListener.onStart();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		mSmsListener.onStop();
	}
	
	/**
	 * initialize countdown , method called on
	 * {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
	 */
	public void startCountdown()
	{
		// Ticks once per second; the same timer object is restarted by the resend listener and
		// cancelled on success, on number change and on view destruction.
		mCountDownTimer = new CountDownTimer( mCountdownMillis , 1000 )
		{
			public void onTick( long millisUntilFinished )
			{
				// Shows minutes and seconds within the hour as mm:ss; for 60000 ms, minutes = 1 -
				// 0 = 1 and seconds = 60 - 60 = 0, giving "01:00"; for 45500 ms it gives "00:45".
				mTimerText.setText( "" + String.format( "%02d:%02d" ,
						TimeUnit.MILLISECONDS.toMinutes( millisUntilFinished ) - TimeUnit.HOURS.toMinutes(
								TimeUnit.MILLISECONDS.toHours( millisUntilFinished ) ) ,
						TimeUnit.MILLISECONDS.toSeconds( millisUntilFinished ) - TimeUnit.MINUTES.toSeconds(
								TimeUnit.MILLISECONDS.toMinutes( millisUntilFinished ) ) ) );
			}
			
			public void onFinish()
			{
				if ( mCountDownTimer != null)
				{
					mCountDownTimer.cancel();
					mTimerText.setVisibility( View.GONE );
					mTimerAnimation.setVisibility( View.GONE );
					// When the countdown runs out, the timer views are swapped for the resend area
					// so the user can ask for a new code.
					mResendLayout.setVisibility( View.VISIBLE );
				}
			}
		}.start();
	}
	
	public final void bindViews()
	{
		mCodeInput = mRootView.findViewById( R.id.code_text_input );
		mSendButton = mRootView.findViewById( R.id.send_btn );
		mChangeNumberButton = mRootView.findViewById( R.id.change_number_btn );
		mTimerAnimation = mRootView.findViewById( R.id.timer_animator );
		mTimerText = mRootView.findViewById( R.id.timer_text );
		mResendLayout = mRootView.findViewById( R.id.resend_layout );
		mProgressBar = mRootView.findViewById( R.id.progress_bar );
		// startTimerAnimation needs mTimerAnimation, so the views must be found before it is
		// called.
		mCodeInput.requestFocus();
		startTimerAnimation();
		
		// The "login_key" flag that verifyCode writes on success is stored in this preference
		// file.
		mPreferences = getContext().getSharedPreferences("login_shared", Context.MODE_PRIVATE);
	}
	
	public final void bindListeners()
	{
		mSendButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// An empty field shows an error on the input instead of sending a request.
				if ( mCodeInput.getText().toString().equals( "" ) )
				{
					mCodeInput.setError( AvvalMarket.currentActivity.getResources().getString( R.string.insert_code_error_message ) );
				}
				else
				{
					verifyCode( mCodeInput.getText().toString() );
				}
			}
		} );
		
		mResendLayout.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Resetting clears the old code and restores the timer views; start() runs the
				// countdown again from the full mCountdownMillis.
				mCodeInput.setText( "" );
				mResendLayout.setVisibility( View.GONE );
				mTimerText.setVisibility( View.VISIBLE );
				mTimerAnimation.setVisibility( View.VISIBLE );
				mCountDownTimer.start();
				startTimerAnimation();
				resendCode();
			}
		} );
		
		mChangeNumberButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				mCountDownTimer.cancel();
				// Cancels the countdown before swapping back to phone entry, so onFinish cannot
				// touch this fragment's views after it is replaced.
				AppHelper.replaceFragment( new PhoneLoginFragment() , PhoneLoginFragment.tag , true , true );
			}
		} );
	}
	
	/**
	 * Sends a new code request for the phone number saved by the phone entry screen, and shows the
	 * progress bar while the call runs.
	 */
	public final void resendCode()
	{
		if ( CheckConnection.checkInternetConnection() )
		{
			mProgressBar.setVisibility( View.VISIBLE );
			ApiHelper.loginCall( AvvalMarket.appManager.getPhoneNumber()).enqueue( new Callback<GetVerificationCode.Response>()
			{
				@Override
				public void onResponse( Call<GetVerificationCode.Response> call , Response<GetVerificationCode.Response> response )
				{
					if ( mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE )
					{
						mProgressBar.setVisibility( View.INVISIBLE );
					}
					// The isAdded check stops a late reply from using getContext after the
					// fragment has left its activity; a server-side failure is shown as a toast if
					// it has a message.
					if ( response.isSuccessful() && isAdded() )
					{
						if ( !response.body().getSuccess() )
						{
							if ( response.body().getMessage() != null )
							{
								Toast.makeText( getContext() , response.body().getMessage() ,
										Toast.LENGTH_SHORT ).show();
							}
						}
					}
				}
				
				@Override
				public void onFailure( Call<GetVerificationCode.Response> call , Throwable t )
				{
					// A network failure only hides the progress bar and gives the user no message.
					if ( mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE )
					{
						mProgressBar.setVisibility( View.INVISIBLE );
					}
				}
			} );
		}
		else {
			Toast.makeText(getContext(), "خطا در اتصال به اینترنت!", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	public final void startTimerAnimation()
	{
		// Loads the looping timer animation from the asset "timer.json" at 0.6 times normal speed;
		// this runs both at bind time and on each resend.
		mTimerAnimation.setAnimation( "timer.json" );
		mTimerAnimation.loop( true );
		mTimerAnimation.setSpeed( 0.6f );
		mTimerAnimation.playAnimation();
	}
	
	/**
	 * Sends the code to the server, whether it came from the button or from the SMS listener;
	 * nothing is sent without a connection.
	 */
	public final void verifyCode(String code) {
		if (CheckConnection.checkInternetConnection()) {
			mProgressBar.setVisibility(View.VISIBLE);
			ApiHelper.verifyActivationCodeCall(code).enqueue(new Callback<VerifyActivationCode.Response>() {
				@Override
				public void onResponse(Call<VerifyActivationCode.Response> call, Response<VerifyActivationCode.Response> response) {
					if ( mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE )
					{
						mProgressBar.setVisibility( View.INVISIBLE );
					}
					if (response.isSuccessful() && isAdded())
					{
						if (response.body().getSuccess())
						{
							// On success the countdown is stopped first so it cannot show the
							// resend area while the activity is closing.
							mCountDownTimer.cancel();
							mPreferences.edit().putBoolean( "login_key" , true ).apply();
							// The user id and token are stored only when present, so a null in the
							// reply leaves the earlier values in place.
							if (response.body().getData().getUser().getId() != null) {
								AvvalMarket.appManager.setUserId(response.body().getData().getUser().getId() + "");
							}
							if (response.body().getData().getToken() != null) {
								AvvalMarket.appManager.setToken(response.body().getData().getToken());
							}
							
							Intent intent = new Intent( AvvalMarket.currentActivity , MainActivity.class );
							
							// The host activity must be a LoginActivity; its saved extras carry a
							// notification target that is passed on to the main activity.
							Bundle savedState = ((LoginActivity)getActivity()).savedExtras;
							
							if (savedState != null && savedState.getBoolean("hasNotif")) {
								intent.putExtra("hasNotif" , true);
								intent.putExtra("packageId" , savedState.getString("packageId"));
								intent.putExtra("packageId" , savedState.getString("packageId"));
							}
							startActivity( intent );
							// The login activity is finished so that going back from the main
							// screen does not return to login.
							AvvalMarket.currentActivity.finish();
							AvvalMarket.currentActivity.overridePendingTransition( R.anim.slide_in_right , R.anim.slide_out_left );
						}
						else {
							// A rejected code clears the field so the user can type a new one.
							mCodeInput.setText( "" );
							if (response.body().getMessage() != null)
								Toast.makeText( getContext() , response.body().getMessage() , Toast.LENGTH_SHORT ).show();
						}
					}
				}
				
				@Override
				public void onFailure(Call<VerifyActivationCode.Response> call, Throwable t) {
					if ( mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE )
					{
						mProgressBar.setVisibility( View.INVISIBLE );
					}
				}
			});
		} else Toast.makeText(getContext(), "خطا در اتصال به اینترنت!", Toast.LENGTH_SHORT).show();
	}
	
}
