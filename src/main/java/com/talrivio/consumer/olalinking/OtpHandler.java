/*
 * Runs delayed UI actions for the fragment. Message 1 hides the error banner five seconds after
 * showErrorMessage, and message 2 shows the keyboard shortly after onResume.
 */
package com.talrivio.consumer.olalinking;

import android.os.Handler;
import android.os.Message;

class OtpHandler extends Handler {

    final OtpVerificationFragment fragment;

    OtpHandler(OtpVerificationFragment fragment) {
        this.fragment = fragment;
    }

    /*
          * (non-Javadoc)
          *
          * @see android.os.Handler#handleMessage(android.os.Message)
          */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                fragment.hideNoNetworkView();
                break;
            case 2:
                fragment.showKeyboard();
                break;
            // Any other what value is ignored.
            default:
                break;
        }
    }
}
