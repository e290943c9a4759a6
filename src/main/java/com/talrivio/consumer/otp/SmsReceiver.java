/*
 * Broadcast receiver that decodes each SMS PDU in the received intent and forwards sender and body
 * to a KeyValueCallback when the sender id matches either of two names. attachListener must be
 * called first with a Context that implements KeyValueCallback, and any exception during parsing
 * is logged and drops the rest of the batch.
 */
package com.talrivio.consumer.otp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.crashlytics.android.Crashlytics;
import com.talrivio.callbacks.KeyValueCallback;

public class SmsReceiver extends BroadcastReceiver{

    final SmsManager smsManager = SmsManager.getDefault();
    private KeyValueCallback listener;

    public SmsReceiver() {
    }

    public void attachListener(Context context){
        this.listener = (KeyValueCallback) context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Bundle bundle = intent.getExtras();
        try{
            if(bundle !=null){
                Object[] pdusObj = (Object[]) bundle.get("pdus");
                for(int i=0;i<pdusObj.length;i++){
                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                    String from = currentMessage.getDisplayOriginatingAddress();
                    String msgBody = currentMessage.getDisplayMessageBody();
                    // Takes the text after the first hyphen, so "AB-TaxiFS" yields "TaxiFS"; an
                    // address with no hyphen throws and ends the loop.
                    String sender = from.split("-")[1];
                    // Only forward messages from the known OTP sender ids.
                    if(sender.equalsIgnoreCase("TaxiFS") || sender.equalsIgnoreCase("iPaytm")){
                        listener.accept(from,msgBody);
                    }
                }
            }
        }catch(Exception e){
            Crashlytics.log(e.getLocalizedMessage());
        }

    }
}
