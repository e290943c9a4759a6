/*
 * Payment details screen that fills an amount field and an offer-code banner from the launching
 * intent's extras, shows the card type, and hands the pay button to CardDetailsClickListener.
 * startVerification opens a progress dialog with a verification message, passing this activity as
 * its cancel listener. onCancel does nothing, so cancelling only closes the dialog. Prompt text
 * comes from the TFSCustomerApp shared preferences, with built-in defaults.
 */
package com.talrivio.consumer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivio.utils.ProgressHud;

public class CardDetailsActivity extends Activity implements DialogInterface.OnCancelListener {
	Button payButton;
 	TextView cardTypeView, offerView;
 	/**
 	 * Static, so a single value is shared by every instance in the process; nothing in this class
 	 * changes it.
 	 */
 	public static boolean paymentInProgress = false;
 	Dialog progressDialog;
 	RelativeLayout walletLayout;
 	EditText amountEdit;
 	
 	String amount, offerCode;
 	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_details);
		
		cardTypeView = (TextView) findViewById(R.id.tv_card_type);
		offerView = (TextView) findViewById(R.id.tv_applycode);
		amountEdit = (EditText) findViewById(R.id.amount_edit);
		walletLayout = (RelativeLayout) findViewById(R.id.rl_walletcode);
		payButton = (Button) findViewById(R.id.btn_makepayment);
		
		prefs = this.getSharedPreferences("TFSCustomerApp", Context.MODE_PRIVATE);

		Bundle bundle = getIntent().getExtras();
		// Requires the intent to carry extras; launching this screen without any throws a
		// NullPointerException here.
		amount = getIntent().getExtras().getString("amount");
		offerCode = bundle.getString("offerCode");
		
		// A missing or empty amount leaves the field as the layout set it.
		if(amount != null && amount.length() > 0) {
			amountEdit.setText(amount);
 		}
		// The banner stays in its layout state unless a code is given. For example, offer code
		// "SAVE10" shows "Added SAVE10 on your Recharge".
		if(offerCode != null && offerCode.length() > 0) {
			walletLayout.setVisibility(View.VISIBLE);
			String text = "Added " + offerCode + " on your Recharge";
			offerView.setText(text);
		}
		String cardType = getIntent().getStringExtra("card_type");
 		// A missing card_type extra gives null, which clears the label.
 		cardTypeView.setText(cardType);
 		payButton.setOnClickListener(new CardDetailsClickListener(this));
 	}
	
	@Override
	protected void onResume() {
		super.onResume();
		com.evtelin.inapp.InAppTracker.trackInAppViewName(this, getLocalClassName(), null, null, null);
	}
	
	final void startVerification() {
		progressDialog = ProgressHud.createProgressDialog(CardDetailsActivity.this, "",
				true, false,
				CardDetailsActivity.this);
		// The lookup key equals the default text. A value stored under that key replaces the
		// message; otherwise the key text itself is shown.
		ProgressHud.setMessage(prefs.getString("Please wait while PG verifies your credentials", "Please wait while PG verifies your credentials"));
 	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
	}

}
