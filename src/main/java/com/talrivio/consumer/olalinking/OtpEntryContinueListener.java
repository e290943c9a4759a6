/*
 * On a continue tap, asks the hosting LinkingActivity to show the account fragment; a host of any
 * other type makes the cast throw.
 */
package com.talrivio.consumer.olalinking;

import android.view.View;

class OtpEntryContinueListener
        implements View.OnClickListener
{
    final OtpEntryFragment fragment;

    OtpEntryContinueListener(OtpEntryFragment paramOTPEntryFragment)
    {
        this.fragment = paramOTPEntryFragment;
    }

    public void onClick(View paramView)
    {
        ((LinkingActivity)this.fragment.getActivity()).showAccountFragment();
    }
}
