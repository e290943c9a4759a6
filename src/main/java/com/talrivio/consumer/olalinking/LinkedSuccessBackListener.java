/*
 * Closes the hosting activity when the back image on the linked-success screen is tapped, ending
 * the whole linking flow.
 */
package com.talrivio.consumer.olalinking;

import android.view.View;

class LinkedSuccessBackListener
        implements View.OnClickListener
{
    final LinkedSuccessFragment fragment;

    LinkedSuccessBackListener(LinkedSuccessFragment paramLinkedSuccessFragment)
    {
        this.fragment = paramLinkedSuccessFragment;
    }

    public void onClick(View paramView)
    {
        fragment.getActivity().finish();
    }
}
