/*
 * A sign-up form for a Dorehami that holds the user's name and phone, plus one name field per
 * friend. The count typed in dayCountField, from 1 to 6, decides how many friend fields appear.
 * loadUserInfo fills in the name and phone from the server. The text watcher rebuilds or clears
 * the friend rows in friendsLayout and keeps friendFields and friendCount in step with them. The
 * register button turns the current fields into a DorehamiForm through createForm and posts it
 * through ApiHelper.
 */
package com.hrm.android.market.Activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.hrm.android.market.Model.DorehamiForm;
import com.hrm.android.market.Model.Friend;
import com.hrm.android.market.Model.GetUserInfo;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.R;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AppCompatActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DorehamiActivity extends AppCompatActivity {
    public AppCompatEditText nameField, phoneField, dayCountField;
    public ExpandableLinearLayout friendsLayout;
    public AppCompatButton registerButton;
    /**
     * Number of friend rows currently shown; it is 0 when the count field is empty.
     */
    public int friendCount = 0;
    /**
     * Edit texts of the inflated friend rows, in display order; createForm reads the first
     * friendCount of them.
     */
    public List<View> friendFields = new ArrayList<>();

    public final DorehamiForm createForm() {
        List<Friend> friends = new ArrayList<>();
        // Reads friendCount entries, so friendFields must hold at least that many;
        // createFriendFields ensures this right after each valid count.
        if (friendCount > 0 && friendFields.size() > 0) {
            for (int i = 0; i < friendCount; i++) {
                String name = ((AppCompatEditText) friendFields.get(i)).getText().toString();
                // Only the name is collected for each friend, and the second value is always an
                // empty string.
                Friend friend = new Friend(name, "");
                friends.add(friend);
            }
        }
        // With no valid count, friends is empty. For example, a count of 3 gives three Friend
        // entries in field order.
        return new DorehamiForm(nameField.getText().toString(), phoneField.getText().toString(), friends);
    }

    public final void loadUserInfo() {
        ApiHelper.getUserInfoCall().enqueue(new Callback<GetUserInfo>() {
            @Override
            public void onResponse(Call<GetUserInfo> call, Response<GetUserInfo> response) {
                if (response.isSuccessful()) {
                    // Fills the fields only when the profile has a phone number; the name is the
                    // first and last name joined by a space.
                    if (response.body().getTel() != null) {
                        nameField.setText(response.body().getFirstname() + " " + response.body().getLastname());
                        // A leading 0 is put before the stored number, so a stored 123 shows as
                        // 0123.
                        phoneField.setText("0" + response.body().getTel());
                    }
                }
            }

            @Override
            public void onFailure(Call<GetUserInfo> call, Throwable t) {

            }
        });
    }

    public final void initViews() {
        RelativeLayout containerLayout = (RelativeLayout) findViewById(R.id.source_container);
        nameField = findViewById(R.id.namefield);
        phoneField = findViewById(R.id.phonefield);
        dayCountField = findViewById(R.id.dayCount);
        friendsLayout = findViewById(R.id.friends_layout);
        registerButton = findViewById(R.id.register_btn);

        dayCountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!dayCountField.getText().toString().isEmpty()) {
                    // Text that is not an int, such as a number too large for int, makes parseInt
                    // throw NumberFormatException.
                    friendCount = Integer.parseInt(dayCountField.getText().toString());
                    // Only 1 to 6 friends are allowed. A count of 0, or of 7 or more, empties the
                    // field, which fires this watcher again with empty text and so clears the
                    // friend rows.
                    if (friendCount > 0 && friendCount < 7) {
                        createFriendFields(friendCount, dayCountField);
                        friendsLayout.initLayout();
                        friendsLayout.expand();
                    } else {
                        dayCountField.setText("");
                        Toast.makeText(DorehamiActivity.this, getResources().getString(R.string.dorehami_count_num_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Keeps child 0 of friendsLayout and removes every row after it.
                    friendsLayout.removeViews(1, friendsLayout.getChildCount() - 1);
                    friendFields.clear();
                    friendCount = 0;
                    friendsLayout.collapse();
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // createForm runs at the time of the tap, so the form reflects the fields as they
                // are then. An error toast appears only on failure, and a non-successful response
                // shows nothing.
                ApiHelper.registerToDorehami(createForm()).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            Toast.makeText(DorehamiActivity.this, getResources().getString(R.string.success_register_dorehami), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Toast.makeText(DorehamiActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dorehami);
        initViews();
        loadUserInfo();
    }

    /**
     * Replaces any friend rows after child 0 with childCount new rows, then returns friendFields.
     */
    public final List<View> createFriendFields(int childCount, AppCompatEditText dayCountField) {
        if (friendsLayout.getChildCount() > 1) {
            friendsLayout.removeViews(1, friendsLayout.getChildCount() - 1);
        }
        // the old fields were removed from the layout, so forget them too
        friendFields.clear();
        for (int i = 0; i < childCount; i++) {
            // Inflated without a parent, so the layout_ attributes on the row's root are not
            // applied before addView.
            View layout = LayoutInflater.from(DorehamiActivity.this).inflate(R.layout.friend_field, null);
            AppCompatTextView tv = (AppCompatTextView) layout.findViewById(R.id.username_text);
            AppCompatEditText et = (AppCompatEditText) layout.findViewById(R.id.username_field);
            String text = tv.getText().toString();
            // Adds the 1-based index to the label's text, so a label L at i = 0 becomes "L1 :".
            tv.setText(text + (i + 1) + " :");
            friendsLayout.addView(layout);
            friendFields.add(et);
        }
        return friendFields;
    }
}
