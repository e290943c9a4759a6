/*
 * Builds AlertDialogs whose body is an inflated custom layout with its own title, message, icon
 * and divider views. The constructor inflates the layout, sets it as the dialog view and looks up
 * the child views. The standard title, message and icon setters are overridden to write into those
 * views. show() removes the title panel when no title text was set, then defers to the normal
 * builder.
 */
package com.talrivio.consumer;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomAlertDialogBuilder extends AlertDialog.Builder {


    /**
     * Root of the inflated layout; set as the dialog view in the constructor and searched again in
     * show() for the title panel.
     */
    private View dialogView;
    private TextView titleView;
    private TextView messageView;
    private ImageView iconView;
    private View dividerView;


    /**
     * Works only after the constructor has found the divider view; Color.parseColor throws
     * IllegalArgumentException for a color string it cannot parse.
     */
    public CustomAlertDialogBuilder setDividerColor(String color) {
        dividerView.setBackgroundColor(Color.parseColor(color));
        return this;
    }

    public CustomAlertDialogBuilder(Context context) {
        super(context);

        dialogView = View.inflate(context, R.layout.qustom_dialog_layout, null);
        setView(dialogView);

        titleView = (TextView) dialogView.findViewById(R.id.alertTitle);
        messageView = (TextView) dialogView.findViewById(R.id.message);
        iconView = (ImageView) dialogView.findViewById(R.id.icon);
        dividerView = dialogView.findViewById(R.id.titleDivider);

        // Message and title colors depend on the platform level, with one pair of fixed colors
        // below Honeycomb and another from Honeycomb on. The divider gets the same color in both
        // branches.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            messageView.setTextColor(Color.parseColor("#ffffff"));
        } else {
            messageView.setTextColor(Color.parseColor("#494848"));
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            titleView.setTextColor(Color.parseColor("#EFC807"));
            dividerView.setBackgroundColor(Color.parseColor("#EFC807"));
        }
        else {
            titleView.setTextColor(Color.parseColor("#494848"));
            dividerView.setBackgroundColor(Color.parseColor("#EFC807"));
        }

    }

    public CustomAlertDialogBuilder setTitleText(CharSequence text) {
        titleView.setText(text);
        return this;
    }

    public CustomAlertDialogBuilder setTitleColor(String color) {
        titleView.setTextColor(Color.parseColor(color));
        return this;
    }

    public CustomAlertDialogBuilder setMessageResource(int textResId) {
        messageView.setText(textResId);
        return this;
    }

    public CustomAlertDialogBuilder setMessageText(CharSequence text) {
        messageView.setText(text);
        return this;
    }

    public CustomAlertDialogBuilder setIconResource(int resId) {
        iconView.setImageResource(resId);
        return this;
    }

    public CustomAlertDialogBuilder setIconDrawable(Drawable icon) {
        iconView.setImageDrawable(icon);
        return this;
    }

    @Override
    public AlertDialog show() {
        // When the title text is empty, the whole top panel is set to GONE so no blank header
        // takes space.
        if (titleView.getText().equals("")) {
            dialogView.findViewById(R.id.topPanel).setVisibility(View.GONE);
        }
        return super.show();
    }

    /**
     * The setIcon, setMessage and setTitle overrides route the framework setters to the custom
     * views, so callers using the plain AlertDialog.Builder API still fill the inflated layout.
     */
    @Override
    public AlertDialog.Builder setIcon(int drawableResId) {
        return setIconResource(drawableResId);
    }

    @Override
    public AlertDialog.Builder setIcon(Drawable icon) {
        return setIconDrawable(icon);
    }

    @Override
    public AlertDialog.Builder setMessage(int messageId) {
        return setMessageResource(messageId);
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
        return setMessageText(message);
    }

    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {
        return setTitleText(title);
    }

}
