// Stand-in server: the partner-account service the app links to (check, sign up, verify, login, reset), over the partner accounts in the state.
package com.talrivio.stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

final class PartnerApi {

    /** The partner's SMS: the app takes the first 4-digit word of a text naming the partner and its code. */
    static final String PARTNER_SMS = "%s is your olacabs unique verification code.";
    static final int CODE_DIGITS = 4;
    private static final String SIGNUP = "signup";
    private static final String RESET = "update";

    private final State state;
    private int lastVerificationId;

    PartnerApi(State state) {
        this.state = state;
    }

    /** Links the partner account to the app's user. */
    static void link(JsonObject user, JsonObject partner) {
        synchronized (user) {
            user.addProperty("partner_mobile", partner.get("mobile").getAsString());
        }
    }

    /**
     * POST /api/consumer-app/is_olauser {email}: response_data user_exists (a partner account has the signed-in user's
     * mobile) and email_exists (one has the email); both false for a guest with no email.
     */
    void isPartnerUser(Call call) throws IOException {
        if (!call.admitted(state)) {
            return;
        }
        String userHash = call.param("user_hash");
        JsonObject user = userHash == null || userHash.isEmpty() ? null : state.user(userHash);
        String email = String.valueOf(call.param("email")).trim();
        JsonObject data = new JsonObject();
        data.addProperty("user_exists", user != null && state.partner(user.get("mobile").getAsString()) != null);
        data.addProperty("email_exists", !email.isEmpty() && state.partner(email) != null);
        call.send(200, Call.success(data));
    }

    /**
     * POST /api/consumer-app/user/ola/signup/ {email, password, name, mobile, ...}: keeps the sign-up under a new
     * verification_id and sends a code to the mobile; a mobile or email that has an account is refused.
     */
    void signup(Call call) throws IOException {
        if (signedIn(call) == null) {
            return;
        }
        String mobile = String.valueOf(call.param("mobile"));
        String email = String.valueOf(call.param("email")).trim();
        String refusal = !mobile.matches("[1-9][0-9]{9}") ? "Please enter a valid mobile number."
                : state.partner(mobile) != null ? "An account with this mobile number already exists. Please sign in."
                : state.partner(email) != null ? "An account with this email already exists. Please sign in." : null;
        if (refusal != null) {
            call.send(200, AccountsApi.refused(refusal));
            return;
        }
        JsonObject signup = new JsonObject();
        for (String name : new String[] {"name", "email", "mobile", "password"}) {
            signup.addProperty(name, call.param(name));
        }
        JsonObject data = AccountsApi.text("We have sent a verification code to " + mobile + ".");
        data.addProperty("verification_id", startVerification(SIGNUP, signup));
        call.send(200, Call.success(data));
    }

    /**
     * POST /api/consumer-app/user/ola/verify/ {verification_id, mobile, code, ...}: the code sent for that sign-up
     * creates the partner account and links it to the signed-in user.
     */
    void verify(Call call) throws IOException {
        JsonObject user = signedIn(call);
        if (user == null) {
            return;
        }
        JsonObject signup = verification(call.param("verification_id"), SIGNUP, call.param("mobile"));
        if (signup == null || !state.useOtp(signup.get("mobile").getAsString(), call.param("code"))) {
            call.send(200, AccountsApi.refused("The verification code is incorrect."));
            return;
        }
        JsonObject partner = new JsonObject();
        for (String name : new String[] {"name", "email", "mobile", "password"}) {
            partner.add(name, signup.get(name));
        }
        synchronized (state.partners) {
            state.partners.add(partner);
            state.partnerVerifications.values().remove(signup);
        }
        link(user, partner);
        call.send(200, Call.success(AccountsApi.text("Your partner account is created and linked.")));
    }

    /**
     * GET /api/consumer-app/user/ola/otp-over-phone/?mobile=&type=signup|update: the code of the pending sign-up or
     * reset of that mobile again, by a call; response_data.verification_id names it.
     */
    void otpOverPhone(Call call) throws IOException {
        if (signedIn(call) == null) {
            return;
        }
        String mobile = call.param("mobile");
        Integer id = null;
        synchronized (state.partners) {
            for (Map.Entry<Integer, JsonObject> pending : state.partnerVerifications.entrySet()) {
                if (pending.getValue().get("kind").getAsString().equals(call.param("type"))
                        && pending.getValue().get("mobile").getAsString().equals(mobile)) {
                    id = pending.getKey();
                }
            }
        }
        if (id == null) {
            call.send(200, AccountsApi.refused("No verification is pending for this number."));
            return;
        }
        state.sendOtp(mobile, CODE_DIGITS, "Call: your verification code is %s.");
        JsonObject data = AccountsApi.text("You will get a call with the code.");
        data.addProperty("verification_id", id);
        call.send(200, Call.success(data));
    }

    /** POST /api/consumer-app/user/ola/login/ {login_id (mobile or email), password}: links the account to the signed-in user. */
    void login(Call call) throws IOException {
        JsonObject user = signedIn(call);
        if (user == null) {
            return;
        }
        JsonObject partner = state.partner(String.valueOf(call.param("login_id")).trim());
        if (partner == null || !samePassword(partner, call.param("password"))) {
            call.send(200, AccountsApi.refused("The login id or password is incorrect."));
            return;
        }
        link(user, partner);
        call.send(200, Call.success(AccountsApi.text("Your partner account is linked.")));
    }

    /** POST /api/consumer-app/user/ola/forget-password/generate-otp/ {mobile}: a reset of that account, its code sent by SMS. */
    void forgotPasswordOtp(Call call) throws IOException {
        if (signedIn(call) == null) {
            return;
        }
        String mobile = String.valueOf(call.param("mobile")).trim();
        if (state.partner(mobile) == null || !mobile.matches("[0-9]{10}")) {
            call.send(200, AccountsApi.refused("No account uses this mobile number."));
            return;
        }
        JsonObject reset = new JsonObject();
        reset.addProperty("mobile", mobile);
        JsonObject data = AccountsApi.text("We have sent a verification code to " + mobile + ".");
        data.addProperty("verification_id", String.valueOf(startVerification(RESET, reset)));
        call.send(200, Call.success(data));
    }

    /** POST /api/consumer-app/user/ola/forget-password/verify-otp/ {code, mobile, verification_id}: a token to set the new password with. */
    void forgotPasswordVerify(Call call) throws IOException {
        if (signedIn(call) == null) {
            return;
        }
        JsonObject reset = verification(call.param("verification_id"), RESET, call.param("mobile"));
        if (reset == null || !state.useOtp(reset.get("mobile").getAsString(), call.param("code"))) {
            call.send(200, AccountsApi.refused("The verification code is incorrect."));
            return;
        }
        String token = state.newToken();
        synchronized (state.partners) {
            state.partnerVerifications.values().remove(reset);
            state.partnerResetTokens.put(token, reset.get("mobile").getAsString());
        }
        JsonObject data = AccountsApi.text("Please choose a new password.");
        data.addProperty("token", token);
        call.send(200, Call.success(data));
    }

    /** POST /api/consumer-app/user/ola/forget-password/update-new-password/ {mobile, token, new_password}: the account's new password. */
    void updatePassword(Call call) throws IOException {
        if (signedIn(call) == null) {
            return;
        }
        String mobile = call.param("mobile");
        JsonObject partner;
        synchronized (state.partners) {
            boolean valid = mobile != null && mobile.equals(state.partnerResetTokens.get(call.param("token")));
            partner = valid ? state.partner(mobile) : null;
            if (partner != null) {
                state.partnerResetTokens.remove(call.param("token"));
                partner.addProperty("password", call.param("new_password"));
            }
        }
        if (partner == null) {
            call.send(200, AccountsApi.refused("Your reset has expired. Please ask for a new code."));
            return;
        }
        call.send(200, Call.success(AccountsApi.text("Your password has been changed.")));
    }

    /** Keeps the pending sign-up or reset under a new id and sends its code to its mobile. */
    private int startVerification(String kind, JsonObject pending) {
        pending.addProperty("kind", kind);
        int id;
        synchronized (state.partners) {
            id = ++lastVerificationId;
            state.partnerVerifications.put(id, pending);
        }
        state.sendOtp(pending.get("mobile").getAsString(), CODE_DIGITS, PARTNER_SMS);
        return id;
    }

    /** The pending verification of that id, kind and mobile, or null. */
    private JsonObject verification(String id, String kind, String mobile) {
        synchronized (state.partners) {
            JsonObject pending;
            try {
                pending = state.partnerVerifications.get(Integer.valueOf(String.valueOf(id).trim()));
            } catch (NumberFormatException e) {
                return null;
            }
            return pending != null && pending.get("kind").getAsString().equals(kind)
                    && pending.get("mobile").getAsString().equals(mobile) ? pending : null;
        }
    }

    /** The app sends the password encrypted; the account keeps it as sent, compared without the line break it may end with. */
    private boolean samePassword(JsonObject partner, String password) {
        synchronized (state.partners) {
            return password != null && partner.get("password").getAsString().trim().equals(password.trim());
        }
    }

    /** Linking needs a signed-in user of the app; null once refused. */
    private JsonObject signedIn(Call call) throws IOException {
        return AccountsApi.signedIn(state, call, AccountsApi.refused("Please sign in to link a partner account."));
    }
}
