/*
 * Passes a tap on the linking screen's back image to the hosting activity's onBackPressed, so the
 * activity's back handling decides where to go.
 */
package com.talrivio.consumer.olalinking;

import android.view.View;

class LinkingBackListener
        implements View.OnClickListener
{
    final LinkingFragment fragment;

    LinkingBackListener(LinkingFragment paramLinkingFragment)
    {
        this.fragment = paramLinkingFragment;
    }

    public void onClick(View paramView)
    {
        this.fragment.getActivity().onBackPressed();
    }
}
