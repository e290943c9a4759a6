/*
 * Shows the screen confirming a linked account. Each time its view is created, it records
 * "IS_OLA_LINKED" as true in the "TFSCustomerApp" preferences and then wires its back and done
 * controls. Both controls finish the hosting activity through listener classes that hold this
 * fragment so they can reach its activity.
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

import com.talrivio.consumer.R;

public class LinkedSuccessFragment extends Fragment {

    private ImageView backButton;
    private Button doneButton;


    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Attaches the given bundle as the new instance's arguments; nothing in this class reads them.
     */
    public static LinkedSuccessFragment newInstance(Bundle paramBundle)
    {

        LinkedSuccessFragment localLinkedSuccessFragment = new LinkedSuccessFragment();
        localLinkedSuccessFragment.setArguments(paramBundle);
        return localLinkedSuccessFragment;
    }



    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {



        View linkingView = inflater.inflate(R.layout.fragment_linkedsuccess,container, false);

        doneButton = (Button) linkingView.findViewById(R.id.done_btn);

        backButton = (ImageView) linkingView.findViewById(R.id.verify_menu_button);


        prefs = getActivity().getSharedPreferences("TFSCustomerApp", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the flag is saved before the view is returned, and it
        // is written again whenever the view is recreated.
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("IS_OLA_LINKED", true);
        prefsEditor.commit();


        backButton.setOnClickListener(new LinkedSuccessBackListener(this));
        doneButton.setOnClickListener(new LinkedSuccessDoneListener(this));


        return linkingView;

    }
}
