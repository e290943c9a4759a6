/*
 * Runs an OTP verification screen: on view creation it starts a 30 second countdown, for most
 * flows asks the server to send a code, then waits for the code to be typed or read from an SMS.
 * The "flow" argument picks the branch everywhere: "registration" and "changepassword" use OTPView
 * digit boxes and offer a call instead of a resend, while any other value uses a plain text field
 * and the generate-OTP request. Verification posts the code to a flow-specific URL through
 * VerifyOtpRequest, and the result reaches the host activity through OtpVerifiedListener. Helper
 * classes in this package read and write its package-visible fields and methods.
 */
package com.talrivio.consumer.olalinking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrivio.consumer.R;
import com.talrivio.consumer.ConsumerApp;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.net.ApiClient;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.AppUtils;
import com.talrivio.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Acts as the TextWatcher of both OTP inputs and as the click handler of the back, verify and
 * call-or-resend views.
 */
public class OtpVerificationFragment extends Fragment implements TextWatcher, View.OnClickListener {

	/**
	 * Package-visible so OtpCountDownTimer can set it from 0 to 100 on each tick.
	 */
	ProgressBar progressBar;

	private TextView verifyButton;

	private LinearLayout noNetworkView;

	private ImageView verifyMenuButton;

	private LinearLayout callMeView;

	private View autoVerifyMsgLayout;

	private TextView otpToBeReceivedText;

	private TextView callOrResendText;

	/**
	 * Host activity, bound in onAttach and cleared in onDetach; VerifyOtpResponseListener reports
	 * success through it.
	 */
	OtpVerifiedListener listener;

	/**
	 * Non-null from requestOtp until onStop cancels it; onResume treats null as no countdown
	 * running.
	 */
	private CountDownTimer timer;

	/**
	 * Shown before the call-me and verify requests; the verify listeners dismiss it.
	 */
	ProgressDialog progressDialog;

	public static final String TAG = OtpVerificationFragment.class
			.getSimpleName();

	/**
	 * Message 1 hides the error banner and message 2 shows the keyboard, as handled in OtpHandler.
	 */
	private Handler handler = new OtpHandler(this);

	/**
	 * Static, so the value found by the latest initViews is shared by every instance and sent as
	 * device_id at registration.
	 */
	private static String deviceId ;
	private static String androidId ;

	private SharedPreferences prefs;

	private SharedPreferences.Editor prefsEditor;

	private String pendingText = "";

	private String countText = "0";

	private IntentFilter smsIntentFilter;

	private BroadcastReceiver smsReceiver;

	/**
	 * Holds the signed verify parameters; VerifyOtpRequest.getHeaders reads this field to checksum
	 * the same pairs that form the body.
	 */
	HashMap<String, String> requestParams;

	private String generateOtpUrl = AppConfig.tertiaryUrl
			+ "/api/consumer-app/user/tfs/generate-otp/";

	private String otpOverPhoneUrl = AppConfig.tertiaryUrl
			+ "/api/consumer-app/user/ola/otp-over-phone/";

	/**
	 * The arguments Bundle supplies flow, mobileNumber and verificationId, which onCreate reads; a
	 * missing key becomes an empty string.
	 */
	public static OtpVerificationFragment newInstance(Bundle args) {
		OtpVerificationFragment fragment = new OtpVerificationFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Saved by onSaveInstanceState when true so the alert is shown again on recreation;
	 * DismissDialogListener clears it.
	 */
	boolean limitExceeded;

	private String alertDesc;

	private String alertTitle;

	EditText otpEditText;

	OTPView otpView;

	/**
	 * otp is overwritten by afterTextChanged and SmsReceiver and is the value that submitOtp
	 * sends.
	 */
	String mobileNumber, otp, flow, verificationId;
	
	/**
	 * Each entry of the "pdus" extra is one raw PDU, so a message split into parts gives one
	 * SmsMessage per part, in order.
	 */
	public static SmsMessage[] getSmsMessages(Intent intent) {
		Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
		int len = pdus.length;
		SmsMessage[] smsMsgs = new SmsMessage[len];
		for (int i = 0; i < len; i++) {
			smsMsgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
		}
		return smsMsgs;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			limitExceeded = savedInstanceState
					.getBoolean("limit_exceeded");
			alertDesc = savedInstanceState.getString("alert_desc");
			alertTitle = savedInstanceState.getString("alert_title");
			// The alert needs only the activity, so it can be shown here, before the view is
			// created.
			if (limitExceeded) {
				showAlertDialog(alertDesc, alertTitle);
			}
		}

		Bundle args = getArguments();
		if (args != null) {
			flow = args.getString("flow", "");
			mobileNumber = args.getString("mobileNumber", "");
			verificationId = args.getString("verificationId", "");
		}

		progressDialog = new ProgressDialog(getActivity(),
				R.style.TransparentProgressDialog);
		progressDialog.setIndeterminateDrawable(getResources().getDrawable(
				R.drawable.custom_progress_background));
		progressDialog.setCancelable(false);

		// Created once here, but registered only between onResume and onPause.
		smsReceiver = new SmsReceiver(this);
		smsIntentFilter = new IntentFilter();
		smsIntentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
	}

	/**
	 * Returns a code only when the body contains both a fixed brand word and "unique verification
	 * code", in any letter case; otherwise returns null.
	 */
	public String extractOtp(SmsMessage smsMessage) {
		String messageBody = smsMessage.getDisplayMessageBody();
		if (!TextUtils.isEmpty(messageBody)
				&& messageBody.toLowerCase().contains("olacabs")
				&& messageBody.toLowerCase().contains(
						"unique verification code")) {
			// Matches the first run of exactly four digits standing alone: in "Your unique
			// verification code is 4821." it finds "4821", while "48213" gives no match.
			Pattern pattern = Pattern.compile("\\b\\d{4}\\b");
			Matcher matcher = pattern.matcher(messageBody);
			if (matcher.find())
				return matcher.group();
		}
		return null;
	}

	/**
	 * Digit-box flows send only a value that passes AppUtils.isNumeric and otherwise show the
	 * incorrect-code message; other flows send whatever was entered.
	 */
	private void submitOtp() {
		if (flow.equals("registration") || flow.equals("changepassword")) {
			if (AppUtils.isNumeric(otp)) {
				proceedWithVerification();
			} else {
				showErrorMessage(getString(R.string.mobile_verfification_incorrect_desc));
			}
		} else {
			proceedWithVerification();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_mobile_verification,
				container, false);
		initViews(rootView);
		return rootView;
	}

	private boolean isOtpPending = false;

	private boolean isVerifying = false;

	/**
	 * Relies on flow having been read in onCreate. prefs and deviceId are set here, before any
	 * verify request can read them, and the method ends with requestOtp, so each new view starts a
	 * countdown.
	 */
	private void initViews(View rootView) {

		autoVerifyMsgLayout = rootView.findViewById(R.id.otp_auto_verify_msg_layout);

		otpView = (OTPView) rootView.findViewById(R.id.otp_view);
		otpView.getChildAt(0).requestFocus();
		// Text typed into the digit boxes reaches afterTextChanged through this fragment.
		otpView.setExternalWatcher(this);

		progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

		callMeView = (LinearLayout) rootView.findViewById(R.id.call_me_view);
		callMeView.setOnClickListener(this);

		callOrResendText = (TextView) rootView
				.findViewById(R.id.call_or_resend_text);

		verifyButton = (TextView) rootView.findViewById(R.id.verify);
		verifyButton.setOnClickListener(this);

		noNetworkView = (LinearLayout) rootView
				.findViewById(R.id.view_no_network_state);
		noInternetText = (TextView) noNetworkView.findViewById(R.id.no_internet_txt);

		verifyMenuButton = (ImageView) rootView
				.findViewById(R.id.verify_menu_button);
		verifyMenuButton.setOnClickListener(this);

		otpToBeReceivedText = (TextView) rootView
				.findViewById(R.id.otp_to_be_recvd_txt);

		otpEditText = (EditText) rootView.findViewById(R.id.et_otp);
		otpEditText.addTextChangedListener(this);
		
		otpView.requestFocus();
		
		// Only the input that matches the flow is visible, so only that one feeds otp.
		if(flow.equals("registration") || flow.equals("changepassword")) {
			otpView.setVisibility(View.VISIBLE);
			otpEditText.setVisibility(View.GONE);
		} else {
			otpEditText.setVisibility(View.VISIBLE);
			otpView.setVisibility(View.GONE);
		}

		prefs = getActivity().getSharedPreferences(
				"TFSCustomerApp", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		androidId = Settings.Secure.getString(getActivity()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		deviceId = ((TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		// An empty device ID from TelephonyManager falls back to the secure ANDROID_ID.
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = androidId;
		}

		// Digit-box flows offer a voice call instead of a new SMS.
		if (flow.equals("registration") || flow.equals("changepassword")) {
			callOrResendText.setText(R.string.regenerate_otp_over_call);
			callOrResendText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_call, 0, 0, 0);
		} else {
			callOrResendText.setText(R.string.regenerate_otp);
			callOrResendText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		requestOtp();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Only non-default values are written; onCreate reads absent keys as false or null.
		if (limitExceeded) {
			savedInstanceState.putBoolean("limit_exceeded", limitExceeded);
		}
		if (alertTitle != null) {
			savedInstanceState.putString("alert_title", alertTitle);
		}
		if (alertDesc != null) {
			savedInstanceState.putString("alert_desc", alertDesc);
		}
	}

	/**
	 * Resets the screen to its waiting state, with verify disabled until a code is entered.
	 */
	private void requestOtp() {
		progressBar.setVisibility(View.VISIBLE);
		callMeView.setVisibility(View.GONE);
		autoVerifyMsgLayout.setVisibility(View.VISIBLE);
		disableVerifyButton();
		// Only other flows send the generate-OTP request here; digit-box flows start the countdown
		// alone.
		if (!flow.equals("registration") && !flow.equals("changepassword")) {
			sendGenerateOtpRequest();
		}
		((LinkingActivity) getActivity()).tagEvent("ola_OTP_request");
		// 30000 ms with 1000 ms ticks gives about 30 progress updates, then onFinish shows the
		// not-received state.
		timer = new OtpCountDownTimer(this, 30000, 1000);
		timer.start();
	}

	/**
	 * Reached from the timer's onFinish and from onStop; it resets the bar and reveals the call-me
	 * or resend view.
	 */
	final void showOtpNotReceived() {
		progressBar.setProgress(0);
		progressBar.setVisibility(View.GONE);
		callMeView.setEnabled(true);
		callMeView.setVisibility(View.VISIBLE);
		otpToBeReceivedText.setText(getString(R.string.otp_not_received));
		autoVerifyMsgLayout.setVisibility(View.GONE);
	}

	final void hideNoNetworkView() {
		noNetworkView.setVisibility(View.INVISIBLE);
	}

	private TextView noInternetText;

	/**
	 * Uses the no-network banner to show any error, and clears the digit boxes.
	 */
	protected void showErrorMessage(String text) {
		otpView.clear();
		noInternetText.setText(text);
		noInternetText.requestFocus();
		noNetworkView.setVisibility(View.VISIBLE);
		// Removing the pending hide first restarts the five seconds: errors at 0 s and 3 s keep
		// the banner up until 8 s.
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 5000);
	}

	/**
	 * Non-cancelable, so the OK button is the only way out, and that button also pops the back
	 * stack.
	 */
	protected void showAlertDialog(String alertDesc, String alertTitle) {
		final LayoutInflater inflator = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflator.inflate(R.layout.view_dialog_ok_button, null,
				false);
		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setView(layout).setCancelable(false).create();
		((TextView) layout.findViewById(R.id.item_header)).setText(alertTitle);
		((TextView) layout.findViewById(R.id.item_message)).setText(alertDesc);
		layout.findViewById(R.id.button_ok).setOnClickListener(
				new DismissDialogListener(this, dialog));
		dialog.show();
	}

	private void proceedWithVerification() {
		sendVerifyOtpRequest();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.verify_menu_button:
			getActivity().onBackPressed();
			break;
		// Digit-box flows ask for the code by voice call; others repeat requestOtp, which restarts
		// the countdown. Both paths cast the host to LinkingActivity to tag the event.
		case R.id.call_me_view:
			if (flow.equals("registration") || flow.equals("changepassword")) {
				sendOtpOverPhoneRequest();
				((LinkingActivity) getActivity()).tagEvent("ola_OTP_voice");
			} else {
				requestOtp();
				((LinkingActivity) getActivity()).tagEvent("ola_OTP_resend");
			}
			break;
		case R.id.verify:
			submitOtp();
			break;
		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Paired with unregisterReceiver in onPause, so SMS are read only while the screen is
		// resumed.
		getActivity().registerReceiver(smsReceiver, smsIntentFilter);

		if (!ValidationUtils.isNetworkAvailable(getActivity())) {
			noNetworkView.setVisibility(View.VISIBLE);
		} else {
			noNetworkView.setVisibility(View.INVISIBLE);
		}

		// After onStop the timer is null, so on return the keyboard is raised 100 ms later through
		// message 2.
		if (null == timer) {
			handler.sendEmptyMessageDelayed(2, 100);
		}
	}

	/**
	 * Only the digit boxes get the keyboard opened; the plain field is left alone.
	 */
	final void showKeyboard() {
		if (flow.equals("registration") || flow.equals("changepassword")) {
			TextView tv = (TextView) otpView.getFocusedChild();
			final InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(tv, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	private void hideKeyboard() {
		View v = null;
		if (flow.equals("registration") || flow.equals("changepassword")) {
			v = otpView.getFocusedChild();
		} else {
			v = otpEditText;
		}
		// The focused digit box can be null, in which case nothing is hidden.
		if (null != v) {
			final InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		hideKeyboard();
		getActivity().unregisterReceiver(smsReceiver);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		// Canceling keeps onFinish from firing; the screen moves straight to its not-received
		// state so the user can call or resend on return.
		if (null != timer) {
			timer.cancel();
			showOtpNotReceived();
			timer = null;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Digit-box flows enable verify at exactly four characters, other flows at four or more:
	 * "12345" enables it only for other flows, and "123" enables it for none.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		boolean isVerifyButtonEnabled = false;
		otp = s.toString();
		if (flow.equals("registration") || flow.equals("changepassword")) {
			if (s.toString().length() == 4) {
				isVerifyButtonEnabled = true;
			}
		} else {
			if (s.toString().length() >= 4) {
				isVerifyButtonEnabled = true;
			}
		}

		if (isVerifyButtonEnabled) {
			enableVerifyButton();
		} else {
			disableVerifyButton();
		}
	}

	/**
	 * Called by SmsReceiver, so a code read from an SMS is submitted without a tap.
	 */
	final void onOtpReceived() {
		enableVerifyButton();
		submitOtp();
	}

	public interface OtpVerifiedListener {

		void onOtpVerified();

		void onOtpVerifiedWithToken(String token, String mobile);
	}

	/**
	 * The host must implement OtpVerifiedListener; a failed cast stops attachment at once with a
	 * clearer message.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (OtpVerifiedListener) activity;
		} catch (ClassCastException exception) {
			throw new ClassCastException(
					"Activity must implement OtpVerifiedListener.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	private void enableVerifyButton() {
		verifyButton.setTextColor(getResources().getColor(
				R.color.ola_button_text_color));
		verifyButton.setEnabled(true);
	}

	private void disableVerifyButton() {
		verifyButton.setTextColor(getResources().getColor(
				R.color.ola_button_disabled_text_color));
		verifyButton.setEnabled(false);
	}

	/**
	 * The same URL is passed as the request URL and as ChecksumRequest's last argument; the reply
	 * is only logged, and failures go to GenerateOtpErrorListener.
	 */
	private void sendGenerateOtpRequest() {
		String requestUrl = ApiClient.appendSessionQuery(getActivity(),
				generateOtpUrl, false);
		AppLogger.log(requestUrl);
		ChecksumRequest jsObjRequest = new ChecksumRequest(this,
				requestUrl, null, new GenerateOtpResponseListener(this), new GenerateOtpErrorListener(this),
				requestUrl);
		ConsumerApp.getInstance().addToRequestQueue(jsObjRequest);
	}

	/**
	 * Used only by digit-box flows: registration sends type "signup" and changepassword sends
	 * "update".
	 */
	private void sendOtpOverPhoneRequest() {
		progressDialog.show();
		String type = "";
		if (flow.equals("registration")) {
			type = "signup";
		} else {
			type = "update";
		}

		// Without a mobile number from the arguments, the one stored in preferences is used.
		if (TextUtils.isEmpty(mobileNumber))
			mobileNumber = prefs.getString("mobile", "");

		String requestUrl = ApiClient.appendSessionQuery(getActivity(),
				otpOverPhoneUrl + "?mobile=" + mobileNumber + "&type=" + type,
				true);
		AppLogger.log(requestUrl);
		OtpOverPhoneRequest jsObjRequest = new OtpOverPhoneRequest(this,
				requestUrl, null, new SignupSuccessListener(this), new SignupErrorListener(this),
				requestUrl);
		ConsumerApp.getInstance().addToRequestQueue(jsObjRequest);

	}

	/**
	 * requestParams must hold the signed map before the request is queued, because the checksum
	 * header is computed from that field while the body comes from params.
	 */
	private void sendVerifyOtpRequest() {
		progressDialog.show();
		requestParams = buildVerifyParams();
		requestParams = signParams(requestParams);
		JSONObject params = new JSONObject(requestParams);
		// Any flow other than the two digit-box ones uses the generic verify endpoint.
		String url = "";
		if (flow.equals("registration")) {
			url = AppConfig.tertiaryUrl
					+ "/api/consumer-app/user/ola/verify/";
			AppLogger.log(url);
		} else if (flow.equals("changepassword")) {
			url = AppConfig.tertiaryUrl
					+ "/api/consumer-app/user/ola/forget-password/verify-otp/";
			AppLogger.log(url);
		} else {
			url = AppConfig.tertiaryUrl
					+ "/api/consumer-app/user/tfs/verify-otp/";
			AppLogger.log(url);
		}
		// 1 is the POST request method
		VerifyOtpRequest jsObjRequest = new VerifyOtpRequest(this,
				1, url, params, new VerifyOtpResponseListener(this), new VerifyOtpErrorListener(this));
		ConsumerApp.getInstance().addToRequestQueue(jsObjRequest);
	}

	/**
	 * Registration sends the sign-up details kept in preferences plus the code; changepassword
	 * sends the code, mobile number and verification id from the arguments; other flows send the
	 * code as "otp" with a fixed type.
	 */
	private HashMap<String, String> buildVerifyParams() {
		HashMap<String, String> register = new HashMap<String, String>();
		if (flow.equals("registration")) {
			register.put("email", prefs.getString("email", ""));
			register.put("password", prefs.getString("password", ""));
			register.put("name", prefs.getString("name", ""));
			register.put("mobile", prefs.getString("mobile", ""));
			// Absent coordinates default to 0 and are sent as "0.0".
			register.put("lat", String.valueOf(prefs.getFloat(
					"currentLatitude", 0)));
			register.put("lng", String.valueOf(prefs.getFloat(
					"currentLongitude", 0)));
			register.put("device_id", deviceId);
			register.put("install_id",
					prefs.getString("install_id", ""));
			// An absent stored verification_id is sent as "0".
			register.put("verification_id", String.valueOf(prefs.getInt("verification_id", 0)));
			register.put("code", otp);
			register.put("type", "signup");
		} else if (flow.equals("changepassword")) {
			register.put("code", otp);
			register.put("mobile", mobileNumber);
			register.put("verification_id", verificationId);
		} else {
			register.put("otp", otp);
			register.put("type", "OLA");
		}
		return register;
	}

	/**
	 * Round-trips through a NameValuePair list so ApiClient.addSessionParams can add its pairs;
	 * when names repeat, the last pair wins in the returned map.
	 */
	private HashMap<String, String> signParams(Map<String, String> params) {
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			nameValuePair.add(new BasicNameValuePair(entry.getKey(), entry
					.getValue()));
		}
		nameValuePair = ApiClient.addSessionParams(getActivity(),
				"", nameValuePair);
		HashMap<String, String> map = new HashMap<String, String>();
		for (NameValuePair pair : nameValuePair) {
			map.put(pair.getName(), pair.getValue());
		}
		return map;
	}
}
