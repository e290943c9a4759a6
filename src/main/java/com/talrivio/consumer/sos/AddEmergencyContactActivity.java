/*
 * Shows and edits the user's emergency contacts, up to maxContacts of them, kept on the server. On
 * create it fetches the saved list, fills the shared contacts list and lets the adapter draw it.
 * New contacts come from the system phone picker, or from a typed-in dialog when the picked row
 * can't be read. Each save or delete shows the progress dialog and queues a Volley request whose
 * listeners call back into this activity. contactName, contactPhone and enableAutoShare must hold
 * the values being saved until the reply arrives, because ContactSaveResponseListener builds the
 * new row from them; requestParams feeds the checksum header of ChecksumParamsRequest.
 */
package com.talrivio.consumer.sos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivio.consumer.R;
import com.talrivio.consumer.ConsumerApp;
import com.talrivio.consumer.adapters.ContactItem;
import com.talrivio.consumer.adapters.EmergencyContactAdapter;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.jsonclassnames.EmergencyContact;
import com.talrivio.net.ApiClient;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.ProgressHud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Acts as the cancel listener of the progress dialog (passed as this to ProgressHud) and as the
 * click listener of the add button.
 */
public class AddEmergencyContactActivity extends Activity implements DialogInterface.OnCancelListener, View.OnClickListener {
    static final String TAG = AddEmergencyContactActivity.class.getSimpleName();
    /**
     * Cap checked by updateAddButton and removeContactAt; with 5 rows the add button is hidden.
     */
    private final int maxContacts = 5;
    /**
     * The same list object the adapter draws from, created in bindViews, so every change here must
     * be followed by a notify call on contactAdapter.
     */
    ArrayList<ContactItem> contacts;
    int count;
    EmergencyContactAdapter contactAdapter;
    RecyclerView contactListView;
    LinearLayout noContactView;
    private String prefsName = "TFSCustomerApp";
    private SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private Button addContactsButton;
    TextView alreadyPresentError;
    private TextView addUpToText;
    Map<String, String> requestParams;
    /**
     * Name and number of the contact being saved; ContactSaveResponseListener reads them once the
     * server accepts the save.
     */
    String contactName, contactPhone;
    private Dialog progressDialog;
    /**
     * Auto-share value sent with the current save; the success handler passes it to upsertContact
     * and toggleAutoShare inverts it on failure.
     */
    boolean enableAutoShare;
    /**
     * Row whose auto-share a failed save reverts; -1 means no row, and toggleAutoShare then does
     * nothing.
     */
    int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_emergency_contact);

        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // bindViews must run first because it creates the contacts list that setupRecyclerView
        // hands to the adapter; initialize then starts the fetch that fills it.
        bindViews();
        setupRecyclerView();
        initialize();
    }


    private void setupRecyclerView() {
        contactAdapter = new EmergencyContactAdapter(contacts, true);
        contactListView.setAdapter(contactAdapter);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        // Setting the layout Manager
        contactListView.setLayoutManager(llm);
        contactListView.setHasFixedSize(true);
        // Rows change without animation: recyclerview-v7 23.2.1 animates through a support-v4
        // method that support-v4 22.2.0, beside it in the build, lacks.
        contactListView.setItemAnimator(null);

        //adding divider between list
        DividerItemDecoration itemDecor = new DividerItemDecoration(this, 1);
        contactListView.addItemDecoration(itemDecor);
    }


    /**
     * A null list falls to the else branch, so the empty placeholder shows only for a list that
     * exists and has no rows.
     */
    final void updateNoContactView() {
        if (contacts != null && contacts.size() == 0) {
            noContactView.setVisibility(View.VISIBLE);
        } else {
            noContactView.setVisibility(View.GONE);
        }
    }


    private void bindViews() {
        contacts = new ArrayList<>();
        contactListView = (RecyclerView) findViewById(R.id.contact_list_recycler_view);
        alreadyPresentError = (TextView) findViewById(R.id.contact_already_present_errorview);
        addUpToText = (TextView) findViewById(R.id.add_upto_three_textview);
        noContactView = (LinearLayout) findViewById(R.id.no_contact_view);
        addContactsButton = (Button) findViewById(R.id.button_add_contacts);
        addContactsButton.setOnClickListener(this);
    }

    private void initialize() {
        showProgress();
        fetchContacts();
    }


    /**
     * Unlike updateContact, this relies on contactPhone (and contactName) already being set by the
     * caller, as onActivityResult does before calling it.
     */
    final void addContact(String contactId, String name, String phone, boolean autoShare) {
        showProgress();
        sendSaveRequest(contactId, name, phone, autoShare);
    }

    /**
     * Storing the phone first makes the success handler upsert the row under this number rather
     * than the previously picked one.
     */
    final void updateContact(String contactId, String name, String phone, boolean autoShare) {
        showProgress();
        contactPhone = phone;
        sendSaveRequest(contactId, name, phone, autoShare);
    }

    void deleteContact(String contactId) {
        showProgress();
        removeContactRequest(contactId);
    }

    /**
     * The list is refreshed only when it drops below the cap; e.g. removing one of 5 rows leaves
     * 4, so the add button comes back.
     */
    void removeContactAt(int position) {
        contacts.remove(position);
        contactAdapter.notifyItemRemoved(position);
        if (contacts.size() < maxContacts) {
            updateNoContactView();
            updateAddButton();
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The first call builds the dialog through ProgressHud with this activity as its cancel
     * listener; later calls reshow the same dialog when it is hidden, and the message is reset
     * each time.
     */
    public void showProgress() {
        if (null == progressDialog) {
            progressDialog = ProgressHud.createProgressDialog(this, "", true, false, this);
        } else if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        ProgressHud.setMessage("Please Wait...");
    }

    /**
     * Cancelling the progress dialog does nothing here; a queued request and its listeners still
     * run.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_add_contacts:
                alreadyPresentError.setVisibility(View.GONE);
                Intent phoneBook = new Intent(Intent.ACTION_PICK,
                        Uri.parse("content://contacts"));
                try {
                    // Intent.setType clears the data URI given to the constructor, so the picker
                    // is chosen by the phone-item MIME type; request code 1 is the one
                    // onActivityResult looks for.
                    phoneBook.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(phoneBook, 1);
                } catch (ActivityNotFoundException anf) {
                    showMessageDialog(getResources().getString(R.string.no_contact_app_found_header),
                            getResources().getString(R.string.no_contact_app_found_message));
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Only the picker's request code is handled; a cancelled pick or a result without data
        // changes nothing.
        if (reqCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if(data == null) return;
                try{
                    Uri result = data.getData();
                    String idCol = ContactsContract.CommonDataKinds.Phone.NUMBER;
                    String nameCol = ContactsContract.Contacts.DISPLAY_NAME;
                    String[] fields = new String[]{idCol, nameCol};
                    Cursor cursor = getContentResolver().query(result, fields, null, null, null);

                    // On an empty cursor moveToFirst returns false and getString throws
                    // CursorIndexOutOfBoundsException, which the outer catch turns into the
                    // manual-entry dialog.
                    cursor.moveToFirst();
                    try {
                        contactPhone = cursor.getString(cursor.getColumnIndex(idCol));
                        contactName = cursor.getString(cursor.getColumnIndex(nameCol));
                    } finally {
                        cursor.close();
                    }

                    // A picked contact is always saved with auto-share off.
                    enableAutoShare = false;
                    // Duplicates are found by exact string match, so "555 0100" and "5550100"
                    // count as two different numbers.
                    int index = indexOfPhone(contactPhone);
                    if (index < 0) {
                        addContact(null, contactName, contactPhone, enableAutoShare);
                    } else {
                        alreadyPresentError.setVisibility(View.VISIBLE);
                        alreadyPresentError.setText(R.string.contact_already_present);
                    }
                }catch (SecurityException se){
                    showManualEntryDialog();
                    Log.e(TAG, se.getMessage());
                }catch (CursorIndexOutOfBoundsException ciobe){
                    showManualEntryDialog();
                    Log.e(TAG, ciobe.getMessage());
                }

            }
        }
    }


    private void showMessageDialog(String header, String message) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.view_dialog_ok_button, null, false);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        TextView headerView = (TextView) dialogView.findViewById(R.id.item_header);
        headerView.setText(header);
        TextView messageView = (TextView) dialogView.findViewById(R.id.item_message);
        messageView.setText(message);
        dialogView.findViewById(R.id.button_ok).setOnClickListener(new DismissDialogListener(this, dialog));
        dialog.show();
    }

    // Lets the user type a contact in by hand when the contact picker can't be read
    private void showManualEntryDialog() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.view_dialog_emergency_contact_input, null, false);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();

        EditText contactName = (EditText) dialogView.findViewById(R.id.add_contact_name);
        EditText contactNumber = (EditText) dialogView.findViewById(R.id.add_contact_number);
        contactNumber.setOnTouchListener(new PhonePrefixTouchListener(this, contactNumber));

        Button submit = (Button) dialogView.findViewById(R.id.button_submit);

        contactName.requestFocus();
        contactName.addTextChangedListener(new ContactFormWatcher(this, contactName, contactNumber, submit));
        contactNumber.addTextChangedListener(new PhonePrefixTextWatcher(this, contactNumber, contactName, submit));

        submit.setOnClickListener(new AddContactClickListener(this, contactName, contactNumber, dialog));

        dialog.show();
    }


    /**
     * Linear scan returning the first row whose phone equals the given string, or -1 for a null or
     * empty list.
     */
    final int indexOfPhone(String phone) {
        if (contacts != null && contacts.size() > 0) {
            for (int i = 0; i < contacts.size(); i++) {
                if (contacts.get(i).phone.equals(phone)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * A known number only has its auto-share flag updated, and the row is redrawn only if that
     * flag changed; name and id stay as they were. A new number is appended with auto-share off,
     * whatever autoShare says.
     */
    final void upsertContact(String contactId, String name, String phone, boolean autoShare) {
        int index = indexOfPhone(phone);
        if (index >= 0) {
            if (contacts.get(index).autoShare != autoShare) {
                contacts.get(index).autoShare = autoShare;
                contactAdapter.notifyItemChanged(index);
            }
        } else {
            contacts.add(new ContactItem(contactId, name, phone, false));
            contactAdapter.notifyItemInserted(contacts.size() - 1);
            // Listeners are set again after each insert so the adapter has them even when the list
            // started empty.
            setAdapterListeners();
        }
        updateNoContactView();
    }

    /**
     * Both listeners hold this activity; onDestroy clears them from the adapter.
     */
    private void setAdapterListeners() {
        contactAdapter.setCheckListener(new ContactCheckedListener(this));
        contactAdapter.setDeleteListener(new ContactSelectedListener(this));
    }

    /**
     * Sets the selected row to the opposite of the value that was sent, e.g. a save sent with
     * auto-share true that fails puts the row back to false. ContactSaveErrorListener calls this
     * when the network is up.
     */
    final void toggleAutoShare() {
        if (selectedPosition >= 0) {
            contacts.get(selectedPosition).autoShare = !enableAutoShare;
            contactAdapter.notifyItemChanged(selectedPosition);
        }
    }

    /**
     * At or above the cap the button hides and the text asks to remove one; below it both show
     * again with the "add up to" text. Both strings are formatted with maxContacts.
     */
    final void updateAddButton() {
        if (contacts.size() >= maxContacts) {
            addContactsButton.setVisibility(View.GONE);
            addUpToText.setText(String.format(getString(R.string.remove_to_add_more), maxContacts));
        } else {
            addContactsButton.setVisibility(View.VISIBLE);
            addUpToText.setVisibility(View.VISIBLE);
            addUpToText.setText(String.format(getString(R.string.add_upto_five_contacts), maxContacts));
        }
    }

    //Function to navigate to HomePage
    public void goToHomePage(View view) {
        // Only finishes this activity, returning to what is beneath it in the back stack.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the foreground; on first start the list is still empty because
        // the fetch has not answered yet.
        updateAddButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the dialog is hidden; queued requests keep running and call back later.
        hideProgress();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the listeners set by setAdapterListeners, which hold this activity.
        contactAdapter.clearCheckListener();
        contactAdapter.clearDeleteListener();
    }


    private void fetchContacts() {
        // With a null body JsonObjectRequest sends a GET; the URL is passed twice because
        // ChecksumJsonRequest checksums its query string in getHeaders.
        String url = ApiClient.appendSessionQuery(this, AppConfig.BASE_URL + "/api/consumer-app/contacts/", false);
        AppLogger.log(url);
        ChecksumJsonRequest request = new ChecksumJsonRequest(this, url, null,
                new EmergencyContactsListener(this),
                new EmergencyContactsErrorListener(this), url);
        ConsumerApp.getInstance().addToRequestQueue(request);
    }

    /**
     * Rows are appended, so the positions i given to notifyItemInserted match list indices only
     * when contacts was empty before, as it is after bindViews. Boolean.parseBoolean gives true
     * only for "true" in any case; null or any other text gives false. With no contacts the button
     * is not updated here, but listeners are still set.
     */
    void loadContactList(ArrayList<EmergencyContact> contactList) {
        for (int i = 0; i < contactList.size(); i++) {
            contacts.add(new ContactItem(contactList.get(i).getEmergencyId(),
                    contactList.get(i).getEmergencyName(),
                    contactList.get(i).getEmergencyPhone(),
                    Boolean.parseBoolean(contactList.get(i).getEnableAutoShare())));
            contactAdapter.notifyItemInserted(i);

            updateAddButton();
        }
        setAdapterListeners();
    }

    private void sendSaveRequest(String contactId, String name, String phone, boolean autoShare) {
        // Stored in the field before the request is built because ChecksumParamsRequest reads it
        // in getHeaders for the checksum.
        requestParams = buildParams(contactId, name, phone, autoShare);
        String url = AppConfig.BASE_URL + "/api/consumer-app/contacts/";
        AppLogger.log(url);
        // Cancels a still-queued earlier save with the same tag, so only the latest save gets an
        // answer.
        ConsumerApp.getInstance().cancelPendingRequests("request_addec_tag");
        // 2 is Volley's Request.Method.PUT; the signed params become the JSON body.
        ChecksumParamsRequest updateEcRequest = new ChecksumParamsRequest(AddEmergencyContactActivity.this,
                2, url,
                new JSONObject(requestParams),
                new ContactSaveResponseListener(this),
                new ContactSaveErrorListener(this));
        ConsumerApp.getInstance().addToRequestQueue(updateEcRequest, "request_addec_tag");
    }


    /**
     * Adds emergency_id only for an existing contact and sends the flag as "true" or "false". If
     * anything throws, the map built so far is returned without session params.
     */
    public Map<String, String> buildParams(String contactId, String name, String phone, boolean autoShare) {
        Map<String, String> params = new HashMap<String, String>();
        try {
            if (null != contactId)
                params.put("emergency_id", contactId);
            params.put("emergency_name", name);
            params.put("emergency_phone", phone);
            params.put("enable_auto_share", String.valueOf(autoShare));
            // Replaces the map with a new one that also holds the session params.
            params = signParams(params);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (AppConfig.DEBUG)
            AppLogger.debug("consumerApp", params.toString());
        return params;
    }

    /**
     * Converts to name/value pairs for ApiClient.addSessionParams and back to a map; when a name
     * occurs twice the later value wins.
     */
    private Map<String, String> signParams(Map<String, String> params) {
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            nameValuePairList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }

        List<NameValuePair> newList = ApiClient.addSessionParams(this, "", nameValuePairList);
        Map<String, String> newReqParameters = new HashMap<String, String>();
        for (NameValuePair nameValuePair : newList) {
            newReqParameters.put(nameValuePair.getName(), nameValuePair.getValue());
        }
        return newReqParameters;
    }


    private void removeContactRequest(String contactId) {
        // The contact id travels in the query string, with session params appended to the URL, and
        // the request carries no body.
        String url = ApiClient.appendSessionQuery(this, AppConfig.BASE_URL + "/api/consumer-app/contacts/?emergency_id=" + contactId, true);
        AppLogger.log(url);
        ConsumerApp.getInstance().cancelPendingRequests("request_removeec_tag");
        SignedGetRequest deleteRequest = new SignedGetRequest(AddEmergencyContactActivity.this,
                3, url,
                null,
                new RemoveEmergencyContactListener(this),
                new RemoveEmergencyContactErrorListener(this), url);
        ConsumerApp.getInstance().addToRequestQueue(deleteRequest, "request_removeec_tag");
    }
}
