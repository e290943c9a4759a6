/*
 * Shows the OTP form and sends the typed OTP to the server. Before the view is created, the host
 * must call setFormData, setRequest and setPhoneNumber, because onCreateView uses formData and
 * verifyOtp uses the request and the number without null checks. A click on the verify button, or
 * fillOtp, runs the validators in formData and then submits the OTP with the session fields
 * through the given request. OtpVerifyResponseHandler gets this fragment. On "success",
 * onVerifyResponse marks the phone verified, closes the dialog and tells the host. Resend queues a
 * signed request and tells the host straight away.
 */
package com.talrivio.consumer.wallet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivio.consumer.ConsumerApp;
import com.talrivio.consumer.R;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.feedback.OtpFormBuilder;
import com.talrivio.consumer.network.BaseRequest;
import com.talrivio.net.ApiClient;
import com.talrivio.utils.AppConfig;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone OTP form, shown as a dialog over the main map or inside OTPActivity: checks the OTP the
 * customer received by SMS and can have it sent again. The host activity, when it implements
 * OtpDialogListener, hears of both.
 */
public class OtpDialogFragment extends WalletFragment implements View.OnClickListener {

    public interface OtpDialogListener {
        void onOtpVerified();

        void onResendRequested();
    }

    private WalletFormData formData;
    private BaseRequest request;
    private String phoneNumber;

    public void setFormData(WalletFormData formData) {
        this.formData = formData;
    }

    public void setRequest(BaseRequest request) {
        this.request = request;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_otp, container, false);
        ((TextView) view.findViewById(R.id.tv_otp_title)).setText(formData.getTitle());
        ((TextView) view.findViewById(R.id.tv_otp_message)).setText(formData.getMessage());
        otpInput = (EditText) view.findViewById(R.id.et_otp_input);
        otpInput.setHint(formData.getHint());
        otpInput.addTextChangedListener(new ClearErrorWatcher(this));
        Button verifyButton = (Button) view.findViewById(R.id.btn_otp_verify);
        verifyButton.setText(formData.getButtonText());
        verifyButton.setOnClickListener(this);
        view.findViewById(R.id.tv_otp_resend).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Any click that is not on the resend text counts as verify, which covers the verify
        // button.
        if (v.getId() == R.id.tv_otp_resend) {
            resendOtp();
        } else {
            verifyOtp();
        }
    }

    /** Puts in the OTP read from the SMS and checks it at once. */
    public void fillOtp(String otp) {
        // Guarded so an OTP that arrives before the input exists is ignored rather than checked.
        if (otpInput != null) {
            otpInput.setText(otp);
            verifyOtp();
        }
    }

    private void verifyOtp() {
        String otp = otpInput.getText().toString().trim();
        // The OTP is stored before validation, so a rejected value is still recorded in formData.
        formData.setOtp(otp);
        if (formData.validators != null) {
            // Validators run in list order, and the first one that fails puts its message on the
            // input and stops. A null list skips validation altogether.
            for (InputValidator validator : formData.validators) {
                if (!validator.validate(otp)) {
                    otpInput.setError(validator.getErrorMessage());
                    return;
                }
            }
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("otp", otp));
        params.add(new BasicNameValuePair("mobile", phoneNumber));
        // No URL is passed here, only the OTP, the mobile number and the session fields.
        params = ApiClient.addSessionParams(getActivity(), null, params);
        request.submitRequest(AppConfig.tertiaryUrl + "/api/consumer-app/user/tfs/verify-otp/", params,
                new OtpVerifyResponseHandler(this));
    }

    /** "success" marks the phone verified; otherwise the server's text shows on the input. */
    void onVerifyResponse(String response) {
        AppLogger.log("verify otp: " + response);
        // A reply that arrives after the fragment is detached is dropped before getActivity() is
        // used.
        if (!isAttached()) {
            return;
        }
        String message = "Could not verify the OTP. Please try again.";
        try {
            JSONObject json = new JSONObject(response);
            // The status match ignores case, so "SUCCESS" also counts.
            if ("success".equalsIgnoreCase(json.optString("status"))) {
                new OtpFormBuilder().markPhoneVerified(getActivity().getSharedPreferences("TFSCustomerApp", Context.MODE_PRIVATE));
                // When the fragment is embedded instead of shown as a dialog, nothing is dismissed
                // and only the host is told.
                if (getShowsDialog()) {
                    dismiss();
                }
                if (getActivity() instanceof OtpDialogListener) {
                    ((OtpDialogListener) getActivity()).onOtpVerified();
                }
                return;
            }
            JSONObject data = json.optJSONObject("response_data");
            // If response_data exists, only its "text" is used. For example, {"response_data":{}}
            // shows the default message even when error_desc is set.
            String text = data != null ? data.optString("text") : json.optString("error_desc");
            if (text.length() > 0) {
                message = text;
            }
        } catch (Exception e) {
            // A body that is not JSON ends here and shows the default message.
            AppLogger.log(e.getMessage());
        }
        otpInput.setError(message);
    }

    private void resendOtp() {
        // The same session-signed URL is used both as the target and as the string the checksum is
        // taken over, with no body.
        String url = ApiClient.appendSessionQuery(getActivity(), AppConfig.tertiaryUrl + "/api/consumer-app/user/tfs/generate-otp/", false);
        ConsumerApp.getInstance().addToRequestQueue(new ChecksumJsonRequest(this, url, null,
                new LoggingSuccessListener(this), new AuthErrorListener(this), url));
        // The toast and the host call happen when the request is queued, before the server
        // answers, and whatever it answers.
        Toast.makeText(getActivity(), "A new OTP is on its way", Toast.LENGTH_SHORT).show();
        if (getActivity() instanceof OtpDialogListener) {
            ((OtpDialogListener) getActivity()).onResendRequested();
        }
    }
}
