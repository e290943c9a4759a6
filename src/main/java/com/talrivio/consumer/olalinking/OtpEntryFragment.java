/*
 * Shows the code-entry step. It inflates the same layout as the linking screen, sets a title on
 * the ola_link_otp_tv view and fills in the stored customer number. It also attaches listeners
 * that move forward to the account fragment or go back. The views are looked up in onCreateView
 * before initViews runs, because initViews reads the preferences and wires the back control using
 * those fields.
 */
package com.talrivio.consumer.olalinking;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivio.consumer.R;

public class OtpEntryFragment extends Fragment {

    private ImageView backButton;
    private TextView phoneText;
    private TextView titleText;
    private Button continueButton;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;


    public static OtpEntryFragment newInstance(Bundle paramBundle)
    {
        OtpEntryFragment localOLASSOFragment = new OtpEntryFragment();
        localOLASSOFragment.setArguments(paramBundle);
        return localOLASSOFragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Because fragment_linking is reused, it has to contain ola_link_otp_tv as well as
        // phone_tv, verify_menu_button and continue_btn; a missing id gives null and the calls
        // below throw.
        View linkingView = inflater.inflate(R.layout.fragment_linking, container, false);


        titleText = (TextView) linkingView.findViewById(R.id.ola_link_otp_tv);
        titleText.setText(R.string.create_ola__details);
        phoneText = (TextView) linkingView.findViewById(R.id.phone_tv);
        backButton = (ImageView) linkingView.findViewById(R.id.verify_menu_button);
        continueButton = (Button) linkingView.findViewById(R.id.continue_btn);
        continueButton.setOnClickListener(new OtpEntryContinueListener(this));



        initViews();

        return linkingView;

    }

    private void initViews() {

        prefs = getActivity().getSharedPreferences("TFSCustomerApp", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // If "customer_number" has never been saved, the field is left as an empty string.
        phoneText.setText(prefs.getString("customer_number", ""));


        backButton.setOnClickListener(new OtpEntryBackListener(this));

    }
}
