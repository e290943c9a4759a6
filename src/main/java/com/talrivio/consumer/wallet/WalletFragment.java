package com.talrivio.consumer.wallet;

import android.app.Fragment;
import android.widget.EditText;

/**
 * Wallet fragment owning the OTP input that its watcher and request listeners use.
 */
public class WalletFragment extends Fragment {

    EditText otpInput;

    /** Whether the fragment still has an activity to show results in. */
    boolean isAttached() {
        return isAdded() && getActivity() != null;
    }
}
