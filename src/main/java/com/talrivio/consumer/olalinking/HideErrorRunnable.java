/*
 * Hides ResetPasswordFragment's error text with INVISIBLE, keeping its layout space; showError
 * posts one to run 5000 ms after each error message.
 */
package com.talrivio.consumer.olalinking;

import android.view.View;

class HideErrorRunnable implements Runnable {
        final ResetPasswordFragment owner;
        HideErrorRunnable(ResetPasswordFragment fragment) {
            this.owner = fragment;
        }
        @Override
        public void run() {
            this.owner.errorText.setVisibility(View.INVISIBLE);
        }
    }
