/*
 * Reads incoming SMS while the fragment is resumed and passes any code found to the fragment,
 * which submits it. Digit-box flows take the code from extractOtp. Other flows take it only from
 * messages whose sender tag matches one of two names. Each part of the broadcast is examined in
 * turn.
 */
package com.talrivio.consumer.olalinking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.text.TextUtils;

class SmsReceiver extends BroadcastReceiver {

    final OtpVerificationFragment fragment;

    SmsReceiver(OtpVerificationFragment fragment) {
        this.fragment = fragment;
    }

    /*
           * (non-Javadoc)
           *
           * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
           * android.content.Intent)
           */
    @Override
    public void onReceive(Context context, Intent intent) {
        String sms_from = null;
        String msgBody = null;
        String otp = null;
        // The SMS_RECEIVED broadcast carries one PDU per message part, and each becomes an
        // SmsMessage.
        SmsMessage[] messages = OtpVerificationFragment.getSmsMessages(intent);
        for (SmsMessage message : messages) {
            if (null != message) {
                if (fragment.flow.equals("registration") || fragment.flow.equals("changepassword")) {
                    otp = fragment.extractOtp(message);
                    if (!TextUtils.isEmpty(otp)) {
                        fragment.otp = otp;
                        // The boxes are filled only when the code length equals their count;
                        // onOtpReceived still runs either way, and submitOtp checks the stored
                        // value.
                        if (fragment.otp.length() == fragment.otpView.getLength()) {
                            fragment.otpView.setOtp(fragment.otp);
                        }
                        // onOtpReceived enables the verify button and submits at once, without a
                        // tap.
                        fragment.onOtpReceived();
                    }
                } else {
                    // Other flows take the fifth space-separated word of the body as the code. For
                    // example "Your OTP for login 5678 ..." gives "5678". A body of fewer than
                    // five words gives none.
                    sms_from = message.getDisplayOriginatingAddress();
                    msgBody = message.getDisplayMessageBody();
                    // sender ids look like "XX-TaxiFS"; plain numbers have no second part
                    String[] senderParts = sms_from.split("-");
                    if (senderParts.length > 1 && (senderParts[1].equalsIgnoreCase("TaxiFS") || senderParts[1].equalsIgnoreCase("iPaytm"))) {
                        String[] words = msgBody.split(" ");
                        if (words.length > 4) {
                            otp = words[4];
                        }
                    }
                    if (!TextUtils.isEmpty(otp)) {
                        fragment.otp = otp;
                        // Setting the text also fires afterTextChanged, which copies it into otp
                        // again and sets the button state from its length.
                        fragment.otpEditText.setText(fragment.otp);
                        fragment.onOtpReceived();
                    }
                }
            }
        }
    }
}
