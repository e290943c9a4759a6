/*
 * Shows a list of emergency contacts as cards in a RecyclerView, each with a name, a number, an
 * auto-share switch and a menu icon. The adapter only renders: switch changes and delete requests
 * go out through two callback interfaces set by the host, which is expected to change the list and
 * refresh the adapter. The context is captured when the first holder is created and is later used
 * by the popup menu listener.
 */
package com.talrivio.consumer.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.talrivio.consumer.R;

import java.util.ArrayList;

public class EmergencyContactAdapter extends RecyclerView.Adapter {

    /**
     * The list is kept by reference, not copied, so changes the caller makes are seen on the next
     * bind or count.
     */
    private ArrayList<ContactItem> contacts;

    /**
     * Package-visible so SwitchCheckListener can call it. After clearCheckListener it is null, so
     * it should only be cleared when switch events can no longer arrive.
     */
    ContactSwitchListener checkListener;
    /**
     * Read by DeleteMenuItemListener when the delete menu item is chosen.
     */
    ContactDeleteListener deleteListener;

    Context context;

    /**
     * Fixed for the life of the adapter, so hiding the switch in a recycled card never needs to be
     * undone.
     */
    private boolean showAlwaysShare;

    public EmergencyContactAdapter(ArrayList<ContactItem> contactItemArrayList, boolean showAlwaysShare) {
        this.contacts = contactItemArrayList;

        this.showAlwaysShare = showAlwaysShare;
    }

    public void setCheckListener(ContactSwitchListener checkListener) {
        this.checkListener = checkListener;
    }

    public void clearCheckListener() {
        this.checkListener = null;
    }

    public void setDeleteListener(ContactDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void clearDeleteListener() {
        this.deleteListener = null;
    }

    public ContactViewHolder createContactViewHolder(ViewGroup parent, int viewType) {
       // Stored for ContactMenuClickListener, which needs a context to build its PopupMenu.
       this.context = parent.getContext();

        // Inflated with attachToRoot false, because RecyclerView attaches the item view itself.
        View cardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.emergency_contact_list_item, parent, false);
        return new ContactViewHolder(cardView);

    }

    public void bindContactViewHolder(final ContactViewHolder holder, int position) {

        holder.nameView.setText(contacts.get(position).name);
        holder.numberView.setText(contacts.get(position).phone);

        // Switch state and visibility
        holder.shareSwitch.setChecked(contacts.get(position).autoShare);
        if (!showAlwaysShare) {
            holder.shareSwitch.setVisibility(View.GONE);
            holder.alwaysShareText.setVisibility(View.GONE);
        }


        // Set listeners
        holder.shareSwitch.setOnCheckedChangeListener(new SwitchCheckListener(this, holder));
        holder.menuIcon.setOnClickListener(new ContactMenuClickListener(this, holder));
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindContactViewHolder((ContactViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createContactViewHolder(parent, viewType);
    }

    /**
     * Looks up the card's child views once per inflated card so that rebinding does not search the
     * view tree again.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView numberView;
        Switch shareSwitch;
        ImageView menuIcon;
        TextView alwaysShareText;

        public ContactViewHolder(View itemView) {

            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.contact_name);
            numberView = (TextView) itemView.findViewById(R.id.contact_number);

            shareSwitch = (Switch) itemView.findViewById(R.id.share_details_switch);

            menuIcon = (ImageView) itemView.findViewById(R.id.menu_icon);

            alwaysShareText = (TextView) itemView.findViewById(R.id.always_share_ride_text);
        }
    }

    public interface ContactSwitchListener {
        /**
         * position is the card's layout position and isChecked is the switch's new state. It is
         * called only for user presses.
         */
        void onCheckChanged(int position, boolean isChecked);
    }

    public interface ContactDeleteListener {
        void onDelete(int position);
    }

}
