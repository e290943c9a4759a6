/*
 * Handles clicks in the contact card popup menu, sending the delete choice back through the
 * adapter's delete callback. It holds the ContactMenuClickListener that opened the menu so it can
 * reach both the adapter and the card's holder.
 */
package com.talrivio.consumer.adapters;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.talrivio.consumer.R;

class DeleteMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final ContactMenuClickListener holder;

    DeleteMenuItemListener(ContactMenuClickListener menuListener) {
        this.holder = menuListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Returning true marks the delete click as handled. Any other item returns false and is
        // left to the default menu handling.
        switch (item.getItemId()) {
            case R.id.delete:
                // The position is read when the item is clicked, not when the menu is built, so it
                // follows the card if the list has shifted since binding.
                holder.adapter.deleteListener.onDelete(holder.holder.getLayoutPosition());
                return true;
        }
        return false;
    }
}
