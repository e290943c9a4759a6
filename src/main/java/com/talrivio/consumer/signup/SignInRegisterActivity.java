/*
 * Shows the account forms and sends them. onCreate binds the views, puts watchers on both phone
 * fields and on the referral field, fills in the "+91" prefix and picks a form. For sign-in,
 * onSignIn checks the input and SignInTask posts the login. handleLoginResponse then writes the
 * session prefs, and the config is fetched and handed to ConfigAsyncTask. For registration,
 * onRegister checks the input, may ask before dropping an unaccepted referral code, and
 * DialogActionTask posts the form. The referral flags are shared with ReferralCodeWatcher, and
 * alertDialog and loadingDialog always point to the dialog shown last.
 */
package com.talrivio.consumer.signup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import com.talrivio.consumer.R;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.net.ApiClient;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.ProgressHud;
import com.talrivio.utils.TaskExecutor;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Sign-in and registration of the app's own account. Extra "action"="signUp" opens the
 * registration form, anything else the sign-in form. On success the login prefs are written.
 */
public class SignInRegisterActivity extends Activity implements DialogInterface.OnCancelListener {
    /**
     * This is the same "TFSCustomerApp" prefs file that OtpDialogFragment updates after a phone
     * check.
     */
    SharedPreferences prefs;
    EditText userNumberInput;
    EditText passwordInput;
    EditText nameInput;
    EditText emailInput;
    EditText customerNumberInput;
    EditText registerPasswordInput;
    EditText referralCodeInput;
    View referralProgress;
    View referralTooltip;
    View referralErrorImage;
    View signInLayout;
    View registerLayout;
    /** True once the typed referral code has been answered by the server (or is empty). */
    boolean referralValid = true;
    /** True when the server accepted the typed referral code. */
    boolean hasReferral;
    /**
     * Overwritten each time a dialog is built, so it only holds the dialog shown last.
     */
    AlertDialog alertDialog;
    /**
     * Set in DialogActionTask.onPreExecute and dismissed in its onPostExecute.
     */
    Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_register);
        prefs = getSharedPreferences("TFSCustomerApp", Context.MODE_PRIVATE);
        signInLayout = findViewById(R.id.signin_layout);
        registerLayout = findViewById(R.id.register_layout);
        userNumberInput = (EditText) findViewById(R.id.login_number);
        passwordInput = (EditText) findViewById(R.id.login_password);
        nameInput = (EditText) findViewById(R.id.register_name);
        emailInput = (EditText) findViewById(R.id.register_email);
        customerNumberInput = (EditText) findViewById(R.id.register_number);
        registerPasswordInput = (EditText) findViewById(R.id.register_password);
        referralCodeInput = (EditText) findViewById(R.id.referral_code);
        referralProgress = findViewById(R.id.referral_progress);
        referralTooltip = findViewById(R.id.referral_tooltip);
        referralErrorImage = findViewById(R.id.referral_error);
        userNumberInput.addTextChangedListener(new PrimaryPhonePrefixWatcher(this));
        customerNumberInput.addTextChangedListener(new SecondaryPhonePrefixWatcher(this));
        referralCodeInput.addTextChangedListener(new ReferralCodeWatcher(this));
        // These run after the watchers are attached, so each prefix watcher sees the "+91" text as
        // an edit.
        userNumberInput.setText("+91");
        customerNumberInput.setText("+91");
        // A missing extra, or any value other than "signUp", opens the sign-in form.
        showRegister("signUp".equals(getIntent().getStringExtra("action")));
    }

    void showRegister(boolean register) {
        signInLayout.setVisibility(register ? View.GONE : View.VISIBLE);
        registerLayout.setVisibility(register ? View.VISIBLE : View.GONE);
    }

    public void onShowRegister(View view) {
        showRegister(true);
    }

    public void onShowSignIn(View view) {
        showRegister(false);
    }

    public void onSignIn(View view) {
        String number = phoneDigits(userNumberInput);
        String password = passwordInput.getText().toString();
        // Only the length is checked. Both "+919876543210" and "9876543210" become "9876543210"
        // and pass.
        if (number.length() != 10 || password.isEmpty()) {
            showMessage("Please enter your 10 digit mobile number and password.");
            return;
        }
        new SignInTask(this, number, password).execute();
    }

    public void onRegister(View view) {
        // The name and email are trimmed before the check, but the password is not, so six spaces
        // count as a valid password.
        if (nameInput.getText().toString().trim().isEmpty()
                || !android.util.Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()
                || phoneDigits(customerNumberInput).length() != 10
                || registerPasswordInput.getText().toString().length() < 6) {
            showMessage("Please enter your name, a valid email, a 10 digit mobile number and a password of at least 6 characters.");
            return;
        }
        // A typed code the server has not accepted (yet) is dropped only after the user agrees.
        if (!referralCodeInput.getText().toString().trim().isEmpty() && !hasReferral) {
            alertDialog = new AlertDialog.Builder(this)
                    .setMessage(referralValid ? "The referral code is not valid. Register without it?"
                            : "The referral code is still being checked. Register without it?")
                    .setPositiveButton("Register", new RunTaskOnClickListener(this))
                    .setNegativeButton("Cancel", new CancelOnClickListener(this)).create();
            alertDialog.show();
            return;
        }
        // The register task runs on the pool executor, while SignInTask uses the default
        // execute().
        TaskExecutor.executeOnThreadPool(new DialogActionTask(), (Void[]) null);
    }

    /**
     * Removes only one leading "+91": "+91+91123" becomes "+91123", and text without the prefix is
     * returned unchanged.
     */
    static String phoneDigits(EditText input) {
        String text = input.getText().toString();
        return text.startsWith("+91") ? text.substring(3) : text;
    }

    void showMessage(String message) {
        alertDialog = new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton("OK", new CancelDismissListener(this)).create();
        alertDialog.show();
    }

    /** Stores the signed-in user from the server's response_data. */
    void saveSession(JSONObject user) {
        // optString gives "" for a missing key, and trim drops the extra space, so a first name of
        // "Asha" with no last name is stored as "Asha".
        String name = (user.optString("first_name") + " " + user.optString("last_name")).trim();
        // The mobile number is saved under both customer_number and username. The call is
        // commit(), so the write finishes before this method returns on the task's background
        // thread.
        prefs.edit().putBoolean("loggedin", true)
                .putString("user_hash", user.optString("user_hash"))
                .putString("user_id", user.optString("user_id"))
                .putString("customer_name", name)
                .putString("customer_email", user.optString("email"))
                .putString("customer_number", user.optString("mobile"))
                .putString("username", user.optString("mobile"))
                .putBoolean("IS_PHONENUMBER_VERIFIED", user.optBoolean("is_phone_verified", false))
                .commit();
    }

    /** Returns the error message of a failed call, or null after a successful one (session saved). */
    String handleLoginResponse(String response) {
        // The body is parsed as JSON. An empty string (which callers pass for a null response) or
        // a non-JSON body throws and gives the generic message. A "success" reply with no
        // response_data object also throws, and in that case no prefs are written. Any other
        // status returns the server's message, or the generic one when there is none.
        try {
            JSONObject json = new JSONObject(response);
            if ("success".equals(json.optString("status"))) {
                saveSession(json.getJSONObject("response_data"));
                return null;
            }
            return json.optString("message", "Something went wrong...Please try again!");
        } catch (Exception e) {
            AppLogger.log("::Error::" + e);
            return "Something went wrong...Please try again!";
        }
    }

    /**
     * Skips a null dialog, one already hidden, and an activity that is finishing.
     */
    static void dismissDialog(Activity activity, Dialog dialog) {
        if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }

    /**
     * The activity is passed as the cancel listener of the progress dialog. Cancelling it does
     * nothing here, and the running task goes on.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("OnBackPressed", true);
        // The result has to be set before super.onBackPressed() finishes the activity, or the
        // caller would not see it.
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    /** Signs in, then reloads the config with the new session and finishes with RESULT_OK. */
    static class SignInTask extends AsyncTask<Void, Void, String> {
        final SignInRegisterActivity activity;
        final ConfigAsyncTask callback;
        final String number;
        final String password;
        String error;

        SignInTask(SignInRegisterActivity activity, String number, String password) {
            this.activity = activity;
            this.number = number;
            this.password = password;
            this.callback = new ConfigAsyncTask(this);
        }

        @Override
        protected void onPreExecute() {
            callback.onStart();
        }

        @Override
        protected String doInBackground(Void... params) {
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("login_id", number));
            list.add(new BasicNameValuePair("password", password));
            ApiClient client = new ApiClient(activity);
            String response = client.post(AppConfig.primaryUrl + "/api/consumer-app/user/login/", list, false, null, null);
            // A null response is turned into "", so handleLoginResponse reports the generic error
            // instead of throwing.
            error = activity.handleLoginResponse(response == null ? "" : response);
            if (error != null) {
                return null;
            }
            // The config is only requested after a successful login, so that request runs with the
            // session just saved.
            return client.get(AppConfig.primaryUrl + "/api/consumer-app/config/", false, false, null, null);
        }

        @Override
        protected void onPostExecute(String result) {
            // On a failed login, callback.onResult is never called, so its progress dialog is
            // dismissed here instead.
            if (error != null) {
                dismissDialog(activity, callback.progressDialog);
                activity.showMessage(error);
                return;
            }
            // The result is set before the callback runs, so RESULT_OK is already in place if the
            // callback finishes the activity.
            activity.setResult(RESULT_OK);
            callback.onResult(result);
        }
    }

    /** Registers the account, without the referral code unless the server accepted it. */
    class DialogActionTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            loadingDialog = ProgressHud.createProgressDialog(SignInRegisterActivity.this, "Registering...", true, false,
                    SignInRegisterActivity.this);
        }

        @Override
        protected String doInBackground(Void... params) {
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("name", nameInput.getText().toString().trim()));
            list.add(new BasicNameValuePair("email", emailInput.getText().toString().trim()));
            list.add(new BasicNameValuePair("mobile", phoneDigits(customerNumberInput)));
            list.add(new BasicNameValuePair("password", registerPasswordInput.getText().toString()));
            // The code is sent only if the server accepted it. Otherwise the user has already
            // agreed in onRegister to register without it.
            if (hasReferral) {
                list.add(new BasicNameValuePair("referral_code", referralCodeInput.getText().toString().trim()));
            }
            String response = new ApiClient(SignInRegisterActivity.this)
                    .post(AppConfig.primaryUrl + "/api/consumer-app/user/register/", list, false, null, null);
            // A null return means success, and onPostExecute then shows the confirmation.
            return handleLoginResponse(response == null ? "" : response);
        }

        @Override
        protected void onPostExecute(String error) {
            dismissDialog(SignInRegisterActivity.this, loadingDialog);
            if (error != null) {
                showMessage(error);
                return;
            }
            // The dialog cannot be cancelled, so it can only be closed with OK.
            alertDialog = new AlertDialog.Builder(SignInRegisterActivity.this).setCancelable(false)
                    .setMessage("Your account has been created.")
                    .setPositiveButton("OK", new DismissAndFinishListener(SignInRegisterActivity.this, true)).create();
            alertDialog.show();
        }
    }
}
