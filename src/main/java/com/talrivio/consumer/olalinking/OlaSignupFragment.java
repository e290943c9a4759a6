/*
 * Collects a name, an e-mail, a phone number and a password typed twice, checks each field as
 * focus leaves it, and posts a signed sign-up request when the user submits. onCreateView binds
 * the views and registers this fragment as the text, focus and editor listener of every input.
 * loadSavedValues then fills the fields from the TFSCustomerApp preferences and resolves a device
 * id, and onStart lays any non-empty prefills over them. All checks share one errorText banner,
 * styled red for errors and green for the password hint. Submitting by the button or by the
 * keyboard's Enter/Go runs validateForm; if that passes, the parameter map is built, signed
 * through ApiClient and sent as a SignedChecksumRequest.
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
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.talrivio.consumer.R;
import com.talrivio.consumer.ConsumerApp;
import com.talrivio.consumer.password.PasswordStrengthChecker;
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

public class OlaSignupFragment extends Fragment implements TextWatcher,
        OnClickListener, OnFocusChangeListener, OnEditorActionListener {
    protected static final String TAG = OlaSignupFragment.class
            .getSimpleName();
    private EditText phoneText;
    private EditText reEnterPasswordText;
    private boolean pendingSubmit;
    /**
     * Stops onEditorAction from submitting twice; it is set just before submitSignup, and in this
     * class it is cleared only when validation fails.
     */
    private boolean submitInProgress;
    private TextView signUpButton;
    /**
     * Created in loadSavedValues and shown while the sign-up request is in flight; it is
     * protected, so other classes in this package can reach it.
     */
    protected ProgressDialog progressDialog;
    private EditText nameText;
    private AutoCompleteTextView emailText;
    private EditText passwordText;
    private TextView errorText;
    private ScrollView scrollView;
    /**
     * When non-empty, onCreateView puts this into the e-mail field and moves focus to the password
     * field.
     */
    private String initialEmail;
    private SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Static, so every instance of this fragment shares one set of values; deviceId falls back to
     * androidId when the telephony id is empty.
     */
    private static String deviceId, androidId;
    private PasswordStrengthChecker passwordChecker;
    private TextView loginLink;
    private TextView agreementText;
    /**
     * These three prefills are applied in onStart, after loadSavedValues, and each one only when
     * it is non-empty.
     */
    private String prefillEmail;
    private String prefillName;
    private String prefillPhone;
    private ImageView backButton;
    /**
     * Holds the signed parameter map built by the latest submitSignup.
     */
    Map<String, String> requestParams;

    /**
     * Both submit flags start false, so the first Enter/Go action can submit.
     */
    public OlaSignupFragment() {
        pendingSubmit = false;
        submitInProgress = false;
    }

    public static OlaSignupFragment newInstance(Bundle arguments) {
        OlaSignupFragment fragment = new OlaSignupFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_getola_account, container,
                false);
        scrollView = (ScrollView) v.findViewById(R.id.sign_up_scroll_view);
        errorText = (TextView) v.findViewById(R.id.error_text);
        agreementText = (TextView) v.findViewById(R.id.agreement_txt2);
        // The terms text is HTML; LinkMovementMethod makes the links in it tappable.
        agreementText.setText(Html
                .fromHtml(getString(R.string.user_terms_link_text)));
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        phoneText = (EditText) v.findViewById(R.id.phone_number_txt);
        passwordText = (EditText) v.findViewById(R.id.password_txt);
        reEnterPasswordText = (EditText) v.findViewById(R.id.re_enter_password_txt);
        nameText = (EditText) v.findViewById(R.id.name_txt);
        emailText = (AutoCompleteTextView) v.findViewById(R.id.email_txt);
        if (TextUtils.isEmpty(initialEmail)) {
            emailText.requestFocus();
        } else {
            emailText.setText(initialEmail);
            passwordText.requestFocus();
        }
        // Offers the account e-mail addresses that ValidationUtils finds on the device as
        // autocomplete suggestions.
        emailText.setAdapter(new ArrayAdapter<String>(getActivity(),
                R.layout.item_simple_dropdown, ValidationUtils
                        .getAccountEmails(getActivity())));
        signUpButton = (TextView) v.findViewById(R.id.sign_up);
        signUpButton.setOnClickListener(this);
        loginLink = (TextView) v.findViewById(R.id.login_using_existing_account);
        loginLink.setOnClickListener(this);
        // Sets the starting button state before any listener runs; while any of the five fields is
        // empty the button starts disabled.
        updateSubmitButton();
        attachListeners();
        passwordChecker = new PasswordStrengthChecker(getActivity());
        showKeyboard(emailText);
        backButton = (ImageView) v.findViewById(R.id.sign_up_back);
        backButton.setOnClickListener(this);
        // Must come after the views are bound: it writes into phoneText, emailText and nameText,
        // and it creates the progress dialog that submitSignup shows.
        loadSavedValues();
        return v;
    }

    private void loadSavedValues() {
        prefs = getActivity().getSharedPreferences("TFSCustomerApp",
                getActivity().MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // ANDROID_ID is read first so it can stand in when the telephony device id comes back
        // empty.
        androidId = Settings.Secure.getString(getActivity()
                .getContentResolver(), Settings.Secure.ANDROID_ID);
        TelephonyManager mTelephonyManager = (TelephonyManager) getActivity()
                .getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = mTelephonyManager.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = androidId;
        }
        progressDialog = new ProgressDialog(getActivity(),
                R.style.TransparentProgressDialog);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(
                R.drawable.custom_progress_background));
        // Not cancellable, so the dialog stays up until code dismisses it, for example through
        // dismissProgress.
        progressDialog.setCancelable(false);
        // Each missing key gives an empty string, which leaves that field blank.
        phoneText.setText(prefs.getString("customer_number", ""));
        emailText.setText(prefs.getString("customer_email", ""));
        nameText.setText(prefs.getString("customer_name", ""));
    }

    /**
     * Prefills are applied on every start, after onCreateView, so they win over the values loaded
     * from preferences.
     */
    @Override
    public void onStart() {
        super.onStart();
        applyPrefills();
    }

    /**
     * Network availability is checked only on resume; INVISIBLE hides the sign-up button but keeps
     * its space in the layout.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!ValidationUtils.isNetworkAvailable(getActivity()))
            signUpButton.setVisibility(View.INVISIBLE);
        else
            signUpButton.setVisibility(View.VISIBLE);
    }

    /**
     * A prefill is applied only when it is non-empty, so a missing one leaves the field's current
     * text alone.
     */
    private void applyPrefills() {
        if (!TextUtils.isEmpty(prefillEmail))
            emailText.setText(prefillEmail);
        if (!TextUtils.isEmpty(prefillName))
            nameText.setText(prefillName);
        if (!TextUtils.isEmpty(prefillPhone))
            phoneText.setText(prefillPhone);
    }

    /**
     * This one fragment handles focus, text and editor events for all five inputs; the scroll view
     * gets only the focus listener.
     */
    private void attachListeners() {
        phoneText.setOnFocusChangeListener(this);
        phoneText.addTextChangedListener(this);
        phoneText.setOnEditorActionListener(this);
        passwordText.setOnFocusChangeListener(this);
        passwordText.addTextChangedListener(this);
        passwordText.setOnEditorActionListener(this);
        reEnterPasswordText.setOnFocusChangeListener(this);
        reEnterPasswordText.addTextChangedListener(this);
        reEnterPasswordText.setOnEditorActionListener(this);
        nameText.setOnFocusChangeListener(this);
        nameText.addTextChangedListener(this);
        nameText.setOnEditorActionListener(this);
        emailText.setOnFocusChangeListener(this);
        emailText.addTextChangedListener(this);
        emailText.setOnEditorActionListener(this);
        scrollView.setOnFocusChangeListener(this);
    }

    /**
     * Requires the view's direct parent to be a FloatLabelLayout; otherwise the cast throws.
     */
    private void setLabelFloating(View view) {
        FloatLabelLayout parent = (FloatLabelLayout) view.getParent();
        parent.updateLabelState(true);
    }

    /**
     * Sign-up records the ola_create_account event through the activity before it hides the
     * keyboard and submits.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.sign_up:
            ((LinkingActivity) getActivity()).tagEvent("ola_create_account");
            hideKeyboard(emailText);
            submitSignup();
            break;
        case R.id.login_using_existing_account:
            ((LinkingActivity) getActivity()).showOlaAccountFragment();
            break;
        case R.id.sign_up_back:
            getActivity().onBackPressed();
            break;
        }
    }

    /**
     * On focus loss, the field that lost focus is checked alone and the banner is shown or hidden
     * to match. On focus gain, the button state is refreshed and the password field shows its
     * green hint.
     */
    @Override
    public void onFocusChange(View view, boolean isFocused) {
        setLabelFloating(view);
        if (!view.hasFocus()) {
            switch (view.getId()) {
            case R.id.name_txt:
                // The name only needs content; the button is refreshed whether or not the check
                // passed.
                if (ValidationUtils.hasContent(nameText.getText().toString())) {
                    hideErrorBanner();
                } else
                    showErrorMessage(getResources().getString(
                            R.string.empty_fields_hint));
                updateSubmitButton();
                break;
            case R.id.phone_number_txt:
                // Unlike the other fields, the phone field refreshes the button only when the
                // number is valid.
                if (ValidationUtils.isValidPhone(phoneText.getText()
                        .toString())) {
                    hideErrorBanner();
                    updateSubmitButton();
                } else
                    showErrorMessage(getResources().getString(
                            R.string.invalid_number_hint));
                break;
            case R.id.email_txt:
                // The e-mail is trimmed first, so spaces around a good address do not fail it.
                if (ValidationUtils.isValidEmail(emailText.getText().toString()
                        .trim())) {
                    hideErrorBanner();
                } else
                    showErrorMessage(getResources().getString(
                            R.string.invalid_email_id_hint));
                updateSubmitButton();
                break;
            case R.id.password_txt:
                // Restores the red error style first, because the green hint shown on focus gain
                // changed the banner's colours and showErrorMessage does not set colours.
                resetErrorBanner();
                String password = passwordText.getText().toString();
                if (ValidationUtils.hasText(password)) {
                    // Only a WEAK result shows a message; any other strength refreshes the button.
                    // A common password gets its own message, while the length, letters-only, case
                    // and special-character rules all share the reset tip.
                    PasswordStrengthChecker.Strength passwordStrength = passwordChecker
                            .check(password);
                    if (passwordStrength == PasswordStrengthChecker.Strength.WEAK) {
                        switch (passwordStrength.failedRule) {
                        case PASSWORD_LENGTH:
                            showErrorMessage(getResources().getString(
                                    R.string.reset_password_tip));
                            break;
                        case COMMON_PASSWORD:
                            showErrorMessage(getResources().getString(
                                    R.string.password_too_simple));
                            break;
                        case ALPHA_PASSWORD:
                            showErrorMessage(getResources().getString(
                                    R.string.reset_password_tip));
                            break;
                        case UPPER_LOWER_PASSWORD:
                            showErrorMessage(getResources().getString(
                                    R.string.reset_password_tip));
                            break;
                        case SPECIAL_CHAR_PASSWORD:
                            showErrorMessage(getResources().getString(
                                    R.string.reset_password_tip));
                            break;
                        default:
                            break;
                        }
                    }
                    else {
                        updateSubmitButton();
                    }
                }
                else
            {
                        // An empty password gets the general empty-fields message.
                        showErrorMessage(getResources().getString(
                                R.string.empty_fields_hint));
                    }

                break;
            case R.id.re_enter_password_txt:
                String passwordText1 = passwordText.getText().toString();
                String passwordText2 = reEnterPasswordText.getText().toString();
                // An empty confirmation gets the empty-fields message; otherwise it must equal the
                // password. For example, "abc1" against "abc2" shows the mismatch hint and leaves
                // the button as it was.
                if (ValidationUtils.isNonEmpty(passwordText2))
                    if (!ValidationUtils.bothNonEmptyAndEqual(passwordText1,
                            passwordText2))
                        showErrorMessage(getResources().getString(
                                R.string.password_match_failed_hint));
                    else {
                        hideErrorBanner();
                        updateSubmitButton();
                    }
                else
                showErrorMessage(getResources().getString(
                            R.string.empty_fields_hint));
                break;
            default:
                // Any other view only logs.
                AppLogger.log("onFocus changed on unknown field");
                break;
            }
        } else {
            // The green hint shown here is reverted by resetErrorBanner when the password field
            // loses focus.
            if (view.getId() == R.id.password_txt) {
                showInfoMessage(getResources().getString(
                        R.string.password_letters_numbers));
            }
            updateSubmitButton();
        }
    }

    /**
     * Sets the banner to a red background with white text and hides it; it is the only undo for
     * showInfoMessage's green style.
     */
    private void resetErrorBanner() {
        errorText
                .setBackgroundColor(getResources().getColor(R.color.ola_red_dark));
        errorText.setTextColor(getResources().getColor(R.color.ola_white));
        errorText.setText("");
        errorText.setVisibility(View.GONE);
    }

    /**
     * Hides the banner and keeps its colours.
     */
    private void hideErrorBanner() {
        errorText.setText("");
        errorText.setVisibility(View.GONE);
    }

    /**
     * Enables the button as soon as all five fields are non-empty; whether the values are valid is
     * checked later, in validateForm.
     */
    private void updateSubmitButton() {
        if ((!TextUtils.isEmpty(emailText.getText().toString()))
                && (!TextUtils.isEmpty(phoneText.getText().toString()))
                && !TextUtils.isEmpty(passwordText.getText().toString())
                && !TextUtils.isEmpty(reEnterPasswordText.getText().toString())
                && (!TextUtils.isEmpty(nameText.getText().toString()))) {
            signUpButton.setTextColor(this.getResources().getColor(
                    R.color.ola_button_text_color));
            signUpButton.setEnabled(true);

        } else {
            signUpButton.setTextColor(this.getResources().getColor(
                    R.color.ola_button_disabled_text_color));
            signUpButton.setEnabled(false);

        }
    }

    /**
     * Uses whatever colours the banner has at that moment.
     */
    private void showErrorMessage(String message) {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(message);
    }

    /**
     * Green background and black text mark an informational message on the same banner that shows
     * errors.
     */
    private void showInfoMessage(String message) {
        errorText.setText(message);
        errorText.setBackgroundColor(getResources().getColor(
                R.color.ola_green_flurescent));
        errorText.setTextColor(getResources().getColor(R.color.ola_black));
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * Checks in a fixed order and reports only the first failure: password strength, then e-mail,
     * password match, name and phone. For example, a weak password together with a bad e-mail
     * shows only the password message, and the method returns false.
     */
    private boolean validateForm() {
        boolean isFormValid = false;
        Activity activity = this.getActivity();
        // Puts the red style back before any message can be shown.
        resetErrorBanner();
        String password = passwordText.getText().toString();
        PasswordStrengthChecker.Strength p1 = passwordChecker.check(password);
        if (p1 == PasswordStrengthChecker.Strength.WEAK) {
            switch (p1.failedRule) {
                case PASSWORD_LENGTH:
                    hideErrorBanner();
                    showErrorMessage(getResources().getString(R.string.reset_password_tip));
                    break;
                case COMMON_PASSWORD:
                    hideErrorBanner();
                    showErrorMessage(getResources().getString(R.string.password_too_simple));
                    break;
                case ALPHA_PASSWORD:
                    hideErrorBanner();
                    showErrorMessage(getResources().getString(R.string.reset_password_tip));
                    break;
                case UPPER_LOWER_PASSWORD:
                    hideErrorBanner();
                    showErrorMessage(getResources().getString(R.string.reset_password_tip));
                    break;
                case SPECIAL_CHAR_PASSWORD:
                    hideErrorBanner();
                    showErrorMessage(getResources().getString(R.string.reset_password_tip));
                    break;
                default:
                    break;
            }
        }
        else if (!ValidationUtils.isValidEmail(emailText.getText().toString()
                .trim())) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(activity.getString(R.string.invalid_email_id_hint));
        } else if (!ValidationUtils.bothNonEmptyAndEqual(passwordText
                .getText().toString(), reEnterPasswordText.getText().toString())) {
            errorText.setVisibility(View.VISIBLE);
            errorText
                    .setText(activity.getString(R.string.password_match_failed_hint));

        } else if (!ValidationUtils.hasContent(nameText.getText().toString())) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(activity.getString(R.string.empty_fields_hint));
        } else if (!ValidationUtils.isValidPhone(phoneText.getText()
                .toString())) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(activity.getString(R.string.invalid_number_hint));
        } else
            isFormValid = true;
        return isFormValid;
    }

    /**
     * Treats a hardware Enter key or the keyboard's Go action as submit and returns true for them;
     * any other action returns false and is left to the editor.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean handled = false;

        if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                || (actionId == EditorInfo.IME_ACTION_GO)) {
            // the user is done typing.
            handled = true;
            // A repeated Enter does nothing while submitInProgress is set; the flag clears when
            // validation fails.
            if (!submitInProgress) {
                submitInProgress = true;
                submitSignup();

            }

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
     * Runs for each watched field and sees only that field's text. Non-empty text, or a valid
     * phone number, goes on to updateSubmitButton, which checks all five fields; an emptied field
     * disables the button at once.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (ValidationUtils.isValidPhone(s.toString())
                || ValidationUtils.isNonEmpty(s.toString()))
            updateSubmitButton();
        else {
            signUpButton.setTextColor(this.getResources().getColor(
                    R.color.ola_button_disabled_text_color));
            signUpButton.setEnabled(false);
        }

    }

    /**
     * Null check needed because the dialog exists only after loadSavedValues has run.
     */
    final void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Hides the keyboard using the view's window token; a null view is ignored.
     */
    private void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Toggles the soft keyboard with SHOW_IMPLICIT; the view is only checked for null and is not
     * otherwise used.
     */
    private void showKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * Validates the form and, if it is valid, sends the sign-up request.
     */
    private void submitSignup() {
        hideAllKeyboards();
        boolean isValid = validateForm();
        if (!isValid) {
            // Clearing the flag lets the next Enter/Go action try again.
            submitInProgress = false;
            emailText.clearFocus();
        } else {
            errorText.setVisibility(View.GONE);
            progressDialog.show();
            final String phone = phoneText.getText().toString();
            final String email = emailText.getText().toString();
            // The password is encrypted before it goes into the request map, and that same
            // encrypted value is handed to the response listener.
            final String password = Encryptor.encrypt(passwordText
                    .getText().toString());
            final String name = nameText.getText().toString();
            requestParams = buildSignupParams(email, password, name, phone);
            String tag = "request_olasignup_tag";
            String url = AppConfig.tertiaryUrl
                    + "/api/consumer-app/user/ola/signup/";
            ConsumerApp.getInstance().cancelPendingRequests(tag);
            // The response listener gets the plain phone, e-mail and name along with the encrypted
            // password; errors go to VerificationErrorListener.
            ConsumerApp
                    .getInstance()
                    .addToRequestQueue(
                            // 1 is the POST request method
                            new SignedChecksumRequest(this, 1,
                                    url, new JSONObject(requestParams),
                                    new SignUpResponseListener(this, phone, email,
                                            password, name),
                                    new VerificationErrorListener(this)), tag);
        }
    }

    /**
     * Fills the map with the form values, the last saved location, the device and install ids and
     * verify=true, then swaps it for the signed map from signParams. A missing location is stored
     * as "0.0". If anything throws, the stack trace is printed and the map is returned as far as
     * it got, unsigned.
     */
    public Map<String, String> buildSignupParams(String email,
            String password, String name, String phone) {
        Map<String, String> requestParams = new HashMap<String, String>();
        try {
            requestParams.put("email", email);
            requestParams.put("password", password);
            requestParams.put("name", name);
            requestParams.put("mobile", phone);
            requestParams.put("lat", String.valueOf(prefs.getFloat(
                    "currentLatitude", 0)));
            requestParams.put("lng", String.valueOf(prefs.getFloat(
                    "currentLongitude", 0)));
            requestParams.put("device_id", deviceId);
            requestParams.put("install_id", prefs.getString("install_id", ""));
            requestParams.put("verify", String.valueOf(true));
            requestParams = signParams(requestParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logs a copy, so taking out the password does not change the map that is sent.
        if (AppConfig.debugLogging) {
            // Leave the password out of the log
            Map<String, String> loggedParams = new HashMap<String, String>(requestParams);
            loggedParams.remove("password");
            AppLogger.e("consumerApp", loggedParams.toString());
        }
        return requestParams;

    }

    /**
     * Turns the map into name/value pairs for ApiClient.addSessionParams and turns its result back
     * into a map; if a name appears twice in the result, the later value wins.
     */
    private Map<String, String> signParams(Map<String, String> params) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry
                    .getValue()));
        }
        List<NameValuePair> signedParams = ApiClient.addSessionParams(
                getActivity(), "", nameValuePairs);
        Map<String, String> signedParamMap = new HashMap<String, String>();
        for (NameValuePair pair : signedParams) {
            signedParamMap.put(pair.getName(), pair.getValue());
        }
        return signedParamMap;
    }

    /**
     * Hides the keyboard against each of the five inputs in turn, so it works whichever field has
     * focus.
     */
    private void hideAllKeyboards() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(emailText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(passwordText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(reEnterPasswordText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(phoneText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(nameText.getWindowToken(), 0);
    }
}
