/*
 * Turns the add-money response into either a form POST inside the activity's WebView or a finished
 * screen with a "failure" result. The JSON is re-parsed with Gson into MakeNewPaymentResponse. A
 * "success" status with a payload has its fields encoded as form data and handed, with the
 * redirection URL, to postRedirect. A null response, a null parsed object, a null payload or an
 * "error" status end the screen instead.
 */
package com.talrivio.consumer.paytm;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.paytm.pojo.MakeNewPaymentResponse;
import com.talrivio.utils.UrlUtils;

import org.json.JSONObject;

class AddMoneySuccessListener implements com.android.volley.Response.Listener<JSONObject> {

    final PayTMAddMoneyActivity activity;

    AddMoneySuccessListener(PayTMAddMoneyActivity context) {
        this.activity = context;
    }

    @Override
    public void onResponse(JSONObject response) {
        if(activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        MakeNewPaymentResponse resp;
        // excludeFieldsWithoutExposeAnnotation means only fields marked @Expose in the response
        // classes are filled; all others keep their defaults.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        AppLogger.debug(PayTMAddMoneyActivity.TAG, "add money response received");
        if (response != null) {
            resp = gson.fromJson(response.toString(), MakeNewPaymentResponse.class);
        } else {
            Toast.makeText(activity, "Network Error!", Toast.LENGTH_SHORT).show();
            Intent data = new Intent();
            data.putExtra("ADD_MONEY_RESULT_STATUS_KEY", "failure");
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
            return; // No need to proceed further.
        }

        // A status other than "success" or "error" (compared ignoring case) matches neither branch
        // and leaves the screen open without a result.
        if (resp != null) {
            if ("success".equalsIgnoreCase(resp.getStatus())) { // Success
                MakeNewPaymentResponse.Payload payload = resp.getResponseData().getPayload();
                // A null payload sets "failure" and finishes at once.
                if (payload == null) {
                    AppLogger.error(PayTMAddMoneyActivity.TAG, "Found Null Payload. Transaction Failed!");
                    Toast.makeText(activity, resp.getMessage(), Toast.LENGTH_SHORT).show();
                    Intent data = new Intent();
                    data.putExtra("ADD_MONEY_RESULT_STATUS_KEY", "failure");
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                    return; // No need to proceed further
                }

                gson.toJson(payload);
                AppLogger.error(PayTMAddMoneyActivity.TAG, "Redirecting Url -->> " +
                        resp.getResponseData().getRedirectionURL());

                // Each payload field is added under a fixed upper-case key, and build() yields the
                // form string that becomes the POST body.
                UrlUtils.QueryBuilder queryBuilder = new UrlUtils.QueryBuilder();
                queryBuilder.add("REQUEST_TYPE", payload.getREQUESTTYPE());
                queryBuilder.add("CUST_ID", payload.getCUSTID());
                queryBuilder.add("EMAIL", payload.getEMAIL());
                queryBuilder.add("MOBILE_NO", payload.getMOBILENO());
                queryBuilder.add("MID", payload.getMID());
                queryBuilder.add("ORDER_ID", payload.getORDERID());
                // Prefixing "" converts the amount to its string form before it is added.
                queryBuilder.add("TXN_AMOUNT", ""+payload.getTXNAMOUNT());
                queryBuilder.add("CHANNEL_ID", payload.getCHANNELID());
                queryBuilder.add("INDUSTRY_TYPE_ID", payload.getINDUSTRYTYPEID());
                queryBuilder.add("WEBSITE", payload.getWEBSITE());
                queryBuilder.add("THEME", payload.getTHEME());
                queryBuilder.add("CALLBACK_URL", payload.getCALLBACKURL());
                queryBuilder.add("SSO_TOKEN", payload.getSSOTOKEN());
                queryBuilder.add("CHECKSUMHASH", payload.getCHECKSUMHASH());

                String formData = queryBuilder.build();
                // A null build() result becomes an empty string. postRedirect only logs a warning
                // when the URL or the form data is empty, and the screen then stays open.
                activity.postRedirect(resp.getResponseData().getRedirectionURL(), (formData == null ? "" : formData));
            } else if ("error".equalsIgnoreCase(resp.getStatus())) {
                Toast.makeText(activity, resp.getMessage(), Toast.LENGTH_SHORT).show();
                Intent data = new Intent();
                data.putExtra("ADD_MONEY_RESULT_STATUS_KEY", "failure");
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        } else {
            // Reached when Gson yields null for the response text.
            AppLogger.error(PayTMAddMoneyActivity.TAG, "Request failed: MAKE SURE USER IS ALREADY REGISTERED.");
            Toast.makeText(activity, "Request failed!", Toast.LENGTH_SHORT).show();
            Intent data = new Intent();
            data.putExtra("ADD_MONEY_RESULT_STATUS_KEY", "failure");
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
            return;
        }
    }
}
