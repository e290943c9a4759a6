/*
 * Shows a screen saying that the user's details already match an existing account, and sends the
 * user onward through the hosting LinkingActivity. onCreate reads three boolean flags from the
 * fragment arguments. onCreateView then inflates the layout, points all three buttons at this
 * fragment's onClick, and fills the e-mail label from the TFSCustomerApp preferences. When the
 * e-mail flag is set, the label turns red and gets an error icon.
 */
package com.talrivio.consumer.olalinking;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivio.consumer.R;

public class AccountExistsFragment extends Fragment implements OnClickListener {

    private TextView emailText;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private boolean isUserExists;
    private boolean isEmailExists;
    private boolean isMobileExists;
    private TextView createAccountButton;
    private ImageView menuButton;
    private Button loginButton;

    public AccountExistsFragment() {
        // Required empty public constructor
    }

    /**
     * Attaches the bundle as the fragment's arguments, so onCreate can read is_user_exists,
     * is_email_exists and is_mobile_exists from it, including after the framework recreates the
     * fragment.
     */
    public static AccountExistsFragment newInstance(Bundle arguments) {
        AccountExistsFragment fragment = new AccountExistsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        Bundle arguments = getArguments();
        // With no arguments all three flags keep their default of false, so the e-mail label keeps
        // its normal style.
        if (arguments != null) {
            isUserExists = arguments.getBoolean("is_user_exists", false);
            isEmailExists = arguments.getBoolean("is_email_exists", false);
            isMobileExists = arguments.getBoolean("is_mobile_exists", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_accountexists, container,
                false);
        emailText = (TextView) v.findViewById(R.id.email_tv);
        createAccountButton = (TextView) v.findViewById(R.id.create_new_acc_button);
        createAccountButton.setOnClickListener(this);
        menuButton = (ImageView) v.findViewById(R.id.verify_menu_button);
        menuButton.setOnClickListener(this);
        loginButton = (Button) v.findViewById(R.id.singin_ola_btn);
        loginButton.setOnClickListener(this);
        // Must run after emailText is bound, because loadAccountInfo writes into it.
        loadAccountInfo();
        return v;
    }

    private void loadAccountInfo() {
        prefs = getActivity().getSharedPreferences("TFSCustomerApp",
                getActivity().MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Shows an empty label when no customer_email has been saved.
        emailText.setText(prefs.getString("customer_email", ""));
        if (isEmailExists) {
            emailText.setTextColor(getResources().getColor((R.color.ola_red_dark)));
            emailText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_email, 0, R.drawable.ic_error, 0);
        }
    }

    @Override
    public void onClick(View view) {
        // The casts require the fragment to be attached to a LinkingActivity; any other host fails
        // with a ClassCastException.
        switch (view.getId()) {
        case R.id.singin_ola_btn:
            ((LinkingActivity) getActivity()).showOlaAccountFragment();
            break;
        case R.id.create_new_acc_button:
            ((LinkingActivity) getActivity()).showAccountFragment();
            break;
        case R.id.verify_menu_button:
            // The menu button works as a back button.
            getActivity().onBackPressed();
            break;
        }

    }

}
