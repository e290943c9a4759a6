/*
 * Passes a tap on the code-entry screen's back image to the hosting activity's onBackPressed,
 * leaving navigation to the activity.
 */
package com.talrivio.consumer.olalinking;

import android.view.View;

class OtpEntryBackListener
        implements View.OnClickListener
{
    final OtpEntryFragment fragment;

    OtpEntryBackListener(OtpEntryFragment paramOTPEntryFragment)
    {
        this.fragment = paramOTPEntryFragment;
    }

    public void onClick(View paramView)
    {
        this.fragment.getActivity().onBackPressed();
    }
}
