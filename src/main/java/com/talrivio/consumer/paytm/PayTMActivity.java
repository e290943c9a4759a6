/*
 * Drives the wallet screen through server calls, all queued under TAG. On create, the wallet list
 * and the FAQ are fetched. onWalletListLoaded then shows the cards and the link panel from the
 * TFSCredits and PayTM preference flags, and fetches the balance and the token status. Linking
 * runs sendOtp, then validateOtp. Adding money opens PayTMAddMoneyActivity, and onActivityResult
 * refreshes the balance on success. One progress dialog serves every call, and cancelling it or
 * destroying the screen cancels every request tagged TAG.
 */
package com.talrivio.consumer.paytm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivio.consumer.ConsumerApp;
import com.talrivio.consumer.R;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.paytm.adapter.FaqAdapter;
import com.talrivio.consumer.paytm.pojo.PayTMFAQBean;
import com.talrivio.consumer.paytm.task.OtpValidateTask;
import com.talrivio.net.ApiClient;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.ProgressHud;

import java.util.ArrayList;

/**
 * Wallet screen: the credits and partner wallet balances, linking the partner wallet by OTP,
 * adding money to it (PayTMAddMoneyActivity) and the wallet FAQ.
 */
public class PayTMActivity extends Activity implements DialogInterface.OnCancelListener {

    /**
     * Tag of every request queued here, so cancelPendingRequests(TAG) stops only this screen's
     * calls.
     */
    public static final String TAG = PayTMActivity.class.getSimpleName();
    static final int REQUEST_ADD_MONEY = 1;

    Dialog progressDialog;
    /**
     * walletPrefs is the same object as prefs, so values written through prefsEditor show in both.
     */
    SharedPreferences prefs, walletPrefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Set when the user tried to add money before linking; proceed clears it once the wallet is
     * linked.
     */
    boolean autoProceed;
    /**
     * Days until the link expires, as last reported; 0 when the count was null.
     */
    long walletExpiry;
    Double paytmBalance;
    TextView paytmBalanceView, tfsBalanceView, statusText;
    View paytmBalanceCard, panelView, footerView, amountLayout, dropAddress, otpView;
    EditText amountInput;
    ScrollView scrollView;
    ArrayList<PayTMFAQBean> faqList = new ArrayList<PayTMFAQBean>();
    final WalletPanel walletPanel = new WalletPanel();
    private View tfsBalanceCard, otpEntry;
    private EditText otpInput;
    /**
     * False until the first sendOtp, then true for the rest of the screen's life.
     */
    private boolean otpSent;

    /** Reloads the wallet list, and with it the balances and the token status. */
    class WalletPanel {
        void refresh() {
            fetchWalletList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm);
        prefs = getSharedPreferences("TFSCustomerApp", Context.MODE_PRIVATE);
        walletPrefs = prefs;
        prefsEditor = prefs.edit();

        scrollView = (ScrollView) findViewById(R.id.sv_wallet);
        tfsBalanceCard = findViewById(R.id.ll_tfs_wallet);
        tfsBalanceView = (TextView) findViewById(R.id.tv_tfs_balance);
        paytmBalanceCard = findViewById(R.id.ll_paytm_wallet);
        paytmBalanceView = (TextView) findViewById(R.id.tv_paytm_balance);
        statusText = (TextView) findViewById(R.id.tv_wallet_status);
        amountLayout = findViewById(R.id.ll_add_money);
        amountInput = (EditText) findViewById(R.id.et_amount);
        dropAddress = findViewById(R.id.tv_add_money_progress);
        panelView = findViewById(R.id.ll_link_wallet);
        otpView = findViewById(R.id.btn_send_otp);
        otpEntry = findViewById(R.id.ll_otp_entry);
        otpInput = (EditText) findViewById(R.id.et_otp);
        footerView = findViewById(R.id.tv_link_footer);

        amountInput.addTextChangedListener(new InputErrorClearWatcher(this));
        amountInput.setOnEditorActionListener(new AddMoneyEditorActionListener(this));

        // One dialog covers both first calls. The two requests run in parallel and can finish in
        // either order.
        showProgress(this, "Please Wait...");
        fetchWalletList();
        fetchFaqs();
    }

    @Override
    protected void onDestroy() {
        ConsumerApp.getInstance().cancelPendingRequests(TAG);
        hideProgress();
        super.onDestroy();
    }

    /**
     * Builds the dialog on the first call; later calls only show it again if it is hidden. The
     * message is then set through ProgressHud whichever dialog is current.
     */
    static void showProgress(PayTMActivity activity, String message) {
        if (activity.progressDialog == null) {
            activity.progressDialog = ProgressHud.createProgressDialog(activity, "", true, false, activity);
        } else if (!activity.progressDialog.isShowing()) {
            activity.progressDialog.show();
        }
        ProgressHud.setMessage(message);
    }

    void hideProgress() {
        // Does nothing when no dialog was ever built or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private String sessionUrl(String path) {
        // Adds the session query to a full URL, with the same false flag the splash passes.
        return ApiClient.appendSessionQuery(this, path, false);
    }

    private void fetchWalletList() {
        String url = sessionUrl(AppConfig.BASE_URL + "/api/consumer-app/wallet-list/");
        AppLogger.log(url);
        ConsumerApp.getInstance().addToRequestQueue(new ChecksumGetRequest(this, url, null,
                new WalletListSuccessListener(this), new WalletListErrorListener(this), url), TAG);
    }

    private void fetchBalance() {
        String url = sessionUrl(AppConfig.BASE_URL + "/api/consumer-app/wallet-balance/");
        AppLogger.log(url);
        ConsumerApp.getInstance().addToRequestQueue(new ChecksumQueryRequest(this, url, null,
                new WalletBalanceListener(this), new WalletErrorListener(this), url), TAG);
    }

    private void fetchWalletStatus() {
        String url = sessionUrl(AppConfig.BASE_URL + "/api/consumer-app/wallet-status/");
        AppLogger.log(url);
        // Errors from the status call go to LogoutAwareErrorListener, while the other calls use
        // their own error listeners.
        ConsumerApp.getInstance().addToRequestQueue(new LoggingChecksumRequest(this, url, null,
                new WalletStatusListener(this), new LogoutAwareErrorListener(this), url), TAG);
    }

    private void fetchFaqs() {
        String url = sessionUrl(AppConfig.BASE_URL + "/api/consumer-app/wallet-faq/");
        AppLogger.log(url);
        ConsumerApp.getInstance().addToRequestQueue(new ChecksumRequest(this, url, null,
                new FaqResponseListener(this), new NetworkErrorListener(this), url), TAG);
    }

    /** onClick of the send-OTP button: the partner sends an OTP to the registered mobile. */
    public void sendOtp(View view) {
        // The progress text changes even if the dialog is already up for another call.
        showProgress(this, "Sending OTP...");
        String url = sessionUrl(AppConfig.BASE_URL + "/api/consumer-app/send-otp/");
        AppLogger.log(url);
        // otpSent is read before it is set, so the listener gets false on the first send and true
        // on every resend.
        ConsumerApp.getInstance().addToRequestQueue(new ChecksumJsonRequest(this, url, null,
                new OtpVerifySuccessListener(this, otpSent), new PayTMErrorListener(this), url), TAG);
        otpSent = true;
    }

    /** onClick of the validate button: checks the OTP against the state saved by sendOtp. */
    public void validateOtp(View view) {
        // Trimmed, so a code of only spaces counts as empty and is rejected with the field error.
        String otp = otpInput.getText().toString().trim();
        if (TextUtils.isEmpty(otp)) {
            otpInput.setError(getString(R.string.er_otp_empty));
            return;
        }
        // The check runs in OtpValidateTask, and its outcome reaches ValidationCallback.
        new OtpValidateTask(this, new ValidationCallback(this)).execute(otp);
    }

    void onWalletListLoaded() {
        // Missing flags read as false. With nothing stored, neither card shows and the link panel
        // is visible.
        boolean credits = walletPrefs.getBoolean("TFSCredits", false);
        boolean linked = walletPrefs.getBoolean("PayTM", false);
        tfsBalanceCard.setVisibility(credits ? View.VISIBLE : View.GONE);
        paytmBalanceCard.setVisibility(linked ? View.VISIBLE : View.GONE);
        // The link panel and footer are visible exactly when the wallet is not linked.
        panelView.setVisibility(linked ? View.GONE : View.VISIBLE);
        footerView.setVisibility(linked ? View.GONE : View.VISIBLE);
        // The balance is fetched only when at least one of the two cards is shown.
        if (credits || linked) {
            showProgress(this, "Please Wait...");
            fetchBalance();
        }
        if (linked) {
            fetchWalletStatus();
            // An add-money attempt made before linking resumes here. proceed sees the wallet
            // linked and calls addMoney.
            if (autoProceed) {
                proceed();
            }
        }
    }

    /** onClick of the add button and the IME action of the amount: opens the payment page. */
    public void addMoney(View view) {
        String amount = amountInput.getText().toString().trim();
        // Anything other than a positive whole number ends in the field error: "", "12.5", "abc",
        // "-5" and "99999999999" (too large for an int) all leave 0 or less. "250" gives 250.
        int value = 0;
        try {
            value = Integer.parseInt(amount);
        } catch (NumberFormatException e) {
            value = 0;
        }
        if (value <= 0) {
            amountInput.setError("Please enter a valid amount");
            return;
        }
        if (!walletPrefs.getBoolean("PayTM", false)) {
            // Money goes in only after the wallet is linked; proceed() continues from there.
            autoProceed = true;
            // The panel and footer are shown even if the wallet list has not loaded yet.
            panelView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
            setVerificationStatus("Not Verified");
            // Posted so the scroll happens after the newly shown views have been laid out.
            scrollView.post(new ScrollToBottomRunnable(this));
            return;
        }
        // The amount row fades out while the payment screen opens; resetView brings it back on
        // return.
        Animation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(300);
        fadeOut.setAnimationListener(new ViewSwitchAnimationListener(this));
        amountLayout.startAnimation(fadeOut);
        Intent intent = new Intent(this, PayTMAddMoneyActivity.class);
        // The amount is passed as an int extra.
        intent.putExtra("APYTM_ADD_AMOUNT", value);
        startActivityForResult(intent, REQUEST_ADD_MONEY);
    }

    void proceed() {
        if (walletPrefs.getBoolean("PayTM", false)) {
            // Cleared first, so a later wallet-list load does not start the add flow again.
            autoProceed = false;
            addMoney(amountInput);
        } else {
            // Not linked yet: focus goes to the OTP field so the user can finish linking.
            otpInput.requestFocus();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the add-money result is handled; any other request code returns before the view
        // reset.
        if (requestCode != REQUEST_ADD_MONEY) {
            return;
        }
        // The amount row comes back whatever the outcome, including cancel.
        resetView();
        // RESULT_CANCELED or no data means no toast and no balance refresh.
        if (resultCode == RESULT_OK && data != null) {
            String status = data.getStringExtra("ADD_MONEY_RESULT_STATUS_KEY");
            String message = data.getStringExtra("ADD_MONEY_RESULT_MSG_KEY");
            // equalsIgnoreCase is called on the constant, so a null status simply counts as not
            // success.
            if ("success".equalsIgnoreCase(status)) {
                Intent result = new Intent();
                result.putExtra("txn_response", "success");
                // The screen's own result becomes OK with txn_response=success; its caller
                // receives it when this screen finishes.
                setResult(RESULT_OK, result);
                amountInput.setText("");
                showProgress(this, "Please Wait...");
                fetchBalance();
            }
            // The payment screen's message is used when given; otherwise the text is built from
            // the status, e.g. "failure" gives "Transaction failure".
            Toast.makeText(this, TextUtils.isEmpty(message) ? "Transaction " + status : message, Toast.LENGTH_LONG).show();
        }
    }

    void setVerificationStatus(String status) {
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(status);
    }

    /** The OTP went out: the entry for it shows. */
    void onOtpVerified() {
        otpEntry.setVisibility(View.VISIBLE);
        scrollView.post(new ScrollToBottomRunnable(this));
    }

    /** A link whose token had expired was renewed. */
    void onPayTMWalletValidated() {
        clearExpiryState();
        Animation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(300);
        fadeOut.setAnimationListener(new HideViewsAnimationListener(this));
        panelView.startAnimation(fadeOut);
    }

    void onTokenExpired() {
        // With the linked flag cleared, the next add-money attempt goes through the link flow
        // again.
        prefsEditor.putBoolean("PayTM", false);
        prefsEditor.commit();
        paytmBalanceCard.setVisibility(View.GONE);
        panelView.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.VISIBLE);
        setVerificationStatus("Your wallet link has expired. Please verify again.");
    }

    void clearExpiryState() {
        statusText.setText("");
        statusText.setVisibility(View.GONE);
    }

    void showExpiryMessage(PayTMActivity context, Long days, Boolean footer) {
        // A null day count is stored as 0. The message shows only when footer is TRUE and the
        // count is known: 5 gives "Your wallet link expires in 5 days."
        walletExpiry = days == null ? 0L : days;
        if (Boolean.TRUE.equals(footer) && days != null) {
            context.setVerificationStatus("Your wallet link expires in " + days + " days.");
        }
    }

    void showFaqs() {
        ((ListView) findViewById(R.id.lv_faq)).setAdapter(new FaqAdapter(this, faqList));
    }

    void resetView() {
        // Stops the fade started in addMoney and makes the row visible again; the progress text is
        // hidden.
        amountLayout.clearAnimation();
        amountLayout.setVisibility(View.VISIBLE);
        dropAddress.setVisibility(View.GONE);
    }

    void cancelPayment() {
        // Cancels every request under TAG, not just a payment call, then closes the progress and
        // restores the amount row.
        ConsumerApp.getInstance().cancelPendingRequests(TAG);
        hideProgress();
        resetView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog stops every pending request of this screen through cancelPayment.
        cancelPayment();
    }
}
