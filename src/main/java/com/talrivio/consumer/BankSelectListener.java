/*
 * Handles a tap on a bank in the net-banking list. It puts the bank's name in the input field,
 * returns the name and code as an OK result under "selected_bank" and "selected_bank_code", and
 * closes the activity.
 */
package com.talrivio.consumer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.talrivio.consumer.model.AbstractBankDetails;

class BankSelectListener implements AdapterView.OnItemClickListener {
    final NetBankingActivity activity;

    BankSelectListener(NetBankingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> list, View parentLayout, int position, long id) {
        // The adapter's items must be AbstractBankDetails, or this cast throws.
        AbstractBankDetails bankDetails = (AbstractBankDetails) list.getItemAtPosition(position);
        String bankName = bankDetails.getName();
        String bankCode = bankDetails.getBank_code();
        this.activity.bankNameInput.setText(bankName);
        Intent data = new Intent();
        data.putExtra("selected_bank", bankName);
        data.putExtra("selected_bank_code", bankCode);
        this.activity.setResult(Activity.RESULT_OK, data);
        this.activity.finish();
    }
}
