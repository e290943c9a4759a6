/*
 * Builds the opening screen of the linking flow. It inflates the layout, sets the title and shows
 * the customer number stored under "customer_number" in the "TFSCustomerApp" preferences. It
 * attaches a continue listener that forwards to the hosting LinkingActivity and a back listener
 * that calls the activity's onBackPressed. onCreateView looks up each view before calling
 * initViews, which depends on those fields already being set.
 */
package com.talrivio.consumer.olalinking;

import android.app.Fragment;
import android.app.ProgressDialog;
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

public class LinkingFragment extends Fragment {

    private ImageView backButton;
    private TextView phoneText;
    private TextView titleText;
    private Button continueButton;
    private ProgressDialog progressDialog;


    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;


    /**
     * Attaches the given bundle as the new instance's arguments; this fragment does not read them
     * itself.
     */
    public static LinkingFragment newInstance(Bundle paramBundle)
    {

        LinkingFragment localOLASSOFragment = new LinkingFragment();
        localOLASSOFragment.setArguments(paramBundle);
        return localOLASSOFragment;
    }



    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View linkingView = inflater.inflate(R.layout.fragment_linking, container, false);

        continueButton = (Button) linkingView.findViewById(R.id.continue_btn);

        titleText = (TextView) linkingView.findViewById(R.id.action_bar_view);
        titleText.setText(R.string.linking_ola_account);

        backButton = (ImageView) linkingView.findViewById(R.id.verify_menu_button);

        phoneText = (TextView) linkingView.findViewById(R.id.phone_tv);
        // Must run after the findViewById calls above, because initViews dereferences phoneText,
        // continueButton and backButton.
        initViews();


        return linkingView;

    }

    private void initViews(){


        prefs = getActivity().getSharedPreferences("TFSCustomerApp", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // If no number has been saved, the field shows an empty string.
        phoneText.setText(prefs.getString("customer_number", ""));

        progressDialog = new ProgressDialog(getActivity(), R.style.TransparentProgressDialog);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_background));
        // Once shown, the dialog cannot be dismissed by back or outside taps; only a dismiss call
        // closes it.
        progressDialog.setCancelable(false);



        continueButton.setOnClickListener(new LinkingContinueListener(this));
        backButton.setOnClickListener(new LinkingBackListener(this));
    }


}
