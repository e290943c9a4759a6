package com.talrivio.consumer.wallet;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talrivio.consumer.R;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.feedback.OtpFormBuilder;
import com.talrivio.consumer.network.BaseRequest;
import com.talrivio.net.ApiClient;
import com.talrivio.utils.AppConfig;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Verifies the user's phone number by OTP. The host activity, when it implements
 * OtpDialogListener, hears of the outcome.
 */
public class OtpDialogFragment extends DialogFragment implements View.OnClickListener {
    public interface OtpDialogListener {
        void onOtpVerified();

        void onResendRequested();
    }

    private WalletFormData formData;
    private BaseRequest request;
    private String phoneNumber;
    EditText otpInput;
    private TextView messageView;

    public void setFormData(WalletFormData formData) {
        this.formData = formData;
    }

    public void setRequest(BaseRequest request) {
        this.request = request;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /** Puts an OTP read from an SMS into the input. */
    public void fillOtp(String otp) {
        if (otpInput != null) {
            otpInput.setText(otp);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_otp, container, false);
        ((TextView) view.findViewById(R.id.otp_title)).setText(formData.getTitle());
        messageView = (TextView) view.findViewById(R.id.otp_message);
        messageView.setText(formData.getMessage());
        otpInput = (EditText) view.findViewById(R.id.otp_input);
        otpInput.setHint(formData.getHint());
        Button verify = (Button) view.findViewById(R.id.otp_verify);
        verify.setText(formData.getButtonText());
        verify.setOnClickListener(this);
        view.findViewById(R.id.otp_resend).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.otp_resend) {
            send("/api/consumer-app/user/tfs/generate-otp/", new ArrayList<NameValuePair>(), false);
            if (getActivity() instanceof OtpDialogListener) {
                ((OtpDialogListener) getActivity()).onResendRequested();
            }
            return;
        }
        String otp = otpInput.getText().toString().trim();
        for (InputValidator validator : formData.validators) {
            if (!validator.validate(otp)) {
                otpInput.setError(validator.getErrorMessage());
                return;
            }
        }
        formData.setOtp(otp);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("otp", otp));
        params.add(new BasicNameValuePair("mobile", phoneNumber == null ? "" : phoneNumber));
        params.add(new BasicNameValuePair("type", "TFS"));
        send("/api/consumer-app/user/tfs/verify-otp/", params, true);
    }

    private void send(String path, List<NameValuePair> params, final boolean verify) {
        String url = AppConfig.tertiaryUrl + path;
        request.submitRequest(url, ApiClient.addSessionParams(getActivity(), url, params), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                AppLogger.log(response);
                String message = null;
                try {
                    JSONObject json = new JSONObject(response);
                    if (verify && "success".equals(json.optString("status"))) {
                        onVerified();
                        return;
                    }
                    message = json.optJSONObject("response_data") != null
                            ? json.getJSONObject("response_data").optString("text", null) : json.optString("message", null);
                } catch (Exception e) {
                    AppLogger.log("::Error::" + e);
                }
                if (message != null && messageView != null) {
                    messageView.setText(message);
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                AppLogger.log("OTP call failed " + response);
                if (messageView != null) {
                    messageView.setText("Something went wrong...Please try again!");
                }
            }
        });
    }

    private void onVerified() {
        if (getActivity() == null) {
            return;
        }
        SharedPreferences prefs = getActivity().getSharedPreferences("TFSCustomerApp", 0);
        new OtpFormBuilder().markPhoneVerified(prefs);
        if (getActivity() instanceof OtpDialogListener) {
            ((OtpDialogListener) getActivity()).onOtpVerified();
        }
        if (getDialog() != null) {
            dismissAllowingStateLoss();
        }
    }
}
