// Stand-in server: the app's own accounts (sign in, register, referral-code check, phone OTP, profile, password), from the users in the state.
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

    /**
     * POST /api/consumer-app/validate-referral-code/ {referral_code}: status "success" when a user holds the code
     * (any case), else "error"; the message says which.
     */
    void validateReferralCode(Call call) throws IOException {
        if (!call.admitted(state)) {
            return;
        }
        JsonObject referrer = state.userByReferralCode(String.valueOf(call.param("referral_code")).trim());
        JsonObject answer = referrer == null ? Call.error("referral_code", "The referral code is not valid.")
                : Call.success(new JsonObject());
        if (referrer != null) {
            answer.addProperty("message", "Referral code of " + referrer.get("first_name").getAsString() + " applied.");
        }
        call.send(200, answer);
    }

    /** GET /api/consumer-app/user/tfs/generate-otp/: sends a new code to the signed-in user's phone by SMS. */
    void generateOtp(Call call) throws IOException {
        JsonObject user = signedIn(call);
        if (user == null) {
            return;
        }
        state.sendOtp(user.get("mobile").getAsString(), OTP_DIGITS, VERIFY_SMS);
        call.send(200, Call.success(text("A new OTP has been sent to your mobile number.")));
    }

    /**
     * POST /api/consumer-app/user/tfs/verify-otp/ {otp, [type=OLA]}: the last code sent to the signed-in user's
     * phone marks the phone verified, or with type OLA links the partner account that has the same mobile; a wrong
     * code is refused with the text to show (response_data.text).
     */
    void verifyOtp(Call call) throws IOException {
        JsonObject user = signedIn(call);
        if (user == null) {
            return;
        }
        String mobile = user.get("mobile").getAsString();
        JsonObject partner = "OLA".equals(call.param("type")) ? state.partner(mobile) : null;
        if ("OLA".equals(call.param("type")) && partner == null) {
            call.send(200, refused("No partner account uses your mobile number."));
        } else if (!state.useOtp(mobile, call.param("otp"))) {
            call.send(200, refused("The OTP you entered is incorrect. Please try again."));
        } else if (partner != null) {
            PartnerApi.link(user, partner);
            call.send(200, Call.success(text("Your partner account is linked.")));
        } else {
            synchronized (user) {
                user.addProperty("is_phone_verified", true);
            }
            call.send(200, Call.success(text("Your mobile number is verified.")));
        }
    }

    /**
     * GET /api/consumer-app/profile-details/: the signed-in user's name, email (primaryEmail), referral code and link,
     * and trip figures over the user's finished trips (trip_count, time_traveled in minutes, distance_traveled in km).
     */
    void profileDetails(Call call) throws IOException {
        JsonObject user = signedIn(call);
        if (user == null) {
            return;
        }
        JsonObject data = new JsonObject();
        data.add("first_name", user.get("first_name"));
        data.add("last_name", user.get("last_name"));
        data.add("primaryEmail", user.get("email"));
        int[] travelled = new TripsApi(state).travelled(user.get("user_hash").getAsString());
        data.addProperty("trip_count", travelled[0]);
        data.addProperty("time_traveled", travelled[1]);
        data.addProperty("distance_traveled", String.valueOf(travelled[2]));
        data.add("referral_code", user.get("referral_code"));
        data.addProperty("referral_url", call.baseUrl() + "/refer/" + user.get("referral_code").getAsString());
        call.send(200, Call.success(data));
    }

    /**
     * POST /api/consumer-app/user/change-password/ {old_password, new_password1, new_password2}: the signed-in user's
     * new password; a wrong old password is refused as error_desc.old_password[0], two new ones that differ as
     * error_desc.new_password2[0].
     */
    void changePassword(Call call) throws IOException {
        JsonObject user = signedIn(call);
        if (user == null) {
            return;
        }
        String field = null;
        String message = null;
        synchronized (user) {
            if (!user.get("password").getAsString().equals(call.param("old_password"))) {
                field = "old_password";
                message = "Your old password was entered incorrectly. Please enter it again.";
            } else if (call.param("new_password1") == null || !call.param("new_password1").equals(call.param("new_password2"))) {
                field = "new_password2";
                message = "The two password fields didn't match.";
            } else {
                user.addProperty("password", call.param("new_password1"));
            }
        }
        if (field == null) {
            call.send(200, Call.success(text("Your password has been changed.")));
            return;
        }
        call.send(200, Call.formError(field, message));
    }

    private JsonObject signedIn(Call call) throws IOException {
        return signedIn(state, call, refused("Please sign in first."));
    }

    /** The signed-in user of an admitted call; null once refused (not admitted, or a guest: the refusal is sent). */
    static JsonObject signedIn(State state, Call call, JsonObject refusal) throws IOException {
        if (!call.admitted(state)) {
            return null;
        }
        String userHash = call.param("user_hash");
        JsonObject user = userHash == null || userHash.isEmpty() ? null : state.user(userHash);
        if (user == null) {
            call.send(200, refusal);
        }
        return user;
    }

    static JsonObject text(String text) {
        JsonObject data = new JsonObject();
        data.addProperty("text", text);
        return data;
    }

    /** Status "error" with the text to show both where the app's readers look for it: response_data.text and message. */
    static JsonObject refused(String text) {
        JsonObject answer = Call.error(text, text);
        answer.add("response_data", text(text));
        return answer;
    }

    private static JsonObject session(JsonObject user) {
        JsonObject data = new JsonObject();
        for (String name : new String[] {"first_name", "last_name", "user_hash", "user_id", "email", "mobile", "is_phone_verified"}) {
            data.add(name, user.get(name));
        }
        return data;
    }
}
