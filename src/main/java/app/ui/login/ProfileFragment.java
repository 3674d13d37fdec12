/*
 * Builds the profile screen from fragment_user_profile, fills it from the user-info request and
 * sends edited names back. onCreateView runs initViews before setListeners, the avatar load and
 * loadUserInfo, since they all use the fields it assigns. Both requests show the progress bar
 * first and hide it in every callback, then touch the views only while the fragment still has its
 * view. The static avatar and progress bar point at the newest view and are cleared when that view
 * is destroyed.
 */
package app.ui.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.Model.GetUserInfo;
import com.hrm.android.market.Model.PostUserInfo;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.R;

import app.util.AppHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's profile: the avatar, the first and last name and the phone number. A tap on the
 * avatar opens the image picker; MainActivity takes the picked image on to CropImageActivity and,
 * after the upload (result 1005), reloads the avatar here. The save button sends the names.
 */
public class ProfileFragment extends Fragment {

    /**
     * Static so that MainActivity can reload the avatar and hide the loading after the upload and
     * the user-info request; both are null while no profile view exists.
     */
    public static CircleImageView profileRoot;
    public static ProgressBar progressBar;

    /**
     * Instance fields, unlike the two above, so they belong to this fragment's current view.
     */
    public AppCompatEditText firstNameInput, lastNameInput;
    public AppCompatTextView phoneText;
    public AppCompatButton saveButton;
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        initViews();
        setListeners();
        // Needs profileRoot, so it must follow initViews.
        AppHelper.loadAvatar(profileRoot);
        loadUserInfo();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so nothing outside reaches views of a destroyed layout; static fields would
        // otherwise also keep that layout reachable.
        profileRoot = null;
        progressBar = null;
    }

    public final void initViews() {
        // Each new view replaces the static references held for an earlier one.
        profileRoot = rootView.findViewById(R.id.profile_avatar);
        progressBar = rootView.findViewById(R.id.progress_bar);
        firstNameInput = rootView.findViewById(R.id.first_name_edittext);
        lastNameInput = rootView.findViewById(R.id.last_name_edittext);
        phoneText = rootView.findViewById(R.id.profile_phone_text);
        saveButton = rootView.findViewById(R.id.profile_save_btn);
    }

    public final void setListeners() {
        profileRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstName = firstNameInput.getText().toString().trim();
                String lastName = lastNameInput.getText().toString().trim();
                // Both names are trimmed and required; text of spaces only counts as empty and
                // shows the toast instead of sending a request.
                if (firstName.isEmpty() || lastName.isEmpty()) {
                    Toast.makeText(getContext(), R.string.err_name_family, Toast.LENGTH_SHORT).show();
                } else {
                    saveUserInfo(firstName, lastName);
                }
            }
        });
    }

    /**
     * Started on the activity, with request code 9000 as MainActivity's own picker, so the result
     * reaches MainActivity.onActivityResult, which opens the cropper.
     */
    public final void pickImage() {
        Intent intent;
        // ACTION_OPEN_DOCUMENT exists from API 19; older devices use ACTION_GET_CONTENT.
        if (Build.VERSION.SDK_INT >= 19) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        }
        intent.setType("image/*");
        // The read grant lets the app read the picked content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // CATEGORY_OPENABLE limits the picker to items that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        requireActivity().startActivityForResult(intent, 9000);
    }

    public final void loadUserInfo() {
        // Shown before the request; both callbacks hide it again.
        progressBar.setVisibility(View.VISIBLE);
        ApiHelper.getUserInfoCall().enqueue(new Callback<GetUserInfo>() {
            @Override
            public void onResponse(Call<GetUserInfo> call, Response<GetUserInfo> response) {
                AppHelper.hideLoading(progressBar, null);
                // The view may be gone by the time the answer comes.
                if (getView() == null) {
                    return;
                }
                // A failed status or an empty body leaves the fields as they were, and each field
                // is set only when the server sent it.
                if (response.isSuccessful() && response.body() != null) {
                    GetUserInfo userInfo = response.body();
                    if (userInfo.getFirstname() != null) {
                        firstNameInput.setText(userInfo.getFirstname());
                    }
                    if (userInfo.getLastname() != null) {
                        lastNameInput.setText(userInfo.getLastname());
                    }
                    // The server keeps the number without its leading 0.
                    if (userInfo.getTel() != null) {
                        // For example, a tel of ten digits starting with 9 is shown as eleven
                        // digits with 0 in front.
                        phoneText.setText("0" + userInfo.getTel());
                    }
                }
            }

            @Override
            public void onFailure(Call<GetUserInfo> call, Throwable t) {
                AppHelper.hideLoading(progressBar, null);
            }
        });
    }

    public final void saveUserInfo(String firstName, String lastName) {
        PostUserInfo.Request request = new PostUserInfo.Request();
        request.setFirstname(firstName);
        request.setLastname(lastName);
        progressBar.setVisibility(View.VISIBLE);
        // Disabled so a second tap cannot send another request while this one runs; every callback
        // that still has a view enables it again.
        saveButton.setEnabled(false);
        ApiHelper.postUserInfoCall(request).enqueue(new Callback<PostUserInfo.Response>() {
            @Override
            public void onResponse(Call<PostUserInfo.Response> call, Response<PostUserInfo.Response> response) {
                AppHelper.hideLoading(progressBar, null);
                // When the view is gone the answer is dropped; its button went with it.
                if (getView() == null) {
                    return;
                }
                saveButton.setEnabled(true);
                if (response.isSuccessful()) {
                    Toast.makeText(getContext(), R.string.data_register_successfull, Toast.LENGTH_SHORT).show();
                    // The toolbar shows the name, so it is read again from the server.
                    MainActivity.loadUserInfo("full_name");
                } else {
                    // A non-2xx answer is treated as a failure, just as no answer is.
                    Toast.makeText(getContext(), R.string.error_occurred, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<PostUserInfo.Response> call, Throwable t) {
                AppHelper.hideLoading(progressBar, null);
                if (getView() == null) {
                    return;
                }
                saveButton.setEnabled(true);
                Toast.makeText(getContext(), R.string.error_occurred, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
