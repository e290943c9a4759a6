/*
 * Shows a searchable list of banks for net banking. onCreate wires up the views and listeners and
 * starts BanksListTask with the txn_id extra. handleBankResponse turns a bank-list JSON reply into
 * AbstractBankDetails items and installs an animated adapter over them. Typing in the search box
 * filters that adapter, and list clicks and editor actions go to BankSelectListener and
 * NetBankingEditorActionListener.
 */
package com.talrivio.consumer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.talrivio.consumer.model.AbstractBankDetails;
import com.talrivio.remote.BanksListTask;
import com.talrivio.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetBankingActivity extends Activity implements DialogInterface.OnCancelListener,
		TextWatcher {
	public static boolean isActive = false;
	String txnId;
	/**
	 * Holds the latest search box text.
	 */
	String searchText;
	BanksListTask bankListLoader;
	ListView bankListView;
	ArrayAdapter<AbstractBankDetails> bankAdapter = null;
	ArrayList<AbstractBankDetails> banks = null;
	ArrayList<String> bankNames = null;
	SharedPreferences preferences;
	boolean isLoading = false;
	EditText bankNameInput;
	Dialog dialog;
	InputMethodManager inputMethodManager;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_netbanking);
		preferences = getSharedPreferences("TFSCustomerApp", Context.MODE_PRIVATE);
		inputMethodManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		bankListView = (ListView) findViewById(R.id.lv_banks);
		bankNameInput = (EditText) findViewById(R.id.edit_bankname);
		Intent intent = getIntent();
		txnId = intent.getStringExtra("txn_id");
		bankListView.setTextFilterEnabled(true);
		bankNameInput.addTextChangedListener(this);
		bankNameInput.setOnEditorActionListener(new NetBankingEditorActionListener(this));
		bankListLoader = new BanksListTask(this,new NetBankingLoadTask(this));
		// The loader is given the transaction id from the launching intent.
		bankListLoader.execute(txnId);
		bankListView.setOnItemClickListener(new BankSelectListener(this));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports this activity's local class name to the in-app tracker as the view name on each
		// resume.
		com.evtelin.inapp.InAppTracker.trackInAppViewName(this, this.getLocalClassName(), null,
				null, null);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		searchText = s.toString();
		// No adapter exists until the bank list loads, so a query typed earlier is stored but not
		// applied.
		if (bankAdapter != null) {
			// ArrayAdapter's filter matches each item's toString() by prefix, so the search runs
			// on AbstractBankDetails' text.
			bankAdapter.getFilter().filter(searchText);
		}

	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	/**
	 * Expects an object with a status string, compared case-insensitively against "success", and a
	 * response_data array of bank objects.
	 */
	final void handleBankResponse(String jsonString) {
		try {
			JSONArray array;
			JSONObject bankObj = null;
			if (jsonString != null) {
				bankObj = new JSONObject(jsonString);
				String status = bankObj.getString("status");
				if (status.equalsIgnoreCase("success")) {
					array = bankObj.getJSONArray("response_data");
					// A successful reply replaces the whole list built by any earlier call.
					banks = new ArrayList<AbstractBankDetails>();

					for (int i = 0; i < array.length(); i++) {
						JSONObject json_data = array.getJSONObject(i);
						// Entries with a missing or null name, bank_id or bank_code are skipped,
						// and bank_id is checked but not stored; e.g. three entries where one has
						// a null bank_code give two banks.
						if (!json_data.isNull("name")
								&& !json_data.isNull("bank_id")
								&& !json_data.isNull("bank_code")) {
							AbstractBankDetails bank = new AbstractBankDetails();
							bank.setName(json_data.getString("name"));
							bank.setBank_code(json_data.getString("bank_code"));
							banks.add(bank);
						}
					}

				} else {
					// On a non-success status banks keeps its earlier value, so a list from a
					// previous call can still be rebuilt below.
					AppUtils.showDialogWithTitle(this,
							"Something went wrong...Please try again!",
							"TaxiForSure");
				}
			} else {
				AppUtils.showDialogWithTitle(this,
						"Something went wrong...Please try again!",
						"TaxiForSure");
			}

			// An empty or null list leaves the list view's current adapter in place.
			if (banks != null && banks.size() > 0) {
				bankAdapter = new ArrayAdapter<AbstractBankDetails>(this,
						android.R.layout.simple_list_item_1,
						android.R.id.text1, banks);
				// The bank adapter is wrapped in an animating adapter, which is given its list
				// view before being set on it.
				com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter swingBottomInAnimationAdapter = new com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter(
						bankAdapter);
				swingBottomInAnimationAdapter.setAbsListView(bankListView);
				bankListView.setAdapter(swingBottomInAnimationAdapter);
			}
		} catch (Exception ex) {
			// Malformed JSON or a missing status or response_data lands here; the trace is printed
			// and no dialog appears.
			ex.printStackTrace();
		}
	}

	public void finishActivity(View view) {
		// Hides the keyboard from the search box before closing; no result is set here.
		inputMethodManager.hideSoftInputFromWindow(
				bankNameInput.getWindowToken(), 0);
		finish();
	}
}
