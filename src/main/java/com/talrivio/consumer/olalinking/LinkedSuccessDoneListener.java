/*
 * Closes the hosting activity when the done button on the linked-success screen is tapped, the
 * same as the back listener.
 */
package com.talrivio.consumer.olalinking;

import android.view.View;

class LinkedSuccessDoneListener
        implements View.OnClickListener
{
    final LinkedSuccessFragment fragment;

    LinkedSuccessDoneListener(LinkedSuccessFragment paramLinkedSuccessFragment)
    {
        this.fragment = paramLinkedSuccessFragment;
    }

    public void onClick(View paramView)
    {
        fragment.getActivity().finish();
    }
}
