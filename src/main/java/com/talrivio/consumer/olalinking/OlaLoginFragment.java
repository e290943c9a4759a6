/*
 * Collects a login id and password, checks them, and posts them as a signed JSON login request
 * through the app's shared request queue. Text and focus callbacks keep the login button enabled
 * only while both fields are non-empty. Tapping the button or pressing Enter or Go runs
 * attemptLogin, which shows the progress dialog and sets isRequestInProgress. The request,
 * response and error listener objects each hold this fragment and use its loginParams, progress
 * dialog and isRequestInProgress, so loginParams must be filled before Volley asks the request for
 * headers. setupState runs from onCreateView and loads prefs and deviceId, which buildLoginParams
 * needs, so no login can happen before it.
 */
package com.talrivio.consumer.olalinking;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivio.consumer.R;
import com.talrivio.consumer.ConsumerApp;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.widget.FloatLabelLayout;
import com.talrivio.net.ApiClient;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.Encryptor;
import com.talrivio.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OlaLoginFragment extends Fragment implements TextWatcher,
        View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {

    public static final String TAG = OlaLoginFragment.class.getSimpleName();

    private AutoCompleteTextView loginIdField;
    private EditText passwordField;
    private TextView createAccountButton, forgotPasswordButton;
    private TextView errorText;

    /**
     * Holds the last parameters built by attemptLogin, after session params are merged in.
     * OlaLoginRequest reads this map to compute its checksum header, so it must be the same map
     * that was sent as the JSON body.
     */
    Map<String, String> loginParams;

    private LinearLayout noNetworkLayout;
    private TextView noInternetText;
    protected ProgressDialog progressDialog;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Both ids are static, so the values set by the latest setupState are shared by every
     * instance. deviceId falls back to androidId when the telephony id is empty.
     */
    private static String androidId;
    private static String deviceId;
    private TextView loginButton;
    /**
     * Blocks duplicate submissions. It becomes true once validation passes and is reset by a
     * validation failure, by the error listener, or by an error status in the response listener. A
     * success response leaves it true.
     */
    boolean isRequestInProgress = false;
    private ImageView backButton;
    /**
     * Comes from the argument key mPrepopulateStr. Null or empty means the saved customer_email is
     * shown instead.
     */
    private String prepopulateStr;

    private ForgotPasswordListener listener;

    /**
     * args may carry mPrepopulateStr to prefill the login id field.
     */
    public static OlaLoginFragment newInstance(Bundle args) {
        OlaLoginFragment fragment = new OlaLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            prepopulateStr = bundle.getString("mPrepopulateStr", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ola_login, container, false);

        loginButton = (TextView) view.findViewById(R.id.login);
        loginButton.setOnClickListener(this);

        errorText = (TextView) view.findViewById(R.id.login_errorText);
        loginIdField = (AutoCompleteTextView) view.findViewById(R.id.login_id);
        // Focus is requested before the focus listener is attached, so this first focus does not
        // reach onFocusChange.
        loginIdField.requestFocus();
        loginIdField.setOnFocusChangeListener(this);
        loginIdField.addTextChangedListener(this);

        // Suggestions in the login id dropdown come from the device's account emails.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                R.layout.item_simple_dropdown,
                ValidationUtils.getAccountEmails(getActivity()));
        loginIdField.setAdapter(adapter);

        passwordField = (EditText) view.findViewById(R.id.login_password_txt);
        passwordField.setOnEditorActionListener(this);
        passwordField.addTextChangedListener(this);
        passwordField.setOnFocusChangeListener(this);

        createAccountButton = (TextView) view
                .findViewById(R.id.create_new_acc_button);
        createAccountButton.setOnClickListener(this);

        forgotPasswordButton = (TextView) view.findViewById(R.id.forgot_pwd_button);
        forgotPasswordButton.setOnClickListener(this);

        noNetworkLayout = (LinearLayout) view
                .findViewById(R.id.view_no_network_state);
        noInternetText = (TextView) view.findViewById(R.id.no_internet_txt);
        backButton = (ImageView) view.findViewById(R.id.login_back);
        backButton.setOnClickListener(this);

        showKeyboard(loginIdField);
        // Must come after every view is bound, because its setText calls fire afterTextChanged,
        // which reads the password field, error text and login button.
        setupState();

        return view;
    }

    private void setupState() {
        // Uses the same preferences file that holds customer_email, install_id and the saved
        // coordinates used by buildLoginParams.
        prefs = getActivity().getSharedPreferences("TFSCustomerApp", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        if (TextUtils.isEmpty(deviceId))
            deviceId = androidId;

        loginIdField.setText(prepopulateStr);

        // The dialog cannot be cancelled, so it closes only through dismissProgress.
        progressDialog = new ProgressDialog(getActivity(),
                R.style.TransparentProgressDialog);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(
                R.drawable.custom_progress_background));
        progressDialog.setCancelable(false);

        // The prefilled id wins. The saved email is used only when no non-empty id came in the
        // arguments.
        if (TextUtils.isEmpty(prepopulateStr))
            loginIdField.setText(prefs.getString("customer_email", ""));
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // INVISIBLE hides the button but keeps its space in the layout. Network state is checked
        // only on resume, not while the screen is showing.
        if (!ValidationUtils.isNetworkAvailable(getActivity())) {
            loginButton.setVisibility(View.INVISIBLE);
        } else {
            loginButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        onDetachCleanup();
    }

    /**
     * The login id must have text after trimming, while the password is checked untrimmed. When
     * both are bad, only the login id hint is shown.
     */
    private boolean validateInputs() {
        boolean emailOrPhoneValid = ValidationUtils.hasText(loginIdField.getText().toString().trim());
        boolean passwordValid = ValidationUtils.isNonEmpty(passwordField.getText().toString());
        boolean result = emailOrPhoneValid && passwordValid;
        if (result == false) {
            errorText.setBackgroundColor(getResources().getColor(R.color.ola_red_dark));
            errorText.setTextColor(getResources().getColor(R.color.ola_white));
            if (emailOrPhoneValid == false)
                showError(getActivity().getString(
                        R.string.invalid_login_id_hint));
            else
                showError(getActivity().getString(
                        R.string.invalid_password_hint));
        }
        return result;
    }

    /**
     * The field's direct parent must be a FloatLabelLayout, or the cast throws.
     */
    private void setLabelActive(View view) {
        FloatLabelLayout parent = (FloatLabelLayout) view.getParent();
        parent.updateLabelState(true);
    }

    /**
     * The label is made active on both focus gain and focus loss.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        setLabelActive(v);
        onFieldFocused(v);
    }

    /**
     * Only the password field re-checks the button state on focus. The login id field is covered
     * by its text watcher.
     */
    private void onFieldFocused(View view) {
        switch (view.getId()) {

            case R.id.login_password_txt:
                updateLoginButtonState();
                break;

            default:
                break;
        }
    }

    private void updateLoginButtonState() {
        String email = loginIdField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();

        boolean isValid = !TextUtils.isEmpty(email) && !TextUtils.isEmpty(password);
        if (isValid) {
            errorText.setVisibility(View.GONE);
            loginButton.setTextColor(getResources().getColor(R.color.ola_button_text_color));
            loginButton.setEnabled(true);
        } else {
            loginButton.setTextColor(getResources().getColor(R.color.ola_button_disabled_text_color));
            loginButton.setEnabled(false);
            errorText.setBackgroundColor(getResources().getColor(R.color.ola_red_dark));
            errorText.setTextColor(getResources().getColor(R.color.ola_white));
            showError(getActivity().getString(
                    R.string.empty_login_fields_hint));
        }
    }

    private void showError(String error) {
        errorText.setText(error);
    }

    protected void onDetachCleanup() {
        if (isDetached()) {

        }
    }

    /**
     * The create-account, login and forgot-password cases cast the host to LinkingActivity or use
     * the attached listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.create_new_acc_button:
                ((LinkingActivity) getActivity()).tagEvent("ola_login_createnew");
                ((LinkingActivity) getActivity()).showAccountFragment();
                break;

            case R.id.login_back:
                hideKeyboard(loginIdField);
                getActivity().onBackPressed();
                break;

            case R.id.forgot_pwd_button:
                // The login id is passed on only when it is a valid phone number. Otherwise the
                // listener gets an empty string.
                String email = "";
                if(ValidationUtils.isValidPhone(loginIdField.getText().toString().trim()))
                    email = loginIdField.getText().toString().trim();
                listener.onForgotPasswordRequested(email);
                break;

            case R.id.login:
                // Ignores taps while a login is pending, so only one request is sent per attempt.
                if (!isRequestInProgress) {
                    ((LinkingActivity) getActivity()).tagEvent("ola_login");
                    hideKeyboard(loginIdField);
                    attemptLogin();
                }
                break;
        }
    }

    /**
     * Called by the response and error listeners. The null check covers calls made before
     * setupState creates the dialog.
     */
    final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * @param editText view whose window the soft keyboard is hidden from
     */
    private void hideKeyboard(View editText) {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Toggles the soft keyboard for the window as a whole. v is only checked for null and does not
     * pick the target.
     */
    private void showKeyboard(View v) {
        if (v != null) {
            InputMethodManager inputMgr = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * Reacts to the Enter key or the IME Go action. It reports the event as handled even when a
     * request is already pending, so the keyboard does not act on it further.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                || (actionId == EditorInfo.IME_ACTION_GO)) {
            if (!isRequestInProgress)
                attemptLogin();
            handled = true;
        }
        return handled;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Re-checks the login button after every edit to either field, because both fields share this
     * watcher.
     */
    @Override
    public void afterTextChanged(Editable s) {
        updateLoginButtonState();
    }

    /**
     * The host activity must implement ForgotPasswordListener, or attaching fails with a
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (ForgotPasswordListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement ForgotPwClicklistener.");
        }
    }

    private void attemptLogin() {
        boolean isValid = validateInputs();

        if (!isValid) {
            // On failure the flag is reset and focus is cleared, and the hint set by
            // validateInputs stays visible.
            loginIdField.clearFocus();
            isRequestInProgress = false;
            return;
        } else {
            isRequestInProgress = true;
            progressDialog.show();
        }
        // The password is encrypted before it goes into the parameters. loginParams is assigned
        // before the request is built, because getHeaders reads it.
        loginParams = buildLoginParams(loginIdField.getText().toString(),
                Encryptor.encrypt(passwordField.getText().toString()));
        String loginUrl = AppConfig.tertiaryUrl + "/api/consumer-app/user/ola/login/";
        // Any earlier login still queued under the same tag is cancelled, so at most one login is
        // outstanding.
        ConsumerApp.getInstance().cancelPendingRequests((Object) "request_olalogin_tag");
        // 1 is Volley's POST method. The body is the JSON form of loginParams.
        OlaLoginRequest request = new OlaLoginRequest(this, 1, loginUrl, new JSONObject(loginParams),
                new OlaLoginResponseListener(this),
                new OlaLoginErrorListener(this));
        ConsumerApp.getInstance().addToRequestQueue(request, "request_olalogin_tag");
    }

    /**
     * Missing coordinates default to 0.0 and become "0.0", for example 12.97f becomes "12.97". If
     * anything throws, the trace is printed and the map built so far is returned, unsigned if
     * signParams failed.
     */
    public Map<String, String> buildLoginParams(String loginId,
                                                String password) {

        Map<String, String> params = new HashMap<String, String>();

        try {

            params.put("login_id", loginId);
            params.put("password", password);

            float latitude = prefs.getFloat("currentLatitude", 0.0f);
            float longitude = prefs.getFloat("currentLongitude", 0.0f);

            String latstring = String.valueOf(latitude);
            String longstring = String.valueOf(longitude);

            params.put("lat", latstring);
            params.put("lng", longstring);
            params.put("install_id", prefs.getString("install_id", ""));
            params.put("device_id", deviceId);

            // The signed map replaces the original, so the caller gets the session parameters
            // merged in.
            params = signParams(params);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A copy is logged so that removing the password does not change the map that is sent.
        if (AppConfig.debugLogging) {
            // Keep the password out of the log
            Map<String, String> loggable = new HashMap<String, String>(params);
            loggable.remove("password");
            AppLogger.e("consumerApp", loggable.toString());
        }

        return params;
    }

    /**
     * Converts the map to name-value pairs so ApiClient.addSessionParams can append to them, then
     * back to a map. If two pairs share a name, the later one wins.
     */
    private Map<String, String> signParams(Map<String, String> params) {
        List<NameValuePair> kvPairs = new ArrayList<>();
        for (Map.Entry<String, String> entry : params.entrySet())
            kvPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        kvPairs = ApiClient.addSessionParams(getActivity(), "", kvPairs);
        Map<String, String> params2 = new HashMap<>();
        for (NameValuePair pair : kvPairs)
            params2.put(pair.getName(), pair.getValue());
        return params2;
    }

    /**
     * Implemented by the host activity and checked in onAttach.
     */
    public interface ForgotPasswordListener {
        void onForgotPasswordRequested(String email);
    }


}
