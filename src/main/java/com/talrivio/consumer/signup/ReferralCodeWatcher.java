/*
 * Watches the referral field on the registration form. On every edit it cancels the earlier
 * validation request, resets the activity's referral flags and views, and, when the code is not
 * empty, queues a signed JSON request to the validation endpoint. The reply goes to
 * SignInResponseListener or SignInErrorListener, both built with the activity. The watcher writes
 * the activity's package-private fields directly, and SignInRegisterActivity.onRegister later
 * reads hasReferral and referralValid from them.
 */
package com.talrivio.consumer.signup;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import com.talrivio.consumer.ConsumerApp;
import com.talrivio.net.ApiClient;
import com.talrivio.utils.AppConfig;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Checks the referral code on the registration form with the server as it is typed. Only the
 * latest check stays queued.
 */
class ReferralCodeWatcher implements TextWatcher {
    final SignInRegisterActivity activity;

    ReferralCodeWatcher(SignInRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any request picked out by a filter built from this watcher is cancelled first, before
        // anything else, so the reply to an earlier, shorter code cannot arrive after this one.
        ConsumerApp.getInstance().cancelPendingRequests(new ReferralCodeRequestFilter(this));
        String code = s.toString().trim();
        // The flags are reset on every keystroke. Typing "AB" gives hasReferral=false and
        // referralValid=false until the server replies, while clearing the field gives
        // referralValid=true with no request sent.
        activity.hasReferral = false;
        activity.referralValid = code.isEmpty();
        activity.referralTooltip.setVisibility(View.GONE);
        // The spinner is visible only while a non-empty code is waiting for an answer.
        activity.referralProgress.setVisibility(code.isEmpty() ? View.GONE : View.VISIBLE);
        if (code.isEmpty()) {
            return;
        }
        activity.referralErrorImage.setVisibility(View.GONE);
        String url = AppConfig.tertiaryUrl + "/api/consumer-app/validate-referral-code/";
        // The body carries the code and the session fields, the same values as the query the checksum is taken over.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("referral_code", code));
        Map<String, String> body = new HashMap<String, String>();
        // The list returned with the session fields is copied into a map so it can become a JSON
        // object. If two names repeat, the later value overwrites the earlier one.
        for (NameValuePair param : ApiClient.addSessionParams(activity, url, params)) {
            body.put(param.getName(), param.getValue());
        }
        ConsumerApp.getInstance().addToRequestQueue(new ChecksumJsonRequest(activity, url, new JSONObject(body),
                new SignInResponseListener(activity), new SignInErrorListener(activity),
                ApiClient.appendSessionQuery(activity, url + "?referral_code=" + code, true)));
    }
}
