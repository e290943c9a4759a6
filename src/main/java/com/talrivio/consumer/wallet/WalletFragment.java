package com.talrivio.consumer.wallet;

import android.support.v4.app.DialogFragment;
import android.widget.EditText;

/**
 * Base of the wallet package's forms: the OTP input its watcher clears and the attached check its
 * request listeners make.
 */
public class WalletFragment extends DialogFragment {

    EditText otpInput;

    /** Whether the fragment still has an activity to show results in. */
    boolean isAttached() {
        return isAdded() && getActivity() != null;
    }
}
