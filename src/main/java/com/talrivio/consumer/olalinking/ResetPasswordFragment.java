/*
 * Drives a two-step password reset. Before OTP verification, the entered mobile number is posted
 * to request an OTP. When the fragment is created with otpverified set, a new password is
 * validated, posted with the token from the arguments and, on success, used to log in. Each step
 * shows the progress dialog and stores its parameter map in a package field. It then queues a
 * request object whose getHeaders reads that same field back to build a checksum header. Listener
 * classes in the package receive the replies, dismiss the dialog, and call requestLogin or the
 * hosting LinkingActivity. One text view serves for error, tip and success messages.
 */
package com.talrivio.consumer.olalinking;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivio.consumer.R;
import com.talrivio.consumer.ConsumerApp;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.password.PasswordStrengthChecker;
import com.talrivio.consumer.password.PasswordStrengthChecker.Strength;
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

public class ResetPasswordFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener
{
    public static final String TAG = ResetPasswordFragment.class.getSimpleName();
    /**
     * Comes from the arguments, not from mobileField. It is sent with the password update and as
     * login_id, so the number typed in the OTP step is not used there.
     */
    private String mobileNumber;

    /**
     * The bundle should carry otpverified, token and mobileNumber; onCreate reads each with a
     * default.
     */
    public static ResetPasswordFragment newInstance(Bundle bundle) {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Shown by each request method and dismissed by every response and error listener. It is
     * created in onCreateView, so no request may start before the view exists.
     */
    protected ProgressDialog progressDialog;

    /**
     * Package-visible so HideErrorRunnable can hide it.
     */
    TextView errorText;
    EditText mobileField;
    private ActivityListener activityListener;
    private ResultListener resultListener;
    private LinearLayout enterMobileGroup;
    private TextView resetButton;
    private LinearLayout passwordGroup;
    private EditText newPasswordField;
    private EditText reenterPasswordField;
    private LinearLayout noNetworkView;
    private TextView noInternetText;
    private ImageView backButton;
    /**
     * Both watchers are created in onCreate by initListeners, before onCreateView attaches them.
     */
    private TextWatcher mobileWatcher;
    private TextWatcher passwordWatcher;
    private String prefilledMobile;
    /**
     * Selects the step. It is set only from the arguments in onCreate and never changes
     * afterwards.
     */
    private boolean otpVerified;
    private String token;
    private PasswordStrengthChecker passwordValidator;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Static, so they are shared by all instances and overwritten whenever any instance creates
     * its view.
     */
    private static String androidId;
    private static String deviceId;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With a bundle, a missing key falls back to false or the empty string. With no bundle at
        // all, otpVerified stays false and token and mobileNumber stay null.
        if(args != null) {
            otpVerified = args.getBoolean("otpverified", false);
            token = args.getString("token", "");
            mobileNumber = args.getString("mobileNumber", "");
        }
        // Must run before onCreateView, which passes these watchers to the fields.
        initListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume. With no network the action button is hidden and the no-network
        // view shown; when the network is back, the reverse. Both views come from onCreateView,
        // which runs before onResume.
        if(!ValidationUtils.isNetworkAvailable(getActivity()))
        {
            noNetworkView.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.INVISIBLE);
        }else{
            resetButton.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        AppLogger.log("onCreateView +");
        View rootView = inflater.inflate(R.layout.fragment_reset_password, container, false);

        resetButton = (TextView) rootView.findViewById(R.id.reset_pw_ok_btn);
        resetButton.setOnClickListener(this);

        errorText = (TextView) rootView.findViewById(R.id.reset_password_errorText);
        enterMobileGroup = (LinearLayout) rootView.findViewById(R.id.enter_mobile_viewgroup);
        passwordGroup = (LinearLayout) rootView.findViewById(R.id.reset_password_viewgroup);
        
        mobileField = (EditText) rootView.findViewById(R.id.enter_mobile);
        // Only the mobile field and the re-entry field get text watchers; the new-password field
        // is tracked through focus changes instead.
        mobileField.addTextChangedListener(mobileWatcher);
        
        newPasswordField = (EditText) rootView.findViewById(R.id.reset_password_new);
        reenterPasswordField = (EditText) rootView.findViewById(R.id.reset_password_re_enter);
        reenterPasswordField.addTextChangedListener(passwordWatcher);
        newPasswordField.setOnFocusChangeListener(this);
        reenterPasswordField.setOnFocusChangeListener(this);
        noNetworkView = (LinearLayout) rootView.findViewById(R.id.view_no_network_state);
        noInternetText = (TextView) rootView.findViewById(R.id.no_internet_txt);
        noInternetText.setText(R.string.no_internet);
        backButton = (ImageView) rootView.findViewById(R.id.reset_password_back);
        backButton.setOnClickListener(this);
        this.passwordValidator = new PasswordStrengthChecker(getActivity());

        if(ValidationUtils.hasText(prefilledMobile))
            mobileField.setText(prefilledMobile);
        mobileField.requestFocus();

        progressDialog = new ProgressDialog(getActivity(), R.style.TransparentnobgProgressDialog);
        Drawable drawable = getActivity().getResources().getDrawable(R.drawable.custom_progress_background);
        progressDialog.setIndeterminateDrawable(drawable);
        // Not cancelable, so only the listeners' dismiss calls clear it.
        progressDialog.setCancelable(false);

        // The mobile step is laid out first; showPasswordForm below switches to the password step
        // when the arguments mark the OTP as verified.
        resetButton.setText(getString(R.string.reset_password_continue));
        enterMobileGroup.setVisibility(View.VISIBLE);
        passwordGroup.setVisibility(View.GONE);

        // The login step reads currentLatitude, currentLongitude and install_id from this file.
        prefs = getActivity().getSharedPreferences("TFSCustomerApp", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Sent as device_id at login.
        deviceId = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

        // Fall back to the Android ID when no telephony device ID is available
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = androidId;
        }

        if(this.otpVerified)
            showPasswordForm();
        
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initListeners() {
        this.mobileWatcher = new MobileTextWatcher(this);
        this.passwordWatcher = new PasswordTextWatcher(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId())
        {
            case R.id.reset_password_back:
                getActivity().onBackPressed();
                break;
            case R.id.reset_pw_ok_btn:
                // The same button serves both steps. After verification it validates and submits
                // the new password. Before that, it requests an OTP for the number in mobileField
                // as typed.
                if(otpVerified)
                {
                    if(validatePasswords())
                    {
                        hideKeyboard(newPasswordField);
                        requestPasswordUpdate();
                    }
                }else {
                    hideKeyboard(mobileField);
                    requestOtp();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each field holds the exact map last sent by its step. The matching request class reads it
     * back in getHeaders, so the field must not be replaced while that request is queued.
     */
    HashMap<String, String> otpParams;
    HashMap<String, String> passwordParams;
    Map<String, String> loginParams;

    private void requestPasswordUpdate() {
        this.progressDialog.show();
        // The map is built and then replaced by its signed copy, so both the JSON body and the
        // checksum header include the session parameters.
        this.passwordParams = buildPasswordParams();
        this.passwordParams = this.signPasswordParams(this.passwordParams);
        JSONObject params = new JSONObject(this.passwordParams);
        String newPasswordUrl = AppConfig.tertiaryUrl + "/api/consumer-app/user/ola/forget-password/update-new-password/";
        AppLogger.log(newPasswordUrl);
        // 1 is Volley's Request.Method.POST.
        PasswordUpdateRequest jsonRequest = new PasswordUpdateRequest(this, 1, newPasswordUrl,
                params, new PasswordUpdateResponseListener(this),
                new PasswordUpdateErrorListener(this));
        ConsumerApp.getInstance().addToRequestQueue(jsonRequest);
    }

    private HashMap<String, String> buildPasswordParams()
    {
        HashMap<String, String> param = new HashMap<String, String>();
        // mobileNumber and token come from the arguments. Only the new-password field is read from
        // the screen, and its value is encrypted before sending. The re-entry field is only
        // compared locally.
        param.put("mobile", mobileNumber);
        param.put("token", token);
        String newPassword = newPasswordField.getText().toString();
        param.put("new_password", Encryptor.encrypt(newPassword));
        return param;
    }

    /**
     * Converts the map to name-value pairs and passes them to ApiClient.addSessionParams. The
     * returned list is folded back into a new map, where a name repeated in the list keeps its
     * last value. Used for both the OTP and the password maps.
     */
    private HashMap<String, String> signPasswordParams(
            Map<String, String> inputParams) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        for (Map.Entry<String, String> curParam : inputParams.entrySet()) {
            nameValuePairs.add(new BasicNameValuePair(curParam.getKey(), curParam.getValue()));
        }
        List<NameValuePair> outputParamList = ApiClient.addSessionParams(getActivity(),
                "", nameValuePairs);

        HashMap<String, String> map = new HashMap<String, String>();

        for(NameValuePair p : outputParamList){
            map.put(p.getName(), p.getValue());
        }
        return map;
    }

    /**
     * Enables the button only when the current step's fields have text: both password fields in
     * the password step, or the trimmed mobile number before it. For example, a mobile field
     * holding three spaces keeps the button disabled.
     */
    final void refreshButtonState() {
        if(this.otpVerified)
        {
            if(ValidationUtils.hasText(newPasswordField.getText().toString())
                    && ValidationUtils.hasText(reenterPasswordField.getText().toString()))
            {
                this.enableOkButton();
            }
            else {
                this.disableOkButton();
            }
        }
        else {
            if(ValidationUtils.hasText(mobileField.getText().toString().trim()))
            {
                this.enableOkButton();
            }
            else {
                this.disableOkButton();
            }
        }
    }

    final void enableOkButton() {
        this.resetButton.setTextColor(getResources().getColor(R.color.ola_button_text_color));
        this.resetButton.setEnabled(true);
    }

    final void disableOkButton() {
        this.resetButton.setTextColor(getResources().getColor(R.color.ola_button_disabled_text_color));
        this.resetButton.setEnabled(false);
    }

    private void highlightLabel(View view) {
        // Assumes each field's direct parent is a FloatLabelLayout; any other parent throws
        // ClassCastException.
        FloatLabelLayout parent = (FloatLabelLayout)view.getParent();
        parent.updateLabelState(true);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        this.highlightLabel(view);
        // Runs when the field has just lost focus. Only the new-password field is checked here;
        // the re-entry field waits until submit.
        if(!view.hasFocus())
        {
            switch(view.getId())
            {
                case R.id.reset_password_new:
                    this.clearError();
                    String newPassword = this.newPasswordField.getText().toString();
                    if(ValidationUtils.hasText(newPassword))
                    {
                        Strength strength = this.passwordValidator.check(newPassword);
                        // A weak password shows a hint and leaves the button state unchanged. Only
                        // a password that is not weak refreshes it.
                        if(strength == Strength.WEAK) {
                            // PASSWORD_LENGTH and the three character-class rules all show
                            // reset_password_tip; only COMMON_PASSWORD has its own message.
                            switch(strength.failedRule) {
                                case COMMON_PASSWORD:
                                    this.showError(getActivity().getString(R.string.password_too_simple));
                                    break;
                                case PASSWORD_LENGTH:
                                    this.showError(getActivity().getString(R.string.reset_password_tip));
                                    break;
                                case UPPER_LOWER_PASSWORD:
                                case ALPHA_PASSWORD:
                                case SPECIAL_CHAR_PASSWORD:
                                    this.showError(getActivity().getString(R.string.reset_password_tip));
                                    break;
                                default:
                                    break;
                            }
                        }else {
                            this.refreshButtonState();
                        }
                    }else {
                        // Leaving the field empty shows the invalid-password hint.
                        this.showError(getActivity().getString(R.string.invalid_password_hint));
                    }
                    break;
                default:
                    // Reached when the re-entry field loses focus; it is only logged.
                    AppLogger.log("onFocus changed on unknown field");
            }
        }else {
            // Focusing the new-password field shows the composition tip in success colours.
            // Focusing either field refreshes the button.
            if(view.getId() == R.id.reset_password_new) {
                this.showSuccess(getActivity().getString(R.string.password_letters_numbers));
            }
            this.refreshButtonState();
        }
    }

    private void showError(String string) {
        this.errorText.setVisibility(View.VISIBLE);
        this.errorText.setText(string);
        // Each call posts its own hide and earlier posts are not removed. So a second error shown
        // 4 s after the first is hidden about 1 s later, by the first post.
        this.errorText.postDelayed(new HideErrorRunnable(this), 5000L);
    }

    public interface ResultListener {
    }

    public interface ActivityListener {
    }

    protected void releaseResources() {
        if(this.isDetached()) {
        }
    }

    private void hideKeyboard(View view) {
        // A null view is ignored; otherwise the keyboard is closed through the view's window
        // token.
        if(view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Swaps only the visible groups and the button text. otpVerified is not set here, so onClick
     * and refreshButtonState still follow the step chosen by the arguments.
     */
    public void showPasswordForm() {
        this.enterMobileGroup.setVisibility(View.GONE);
        this.resetButton.setText(getString(R.string.reset_password_and_login));
        this.passwordGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true only when both fields have text, the new password is not rated WEAK and the two
     * fields match. Each failing case shows exactly one error and returns false.
     */
    private boolean validatePasswords() {
        boolean valid = false;
        String newPassword = this.newPasswordField.getText().toString();
        String reenterPassword = this.reenterPasswordField.getText().toString();

        if(ValidationUtils.hasText(newPassword)
                && ValidationUtils.hasText(reenterPassword)) {
            Strength strength = this.passwordValidator.check(newPassword);
            if(strength == Strength.WEAK) {
                switch(strength.failedRule) {
                    case COMMON_PASSWORD:
                        this.showError(getActivity().getString(R.string.password_too_simple));
                        break;
                    case PASSWORD_LENGTH:
                        this.showError(getActivity().getString(R.string.reset_password_tip));
                        break;
                    case UPPER_LOWER_PASSWORD:
                    case ALPHA_PASSWORD:
                    case SPECIAL_CHAR_PASSWORD:
                        this.showError(getActivity().getString(R.string.reset_password_tip));
                        break;
                    default:
                        break;
                }
            }
            else if(ValidationUtils.bothNonEmptyAndEqual(newPassword, reenterPassword)){
                valid  = true;
            }else
            {
                this.showError(getActivity().getString(R.string.password_match_failed_hint));
            }
        }else {
            this.showError(getActivity().getString(R.string.invalid_password_hint));
        }
        return valid;
    }

    private void clearError() {
        // Restores the error colours that showSuccess replaces, then hides the view with GONE,
        // unlike the INVISIBLE used by HideErrorRunnable.
        this.errorText.setBackgroundColor(getResources().getColor(R.color.ola_red_dark));
        this.errorText.setTextColor(getResources().getColor(R.color.ola_white));
        errorText.setText("");
        errorText.setVisibility(View.GONE);
    }

    /**
     * Posts no delayed hide. The tip stays until clearError hides it or a hide posted by an
     * earlier showError fires.
     */
    private void showSuccess(String string) {
        errorText.setText(string);
        this.errorText.setBackgroundColor(getResources().getColor(R.color.ola_green_flurescent));
        this.errorText.setTextColor(getResources().getColor(R.color.ola_black));
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops both listener references so the fragment keeps none after leaving its activity.
        this.activityListener = null;
        this.resultListener = null;
        releaseResources();
    }

    private void requestOtp(){
        this.progressDialog.show();
        // Same build-then-sign sequence as requestPasswordUpdate; the body holds the typed mobile
        // number plus the session parameters.
        this.otpParams = buildOtpParams();
        this.otpParams = this.signPasswordParams(this.otpParams);
        JSONObject params = new JSONObject(this.otpParams);
        String newPasswordUrl = AppConfig.tertiaryUrl + "/api/consumer-app/user/ola/forget-password/generate-otp/";
        AppLogger.log(newPasswordUrl);
        OtpRequest jsonRequest = new OtpRequest(this, 1, newPasswordUrl,
                params, new OtpRequestSuccessListener(this),
                new OtpRequestErrorListener(this));
        ConsumerApp.getInstance().addToRequestQueue(jsonRequest);
    }

    private HashMap<String, String> buildOtpParams()
    {
        HashMap<String, String> param = new HashMap<String, String>();
        // Sent untrimmed; refreshButtonState trims only for its empty check.
        param.put("mobile", mobileField.getText().toString());
        return param;
    }

    final void requestLogin() {
        // Called by PasswordUpdateResponseListener after a successful update.
        this.progressDialog.show();
        this.loginParams = this.buildLoginParams();
        final String loginUrl = AppConfig.tertiaryUrl + "/api/consumer-app/user/ola/login/";
        final String tag_request = "request_olalogin_tag";
        // Any request still queued under this tag is cancelled first. The new one is added under
        // the same tag, so only the latest login from this screen stays pending.
        ConsumerApp.getInstance().cancelPendingRequests(tag_request);

        // Unlike the other steps, the map is signed inside buildLoginParams rather than here.
        final LoginRequest loginRequest = new LoginRequest(this, 1, loginUrl, new JSONObject(this.loginParams),
                new LoginResponseListener(this), new LoginErrorListener(this));
        ConsumerApp.getInstance().addToRequestQueue(loginRequest, tag_request);
    }

    public Map<String, String> buildLoginParams(){

        Map<String, String> map = new HashMap<String, String>();
        try {
            // login_id is the mobile number from the arguments, and password is the new password
            // encrypted again.
            map.put("login_id", mobileNumber);
            map.put("password", Encryptor.encrypt(newPasswordField.getText().toString()));
            // Missing coordinates fall back to 0.0f, so an absent currentLatitude is sent as
            // "0.0".
            map.put("lat", String.valueOf(prefs.getFloat("currentLatitude", 0.0f)));
            map.put("lng", String.valueOf(prefs.getFloat("currentLongitude", 0.0f)));
            map.put("install_id", prefs.getString("install_id", ""));
            map.put("device_id", deviceId);
            map = signLoginParams(map);
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        if (AppConfig.debugLogging) {
            // Keep the password out of the log
            Map<String, String> loggable = new HashMap<String, String>(map);
            loggable.remove("password");
            AppLogger.logDebug("consumerApp", loggable.toString());
        }
        return map;
    }

    /**
     * Same pair conversion as signPasswordParams but returns a plain Map; a name repeated in the
     * returned list keeps its last value.
     */
    private Map<String, String> signLoginParams(Map<String, String> inputParams){
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> curParam : inputParams.entrySet()) {
            nameValuePairs.add(new BasicNameValuePair(curParam.getKey(), curParam.getValue()));
        }
        List<NameValuePair> outputParamList = ApiClient.addSessionParams(getActivity(), "", nameValuePairs);
        Map<String, String> map = new HashMap<String, String>();
        for(NameValuePair p : outputParamList){
            map.put(p.getName(), p.getValue());
        }
        return map;
    }
}
