package com.talrivio.consumer.signup;

import com.b.a.n;
import com.b.a.p;
import com.talrivio.utils.AppConfig;

/**
 * Accepts only requests whose d() equals AppConfig.tertiaryUrl plus the validate-referral-code
 * path. Case is ignored, but the trailing slash must match.
 */
class ReferralCodeRequestFilter implements p.a_2 {
    final ReferralCodeWatcher watcher;

    ReferralCodeRequestFilter(ReferralCodeWatcher outerClass) {
        this.watcher = outerClass;
    }

    @Override
    public boolean a(n<?> request) {
        return request.d().equalsIgnoreCase(AppConfig.tertiaryUrl + "/api/consumer-app/validate-referral-code/");
    }
}
