// Stand-in server: the app's own accounts (sign in, register, referral-code check, phone OTP), from the users in the state.
package com.talrivio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Locale;

final class AccountsApi {

    /** The phone-verification SMS: the app reads the code as its fifth word. */
    static final String VERIFY_SMS = "Your verification code is %s - valid for 15 minutes.";
    static final int OTP_DIGITS = 4;

    private final State state;

    AccountsApi(State state) {
        this.state = state;
    }

    /**
     * POST /api/consumer-app/user/login/ {login_id (mobile or email), password}: the user's session and details
     * (response_data first_name, last_name, user_hash, user_id, email, mobile, is_phone_verified); an unknown id or
     * a wrong password gets status "error" with the message to show.
     */
    void login(Call call) throws IOException {
        if (!call.admitted(state)) {
            return;
        }
        JsonObject user = state.userByLogin(String.valueOf(call.param("login_id")));
        if (user == null || !user.get("password").getAsString().equals(call.param("password"))) {
            call.send(200, Call.error("login", "The mobile number or password is incorrect."));
            return;
        }
        call.send(200, Call.success(session(user)));
    }

    /**
     * POST /api/consumer-app/user/register/ {name, email, mobile, password, [referral_code]}: a new user with its
     * own referral code, signed in with an unverified phone, and a verification code sent to the phone by SMS.
     * A mobile or email already registered, or a referral code no user holds, is refused.
     */
    void register(Call call) throws IOException {
        if (!call.admitted(state)) {
            return;
        }
        String name = String.valueOf(call.param("name")).trim();
        String mobile = String.valueOf(call.param("mobile"));
        String email = String.valueOf(call.param("email")).trim();
        String password = call.param("password");
        String referralCode = call.param("referral_code");
        if (name.isEmpty() || !mobile.matches("[1-9][0-9]{9}") || !email.contains("@") || password == null || password.isEmpty()) {
            call.send(200, Call.error("fields", "Please enter your name, email, mobile number and password."));
            return;
        }
        if (state.userByLogin(mobile) != null) {
            call.send(200, Call.error("mobile", "This mobile number is already registered. Please sign in."));
            return;
        }
        if (state.userByLogin(email) != null) {
            call.send(200, Call.error("email", "This email is already registered. Please sign in."));
            return;
        }
        JsonObject referrer = referralCode == null ? null : state.userByReferralCode(referralCode);
        if (referralCode != null && referrer == null) {
            call.send(200, Call.error("referral_code", "The referral code is not valid."));
            return;
        }
        int space = name.indexOf(' ');
        JsonObject user = new JsonObject();
        user.addProperty("first_name", space < 0 ? name : name.substring(0, space));
        user.addProperty("last_name", space < 0 ? "" : name.substring(space + 1).trim());
        user.addProperty("email", email);
        user.addProperty("mobile", mobile);
        user.addProperty("password", password);
        user.addProperty("is_phone_verified", false);
        if (referrer != null) {
            user.addProperty("referred_by", referrer.get("user_id").getAsInt());
        }
        user.add("favourites", new JsonArray());
        state.addUser(user);
        user.addProperty("referral_code", user.get("first_name").getAsString().toUpperCase(Locale.ROOT).replaceAll("[^A-Z]", "")
                + user.get("user_id").getAsInt());
        state.sendOtp(mobile, OTP_DIGITS, VERIFY_SMS);
        call.send(200, Call.success(session(user)));
    }

    private static JsonObject session(JsonObject user) {
        JsonObject data = new JsonObject();
        for (String name : new String[] {"first_name", "last_name", "user_hash", "user_id", "email", "mobile", "is_phone_verified"}) {
            data.add(name, user.get(name));
        }
        return data;
    }
}
