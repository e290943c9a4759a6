/*
 * Builds a spinner-and-text dialog in code, with no layout resource, and shows it. The text view
 * of the newest dialog is kept in a static field so that setMessage can update it from anywhere.
 * Each new dialog takes over that field. Its dismiss listener clears the field only while it still
 * points at this dialog's own view, so dismissing an older dialog leaves the newer one's text
 * reachable.
 */
package com.talrivio.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small loading dialog: a spinner and a line of text. createProgressDialog shows it at once;
 * setMessage changes the text of the one shown last.
 */
public class ProgressHud {

    private static TextView messageView;

    public static Dialog createProgressDialog(Context context, CharSequence message, boolean indeterminate,
                                              boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        // 16 dp in pixels, for example 32 at density 2.0; it is used both as the dialog padding
        // and as the gap between the spinner and the text.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(indeterminate);
        layout.addView(progressBar);
        final TextView text = new TextView(context);
        text.setPadding(padding, 0, 0, 0);
        text.setText(message);
        layout.addView(text);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        messageView = text;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (messageView == text) {
                    messageView = null;
                }
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Does nothing when no dialog has been shown yet or the last one has been dismissed.
     */
    public static void setMessage(String message) {
        if (messageView != null) {
            messageView.setText(message);
        }
    }
}
