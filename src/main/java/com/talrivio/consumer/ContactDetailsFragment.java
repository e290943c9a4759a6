/*
 * Fragment that shows a phone number and an email address, both passed to it through its arguments
 * Bundle.
 */
package com.talrivio.consumer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ContactDetailsFragment extends Fragment {
	TextView phoneView,emailView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_contact_details, container,
				false);
		phoneView = (TextView) view.findViewById(R.id.tv_phone);
		emailView = (TextView) view.findViewById(R.id.tv_email);
		
		// Arguments exist only when the fragment is built through newInstance; a fragment created
		// any other way has null arguments, and this line throws.
		String phoneNumber = getArguments().getString("phone_no");
		String mailId = getArguments().getString("mail_Id");
		
		phoneView.setText(phoneNumber);
		emailView.setText(mailId);
		
		return view;
	}

	/**
	 * The values go into the arguments Bundle so they survive the system recreating the fragment.
	 * The keys must match the ones read in onCreateView.
	 */
	public static ContactDetailsFragment newInstance(String phoneNumber, String mailId) {
		ContactDetailsFragment fragment = new ContactDetailsFragment();
		Bundle args = new Bundle();
		args.putString("phone_no", phoneNumber);
		args.putString("mail_Id", mailId);
		fragment.setArguments(args);
		return fragment;
	}
}
