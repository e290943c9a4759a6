package com.talrivio.consumer.signup;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.model.common.VolleyTasksListener;

import org.json.JSONObject;

class ConfigCallListener implements VolleyTasksListener {
    final SignInRegisterActivity.SignInTask parentTask;

    ConfigCallListener(SignInRegisterActivity.SignInTask signInTask) {
        this.parentTask = signInTask;
    }

    @Override
    public final void handleResult(String response, JSONObject jsonBody) {
        AppLogger.log("Response = " + jsonBody);
        // The loading dialog is dismissed for every result. The activity finishes only when
        // jsonBody is non-null. handleError dismisses the dialog and finishes the activity.
        SignInRegisterActivity.dismissDialog(parentTask.activity, parentTask.activity.loadingDialog);
        if (jsonBody != null) {
            AppLogger.log("::Returning from config call finishing activity::");
            parentTask.activity.finish();
        }
    }

    @Override
    public final void handleError(String response, Exception error) {
        AppLogger.log("Config call error = " + error);
        SignInRegisterActivity.dismissDialog(parentTask.activity, parentTask.activity.loadingDialog);
        parentTask.activity.finish();
    }
}
