/*
 * Starts a direct phone call to the tel: URI set on an ACTION_CALL intent. If no activity can
 * handle the intent, it logs a warning and shows a failure toast instead.
 */
package com.talrivio.consumer.sos;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.talrivio.consumer.R;
import com.talrivio.consumer.driverscore.AppLogger;

public class PoliceCallCommand {

    public void callPolice(Context context) {
        AppLogger.debug("CallPoliceCommand execute");
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:100"));
        try {
            // ACTION_CALL places the call directly rather than opening the dialer, and it requires
            // the CALL_PHONE permission.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("CallPoliceCommand", "Failed to place call to police!");
            Toast.makeText(context,
                    context.getString(R.string.toast_failed_to_call_emergency),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
