/*
 * Gives each emergency contact card a popup menu whose delete entry is coloured red and whose
 * selection is passed to a DeleteMenuItemListener. One instance is created per bind in
 * EmergencyContactAdapter and keeps both the adapter, for its context and delete callback, and the
 * card's view holder.
 */
package com.talrivio.consumer.adapters;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.talrivio.consumer.R;

class ContactMenuClickListener implements View.OnClickListener {
    final EmergencyContactAdapter adapter;
    final EmergencyContactAdapter.ContactViewHolder holder;

    ContactMenuClickListener(EmergencyContactAdapter adapter, EmergencyContactAdapter.ContactViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        // adapter.context is set in createContactViewHolder, so it is already filled by the time a
        // bound card's icon can be clicked.
        PopupMenu popup = new PopupMenu(adapter.context, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.emergencycontact_card_delete_menu, popup.getMenu());

        // show the delete item in red
        MenuItem itemDelete = popup.getMenu().findItem(R.id.delete);
        if (itemDelete != null) {
            // The title is replaced with a fixed "Delete" string, because the colour span must be
            // attached to the text that is shown.
            SpannableString spanString = new SpannableString("Delete");
            // 0xFFFF0000 is ARGB: fully opaque red, covering the whole title.
            spanString.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, spanString.length(), 0);
            itemDelete.setTitle(spanString);
        }

        popup.setOnMenuItemClickListener(new DeleteMenuItemListener(this));

        popup.show();
    }
}
