package com.talrivio.consumer.signup;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.talrivio.utils.AppConfig;

/**
 * Accepts only requests whose getUrl() equals AppConfig.tertiaryUrl plus the validate-referral-code
 * path. Case is ignored, but the trailing slash must match.
 */
class ReferralCodeRequestFilter implements RequestQueue.RequestFilter {
    final ReferralCodeWatcher watcher;

    ReferralCodeRequestFilter(ReferralCodeWatcher outerClass) {
        this.watcher = outerClass;
    }

    @Override
    public boolean apply(Request<?> request) {
        return request.getUrl().equalsIgnoreCase(AppConfig.tertiaryUrl + "/api/consumer-app/validate-referral-code/");
    }
}
