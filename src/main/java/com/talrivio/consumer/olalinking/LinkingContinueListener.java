/*
 * On a continue tap, tags the "ola_link_account" event and then asks the activity to show the
 * login fragment; the host must be a LinkingActivity or the cast throws.
 */
package com.talrivio.consumer.olalinking;

import android.view.View;

class LinkingContinueListener
        implements View.OnClickListener
{
    final LinkingFragment fragment;

    LinkingContinueListener(LinkingFragment paramLinkingFragment)
    {
        this.fragment = paramLinkingFragment;
    }

    public void onClick(View paramView)
    {
        ((LinkingActivity)this.fragment.getActivity()).tagEvent("ola_link_account");
        ((LinkingActivity)this.fragment.getActivity()).showLoginFragment();
    }
}
