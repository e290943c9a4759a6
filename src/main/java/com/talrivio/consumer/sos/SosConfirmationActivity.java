/*
 * Offers the SOS actions for one booking: calling the police, alerting the emergency contacts
 * after a confirmation dialog, or, when there are no contacts, sending a bare alert and opening
 * the contact editor. Each alert is a Volley request built from the booking id, the chosen action
 * and, once Google Play location services has connected, the last known location. The action field
 * remembers the last choice so the try-again row can resend it. buildApiClient must run in
 * onCreate so onStart has a client to connect.
 */
package com.talrivio.consumer.sos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.talrivio.consumer.R;
import com.talrivio.consumer.ConsumerApp;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.net.ApiClient;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Acts as click listener for every button and as connection callback for GoogleApiClient.
 */
public class SosConfirmationActivity extends Activity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    static final String TAG = SosConfirmationActivity.class.getSimpleName();
    private String prefsName = "TFSCustomerApp";
    private SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;


    private String bookingId;
    /**
     * Stays 0 when the extra is missing, which makes updateHelpLayout show the help layout.
     */
    private int emergencyCount;


    RelativeLayout tryAgainLayout;
    Map<String, String> requestParams;

    private RelativeLayout helpLayout;
    private TextView policeButton;
    TextView alertContactsView;
    private Button closeButton;

    /**
     * Set to true on the police and no-contact paths; nothing in this class clears it.
     */
    boolean policeCalled;

    /**
     * "call_police", "call_ec" or null (no-contact help path); retrySend resends whichever was
     * chosen last.
     */
    private String action;
    private GoogleApiClient apiClient;
    /**
     * Null until onConnected finds a fix; buildParams then sends no location fields.
     */
    private Location lastLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos_confirmation);

        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is absent.
            emergencyCount = bundle.getInt("ARG_EM_COUNT");
            bookingId = bundle.getString("ARG_BOOKING_ID");
        }

        bindViews();
        buildApiClient();
        updateHelpLayout();
    }


    private void bindViews() {
        policeButton = (TextView) findViewById(R.id.call_police);
        policeButton.setOnClickListener(this);
        alertContactsView = (TextView) findViewById(R.id.alert_contacts);
        alertContactsView.setOnClickListener(this);
        helpLayout = (RelativeLayout) findViewById(R.id.alert_emergency_help_layout);
        tryAgainLayout = (RelativeLayout) findViewById(R.id.alert_try_again);
        tryAgainLayout.setOnClickListener(this);
        closeButton = (Button) findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);
    }

    protected synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects on every start; onConnected then refreshes lastLocation.
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a connected client is disconnected.
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    //Function to update the look of Help Layout
    private void updateHelpLayout() {
        // With no contacts, alerting them is hidden and the help layout becomes the clickable way
        // forward.
        if (emergencyCount <= 0) {
            alertContactsView.setVisibility(View.GONE);
            helpLayout.setVisibility(View.VISIBLE);
            helpLayout.setOnClickListener(this);
        }
    }

    //Function to resend the failed sent SOS Request
    final void retrySend() {
        // Offline, nothing is sent and a dialog explains why.
        if (ValidationUtils.isNetworkAvailable(this)) {
            // The alert view takes the try-again row's place again, so the reply shows on it.
            tryAgainLayout.setVisibility(View.GONE);
            alertContactsView.setVisibility(View.VISIBLE);
            alertContactsView.setClickable(false);
            alertContactsView.setTypeface(null, Typeface.ITALIC);
            alertContactsView.setTextColor(getResources().getColor(R.color.tfs_black));
            alertContactsView.setText(R.string.sos_sending_alert);
            alertContactsView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.alert_contact_red_pressed, 0, 0, 0);
            // Resends with the action saved by the last click.
            sendSosRequest(bookingId, action);
        } else {
            showMessageDialog("Uh oh!", "No internet connection available. Please try\nagain later.");
        }
    }

    //Function to call the Police directly
    private void callPolice() {
        PoliceCallCommand policeCallCommand = new PoliceCallCommand();
        policeCallCommand.callPolice(this);
    }


    /**
     * Confirmation step before contacts are alerted; continue and cancel each get a listener
     * holding this activity and the dialog.
     */
    void showContactsDialog() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.view_sos_confirmation_dialog, null, false);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();

        dialogView.findViewById(R.id.button_continue).setOnClickListener(new ConfirmDialogClickListener(this, dialog));
        dialogView.findViewById(R.id.button_cancel).setOnClickListener(new CancelDialogClickListener(this, dialog));
        dialog.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.call_police:
                // The alert is queued before the call starts; neither waits for the other or for
                // the reply.
                action = "call_police";
                policeCalled = true;
                sendSosRequest(bookingId, action);
                callPolice();
                break;

            case R.id.alert_contacts:
                action = "call_ec";
                showContactsDialog();
                break;

            case R.id.alert_emergency_help_layout:
                // The null action sends the alert without choosing police or contacts.
                action = null;
                policeCalled = true;
                sendSosRequest(bookingId, action);
                // The user is sent on to add contacts straight after the alert is queued.
                restartAddContacts();
                break;

            case R.id.alert_try_again:
                // A retry resends the alert with the earlier choice of action.
                retrySend();
                break;

            case R.id.close_button:
                finish();
                break;

            default:
                break;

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
        dialogView.findViewById(R.id.button_ok).setOnClickListener(new CloseDialogClickListener(this, dialog));
        dialog.show();
    }


    //Making a SOS request
    private void sendSosRequest(String bookingId, String action) {
        // The field is replaced on each send.
        requestParams = buildParams(bookingId, action);
        String url = AppConfig.BASE_URL + "/api/consumer-app/alert-contacts/";
        AppLogger.log(url);
        // Cancels a still-queued SOS request with the same tag, so a repeat or retry replaces it.
        ConsumerApp.getInstance().cancelPendingRequests("request_sos_tag");
        SosChecksumRequest sosRequest = new SosChecksumRequest(SosConfirmationActivity.this,
                1, url,
                new JSONObject(requestParams),
                new SosResponseListener(this),
                new SosErrorListener(this));
        ConsumerApp.getInstance().addToRequestQueue(sosRequest, "request_sos_tag");
    }


    public Map<String, String> buildParams(String bookingId, String action) {
        Map<String, String> params = new HashMap<String, String>();
        try {
            // Without a fix the four location keys are left out, not sent empty.
            if (lastLocation != null) {
                params.put("latitude", String.valueOf(lastLocation.getLatitude()));
                params.put("longitude", String.valueOf(lastLocation.getLongitude()));
                // Location.getAccuracy is in metres and getTime in milliseconds since the epoch.
                params.put("accuracy", String.valueOf(lastLocation.getAccuracy()));
                params.put("fix_time", String.valueOf(lastLocation.getTime()));
            }
            params.put("booking_id", bookingId);
            params.put("action", action);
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

    @Override
    public void onConnected(Bundle bundle) {
        // Read once per connection and may be null when no fix is known; later alerts reuse this
        // value.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects straight away so later alerts can still get a location.
        apiClient.connect();
    }

    /**
     * Nothing is retried; lastLocation keeps its previous value, null if never connected, so
     * alerts go without coordinates.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    private void restartAddContacts() {
        Intent intent = new Intent(this, AddEmergencyContactActivity.class);
        // Opens the contact editor as a new task and finishes, so back does not return to this
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
