/*
 * Turns an FAQ response into question and answer beans appended to the activity's shared faqList,
 * then asks the activity to show them.
 */
package com.talrivio.consumer.paytm;

import com.android.volley.Response;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.paytm.pojo.PayTMFAQBean;

import org.json.JSONArray;
import org.json.JSONObject;

class FaqResponseListener implements Response.Listener<JSONObject> {

    final PayTMActivity activity;

    FaqResponseListener(PayTMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Dismissed first, so the spinner closes even when parsing fails.
        this.activity.progressDialog.dismiss();
        try {
            JSONArray faqs = response.getJSONArray("faqs");
            for (int i = 0; i < faqs.length(); i++) {
                JSONObject jObj = faqs.getJSONObject(i);
                PayTMFAQBean faq = new PayTMFAQBean();
                faq.setQuestions(jObj.getString("question"));
                faq.setAnswers(jObj.getString("answer"));
                // Items are appended rather than replacing the list, so a later response adds to
                // those already held.
                this.activity.faqList.add(faq);
            }
            this.activity.showFaqs();
        } catch (Exception ex) {}
        AppLogger.log(response.toString());
    }
}
