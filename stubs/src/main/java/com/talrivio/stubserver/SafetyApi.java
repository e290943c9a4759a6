// Stand-in server: safety and referral calls (emergency contacts, the SOS alert, the user's referral code and credits), from the users in the state.
package com.talrivio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class SafetyApi {

    /** The most emergency contacts a user keeps, as the contacts screen allows. */
    static final int MAX_CONTACTS = 5;

    private final State state;

    SafetyApi(State state) {
        this.state = state;
        for (List<JsonObject> contacts : state.contacts.values()) {
            for (JsonObject contact : contacts) {
                state.lastContactId = Math.max(state.lastContactId, contact.get("emergency_id").getAsInt());
            }
        }
    }

    /** /api/consumer-app/contacts/: GET lists the signed-in user's emergency contacts, PUT adds or updates one, DELETE removes one. */
    void contacts(Call call) throws IOException {
        JsonObject user = AccountsApi.signedIn(state, call, AccountsApi.refused("Please sign in to keep emergency contacts."));
        if (user == null) {
            return;
        }
        synchronized (state.contacts) {
            List<JsonObject> contacts = state.contacts.computeIfAbsent(user.get("user_id").getAsString(), k -> new ArrayList<JsonObject>());
            String method = call.exchange.getRequestMethod();
            if ("PUT".equals(method)) {
                save(call, contacts);
            } else if ("DELETE".equals(method)) {
                remove(call, contacts);
            } else {
                JsonArray list = new JsonArray();
                for (JsonObject contact : contacts) {
                    list.add(contact.deepCopy());
                }
                JsonObject data = new JsonObject();
                data.add("emergency_contacts", list);
                call.send(200, Call.success(data));
            }
        }
    }

    /**
     * PUT {[emergency_id], emergency_name, emergency_phone, enable_auto_share}: with an id, that contact of the user
     * is updated; without, a new contact is added. The phone must be a 10-digit mobile number (a +91 or 0 before it
     * is allowed), once among the user's contacts, and a user keeps at most MAX_CONTACTS. A refusal is status "error"
     * with the text to show in error_desc.
     */
    private void save(Call call, List<JsonObject> contacts) throws IOException {
        String id = call.param("emergency_id");
        String name = String.valueOf(call.param("emergency_name")).trim();
        String phone = String.valueOf(call.param("emergency_phone")).trim();
        JsonObject contact = id == null ? null : find(contacts, id);
        String refusal = null;
        if (id != null && contact == null) {
            refusal = "This contact is no longer among your emergency contacts.";
        } else if (name.isEmpty() || mobile(phone) == null) {
            refusal = "Please enter a name and a valid 10-digit mobile number.";
        } else if (contact == null && contacts.size() >= MAX_CONTACTS) {
            refusal = "You can keep at most " + MAX_CONTACTS + " emergency contacts.";
        } else {
            for (JsonObject other : contacts) {
                if (other != contact && mobile(phone).equals(mobile(other.get("emergency_phone").getAsString()))) {
                    refusal = other.get("emergency_name").getAsString() + " already has this number.";
                }
            }
        }
        if (refusal != null) {
            call.send(200, Call.error(refusal, refusal));
            return;
        }
        if (contact == null) {
            contact = new JsonObject();
            contact.addProperty("emergency_id", String.valueOf(++state.lastContactId));
            contacts.add(contact);
        }
        contact.addProperty("emergency_name", name);
        contact.addProperty("emergency_phone", phone);
        contact.addProperty("enable_auto_share", String.valueOf(Boolean.parseBoolean(call.param("enable_auto_share"))));
        JsonObject data = new JsonObject();
        data.add("emergency_id", contact.get("emergency_id"));
        call.send(200, Call.success(data));
    }

    /** DELETE ?emergency_id=: removes that contact of the user; an id the user has not is refused. */
    private void remove(Call call, List<JsonObject> contacts) throws IOException {
        JsonObject contact = find(contacts, String.valueOf(call.param("emergency_id")));
        if (contact == null) {
            String refusal = "This contact is no longer among your emergency contacts.";
            call.send(200, Call.error(refusal, refusal));
            return;
        }
        contacts.remove(contact);
        call.send(200, Call.success(new JsonObject()));
    }

    /**
     * POST /api/consumer-app/alert-contacts/ {booking_id, action (call_ec, call_police or none), [latitude, longitude,
     * accuracy, fix_time]}: for the user's trip with a cab on it, every emergency contact of the user is alerted with
     * the trip, its cab and the place; what was sent to whom is kept (state.sosAlerts). No trip on, or no contact
     * to alert, is status "error".
     */
    void alertContacts(Call call) throws IOException {
        JsonObject user = AccountsApi.signedIn(state, call, AccountsApi.refused("Please sign in first."));
        if (user == null) {
            return;
        }
        State.Booking booking = state.booking(String.valueOf(call.param("booking_id")));
        if (booking == null || !user.get("user_hash").getAsString().equals(booking.userHash)
                || !State.Booking.ASSIGNED.equals(booking.status)) {
            String refusal = "There is no trip on to send an alert for.";
            call.send(200, Call.error(refusal, refusal));
            return;
        }
        JsonArray alerted = new JsonArray();
        synchronized (state.contacts) {
            for (JsonObject contact : state.contacts.getOrDefault(user.get("user_id").getAsString(), new ArrayList<JsonObject>())) {
                JsonObject to = new JsonObject();
                to.add("name", contact.get("emergency_name"));
                to.add("phone", contact.get("emergency_phone"));
                alerted.add(to);
            }
        }
        if (alerted.size() == 0) {
            String refusal = "You have no emergency contacts to alert.";
            call.send(200, Call.error(refusal, refusal));
            return;
        }
        String place = call.param("latitude") != null ? call.param("latitude") + "," + call.param("longitude")
                : booking.pickupLatitude + "," + booking.pickupLongitude;
        JsonObject alert = new JsonObject();
        alert.addProperty("booking_id", booking.id);
        alert.addProperty("action", call.param("action"));
        alert.addProperty("place", place);
        alert.addProperty("text", "SOS: " + user.get("first_name").getAsString() + " " + user.get("last_name").getAsString()
                + " needs help on trip " + booking.id + " in cab " + booking.cabId + ", last seen at " + place + ".");
        alert.add("alerted", alerted);
        synchronized (state.sosAlerts) {
            state.sosAlerts.add(alert);
        }
        call.send(200, Call.success(alert.deepCopy()));
    }

    /** GET /api/consumer-app/get-referral-code/: the signed-in user's own code, as referral_code at the top level. */
    void referralCode(Call call) throws IOException {
        JsonObject user = AccountsApi.signedIn(state, call, AccountsApi.refused("Please sign in to refer your friends."));
        if (user == null) {
            return;
        }
        JsonObject answer = Call.success(new JsonObject());
        answer.add("referral_code", user.get("referral_code"));
        call.send(200, answer);
    }

    /**
     * GET /api/consumer-app/get-referrer-credit-status/: referrer_details {name, reg_credit_amount} when the user
     * registered with another's code (the sign-up credit, REFERRAL_AMOUNT of the config); txn_history, each user who
     * registered with this user's code, with booking_details [{booking_id, txn_amount}] for the first finished trip
     * (REFERRAL_AMOUNT, credited then; empty until then); total_amount, the credits so earned.
     */
    void creditStatus(Call call) throws IOException {
        JsonObject user = AccountsApi.signedIn(state, call, AccountsApi.refused("Please sign in to see your referral credits."));
        if (user == null) {
            return;
        }
        int credit = state.config.get("REFERRAL_AMOUNT").getAsInt();
        int total = 0;
        JsonObject data = new JsonObject();
        if (user.has("referred_by")) {
            JsonObject referrer = state.userById(user.get("referred_by").getAsInt());
            JsonObject details = new JsonObject();
            details.addProperty("name", name(referrer));
            details.addProperty("reg_credit_amount", String.valueOf(credit));
            data.add("referrer_details", details);
            total += credit;
        }
        JsonArray history = new JsonArray();
        for (JsonObject referred : state.referredBy(user.get("user_id").getAsInt())) {
            JsonArray bookings = new JsonArray();
            State.Booking first = firstDoneTrip(referred.get("user_hash").getAsString());
            if (first != null) {
                JsonObject booking = new JsonObject();
                booking.addProperty("booking_id", first.id);
                booking.addProperty("txn_amount", String.valueOf(credit));
                bookings.add(booking);
                total += credit;
            }
            JsonObject row = new JsonObject();
            row.addProperty("name", name(referred));
            row.add("booking_details", bookings);
            history.add(row);
        }
        data.add("txn_history", history);
        data.addProperty("total_amount", String.valueOf(total));
        call.send(200, Call.success(data));
    }

    private State.Booking firstDoneTrip(String userHash) {
        State.Booking first = null;
        synchronized (state.bookings) {
            for (State.Booking booking : state.bookings) {
                if (userHash.equals(booking.userHash) && State.Booking.DONE.equals(booking.status)
                        && (first == null || booking.pickupAt < first.pickupAt)) {
                    first = booking;
                }
            }
        }
        return first;
    }

    private static String name(JsonObject user) {
        return (user.get("first_name").getAsString() + " " + user.get("last_name").getAsString()).trim();
    }

    private static JsonObject find(List<JsonObject> contacts, String id) {
        for (JsonObject contact : contacts) {
            if (contact.get("emergency_id").getAsString().equals(id)) {
                return contact;
            }
        }
        return null;
    }

    /** The 10-digit mobile number the text holds (spaces, dashes and a +91 or 0 before it allowed), or null. */
    private static String mobile(String text) {
        String digits = text.replaceAll("[\\s()-]", "");
        digits = digits.startsWith("+91") ? digits.substring(3) : digits.startsWith("0") ? digits.substring(1) : digits;
        return digits.matches("[6-9][0-9]{9}") ? digits : null;
    }
}
