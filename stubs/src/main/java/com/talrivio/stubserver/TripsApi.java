// Stand-in server: the trips calls over state.bookings (my trips, cancel, receipt, short tracking link, ride detail,
// tracking, drop change, rating), with the signed-in users' earlier bookings seeded from bookings.json.
package com.talrivio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

final class TripsApi {

    /** Service tax on a finished trip's fare, in percent. */
    private static final int SERVICE_TAX_PERCENT = 5;
    private static final String DATE = "dd MMM yyyy";
    private static final String TIME = "hh:mm a";

    private final State state;

    TripsApi(State state) {
        this.state = state;
    }

    /**
     * bookings.json: earlier bookings of the seeded users, each picked up pickupDay days from today at pickupTime
     * (HH:mm; now when absent), with the fare table of its car type.
     */
    void seed() throws IOException {
        for (JsonElement row : State.read("bookings.json", new TypeToken<JsonArray>() { })) {
            JsonObject seed = row.getAsJsonObject();
            State.Booking booking = Call.GSON.fromJson(seed, State.Booking.class);
            Calendar pickup = Calendar.getInstance();
            pickup.add(Calendar.DAY_OF_MONTH, seed.get("pickupDay").getAsInt());
            if (seed.has("pickupTime")) {
                String[] time = seed.get("pickupTime").getAsString().split(":");
                pickup.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
                pickup.set(Calendar.MINUTE, Integer.parseInt(time[1]));
                pickup.set(Calendar.SECOND, 0);
            }
            booking.pickupAt = pickup.getTimeInMillis();
            booking.bookedAt = Math.min(booking.pickupAt, System.currentTimeMillis());
            booking.fare = new JsonObject();
            JsonObject table = fareTable(booking);
            booking.fare.addProperty("base_fare", table.get("base_fare").getAsString());
            booking.fare.addProperty("base_km", table.get("base_km").getAsString());
            booking.fare.addProperty("extra_km_fare", table.get("extra_km_fare").getAsString());
            booking.fare.addProperty("min_fare", table.get("minimum_fare").getAsString());
            booking.fare.addProperty("surcharge", table.has("surcharge") ? table.get("surcharge").getAsString() : "0");
            booking.fare.addProperty("fare_type", booking.bookingType);
            State.Cab cab = cab(booking);
            if (cab != null && State.Booking.ASSIGNED.equals(booking.status)) {
                booking.etaMinutes = State.minutesAway(cab, booking);
            }
            state.bookings.add(booking);
        }
    }

    /**
     * GET /api/consumer-app/all-bookings/: the signed-in user's bookings, pending (booked, not over; soonest first)
     * and past (done or cancelled; latest first), with their counts as the app parses them (numeric strings).
     */
    void allBookings(Call call) throws IOException {
        if (!call.admitted(state)) {
            return;
        }
        String userHash = userHash(call);
        if (userHash == null) {
            call.send(200, Call.error("user_hash", "Please sign in to see your trips."));
            return;
        }
        JsonArray pending = new JsonArray();
        JsonArray past = new JsonArray();
        synchronized (state.bookings) {
            List<State.Booking> mine = new ArrayList<State.Booking>();
            for (State.Booking booking : state.bookings) {
                if (userHash.equals(booking.userHash)) {
                    mine.add(booking);
                }
            }
            mine.sort(Comparator.comparingLong(booking -> booking.pickupAt));
            for (State.Booking booking : mine) {
                if (live(booking)) {
                    pending.add(row(booking));
                }
            }
            for (int i = mine.size() - 1; i >= 0; i--) {
                if (!live(mine.get(i))) {
                    past.add(row(mine.get(i)));
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("pending_bookings", pending);
        data.add("past_bookings", past);
        data.addProperty("num_pending_bookings", String.valueOf(pending.size()));
        data.addProperty("num_past_bookings", String.valueOf(past.size()));
        call.send(200, Call.success(data));
    }

    /**
     * POST /api/get-bookings-status-new/ (bookings_list=id1,id2): each asked guest booking under its id, with status
     * "pending" while it is not over (else "done" or "cancelled") and the fields of an all-bookings row. Ids that name
     * no guest booking are left out.
     */
    void guestBookings(Call call) throws IOException {
        if (!call.admitted(state)) {
            return;
        }
        JsonObject data = new JsonObject();
        synchronized (state.bookings) {
            for (String id : String.valueOf(call.param("bookings_list")).split(",")) {
                State.Booking booking = state.booking(id.trim());
                if (booking != null && booking.userHash == null) {
                    JsonObject row = row(booking);
                    row.addProperty("status", serviceStatus(booking));
                    data.add(booking.id, row);
                }
            }
        }
        call.send(200, Call.success(data));
    }

    /**
     * POST /api/customer/cancel-taxi/ (booking_id, cancellation_reason): the caller's booking (by user_hash; a guest's
     * has none) that is not over becomes cancelled with the reason, and its cab is free again. A refusal is status
     * "error" with error_desc.status, as the app reads it.
     */
    void cancelTaxi(Call call) throws IOException {
        if (!call.admitted(state)) {
            return;
        }
        String refusal;
        synchronized (state.bookings) {
            State.Booking booking = find(call);
            refusal = booking == null ? "No such booking." : State.Booking.CANCELLED.equals(booking.status)
                    ? "This booking is already cancelled." : State.Booking.DONE.equals(booking.status)
                    ? "This trip is over and cannot be cancelled." : null;
            if (refusal == null) {
                booking.status = State.Booking.CANCELLED;
                booking.cancellationReason = call.param("cancellation_reason");
                JsonObject data = new JsonObject();
                data.addProperty("booking_id", booking.id);
                data.addProperty("status_message", "Your booking " + booking.id + " is cancelled.");
                call.send(200, Call.success(data));
                return;
            }
        }
        JsonObject desc = new JsonObject();
        desc.addProperty("status", refusal);
        JsonObject answer = Call.error("", refusal);
        answer.add("error_desc", desc);
        call.send(200, answer);
    }

    /**
     * GET /api/consumer-app/email-receipt/?booking_id=&email=: the finished trip's receipt is mailed (kept in
     * state.mails) and response_data.message says so; a refusal's text is in response_data.message too.
     */
    void emailReceipt(Call call) throws IOException {
        if (!call.admitted(state)) {
            return;
        }
        String email = String.valueOf(call.param("email")).trim();
        JsonObject data = new JsonObject();
        synchronized (state.bookings) {
            State.Booking booking = find(call);
            if (booking == null || !State.Booking.DONE.equals(booking.status)) {
                data.addProperty("message", booking == null ? "No such booking." : "A receipt is sent once the trip is over.");
            } else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) {
                data.addProperty("message", "Enter a valid email address.");
            } else {
                JsonObject invoice = invoice(booking);
                JsonObject mail = new JsonObject();
                mail.addProperty("to", email);
                mail.addProperty("subject", "Your receipt for trip " + booking.id);
                mail.addProperty("text", booking.pickupAddress + " to " + booking.dropAddress + " on "
                        + format(DATE, booking.pickupAt) + ", " + state.carName(booking.carType) + " " + booking.cabId + ": Rs. "
                        + invoice.get("customer_net_payable").getAsLong());
                synchronized (state.mails) {
                    state.mails.add(mail);
                }
                data.addProperty("message", "The receipt for trip " + booking.id + " has been mailed to " + email + ".");
                call.send(200, Call.success(data));
                return;
            }
        }
        JsonObject answer = Call.error("booking_id", data.get("message").getAsString());
        answer.add("response_data", data);
        call.send(200, answer);
    }

    /** GET /api/shorten-url/?booking_id=: response_data.shorten_url, a short address on this server for the booking's tracking page. */
    void shortenUrl(Call call) throws IOException {
        if (!call.admitted(state)) {
            return;
        }
        String code = null;
        synchronized (state.bookings) {
            State.Booking booking = findOrRefuse(call);
            if (booking == null) {
                return;
            }
            synchronized (state.shortLinks) {
                for (Map.Entry<String, String> link : state.shortLinks.entrySet()) {
                    if (link.getValue().equals(booking.id)) {
                        code = link.getKey();
                    }
                }
                if (code == null) {
                    code = state.newToken().substring(0, 6);
                    state.shortLinks.put(code, booking.id);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("shorten_url", call.baseUrl() + "/t?c=" + code);
        call.send(200, Call.success(data));
    }

    /** GET /t?c=: a short link leads (302) to its booking's tracking page. */
    void shortLink(Call call) throws IOException {
        String id;
        synchronized (state.shortLinks) {
            id = state.shortLinks.get(String.valueOf(call.param("c")));
        }
        if (id == null) {
            page(call, 404, "<p>This link is not known.</p>");
            return;
        }
        call.exchange.getResponseHeaders().set("Location", "/track?booking_id=" + id);
        call.exchange.sendResponseHeaders(302, -1);
    }

    /** GET /track?booking_id=: the page a shared link shows: the trip, its cab and driver, and where the cab is. */
    void trackingPage(Call call) throws IOException {
        String html;
        synchronized (state.bookings) {
            State.Booking booking = state.booking(String.valueOf(call.param("booking_id")));
            if (booking == null) {
                page(call, 404, "<p>No such trip.</p>");
                return;
            }
            State.Cab cab = cab(booking);
            JsonObject driver = driver(cab);
            html = "<h1>Trip " + booking.id + "</h1><p>" + booking.pickupAddress
                    + (hasDrop(booking) ? " to " + booking.dropAddress : "") + "</p>"
                    + (driver == null ? "" : "<p>" + state.carName(booking.carType) + " " + cab.id + ", driver " + driver.get("name").getAsString()
                    + String.format(Locale.US, "</p><p>Cab at %.5f,%.5f</p>", cab.latitude, cab.longitude))
                    + "<p>" + trackMessage(booking) + "</p>";
        }
        page(call, 200, html);
    }

    /**
     * GET /api/consumer-app/booking-info/?booking_id=: a finished trip's invoice, every number as the app's model
     * unboxes it; a refusal is the plain error shape (error_desc a string, as the model holds it).
     */
    void bookingInfo(Call call) throws IOException {
        if (!call.admitted(state)) {
            return;
        }
        JsonObject answer;
        synchronized (state.bookings) {
            State.Booking booking = findOrRefuse(call);
            if (booking == null) {
                return;
            }
            answer = !State.Booking.DONE.equals(booking.status) ? Call.error("booking_id", "Trip details are shown once the trip is over.")
                    : Call.success(invoice(booking));
        }
        call.send(200, answer);
    }

    /**
     * GET /api/customer/call-driver/?booking_id=: the booking's cab and driver ("Assigned" once a cab has it, else
     * "Not Assigned" with empty driver fields), its pickup and a status message.
     */
    void callDriver(Call call) throws IOException {
        if (!call.admitted(state)) {
            return;
        }
        JsonObject data = new JsonObject();
        synchronized (state.bookings) {
            State.Booking booking = findOrRefuse(call);
            if (booking == null) {
                return;
            }
            State.Cab cab = cab(booking);
            JsonObject driver = driver(cab);
            boolean assigned = driver != null && !State.Booking.CANCELLED.equals(booking.status);
            data.addProperty("status", assigned ? "Assigned" : "Not Assigned");
            data.addProperty("driver_name", assigned ? driver.get("name").getAsString() : "");
            data.addProperty("driver_number", assigned ? driver.get("mobile").getAsString() : "");
            data.addProperty("vehicle_number", assigned ? cab.id : "");
            data.addProperty("pickup_date", format(DATE, booking.pickupAt));
            data.addProperty("pickup_time", format(TIME, booking.pickupAt));
            data.addProperty("status_message", trackMessage(booking));
            data.addProperty("pickup_latitude", booking.pickupLatitude);
            data.addProperty("pickup_longitude", booking.pickupLongitude);
        }
        call.send(200, Call.success(data));
    }

    /**
     * GET /api/customer/track-taxi/?booking_id=: an assigned cab moves toward the pickup by what it covers at city
     * speed between two polls (TRACK_PAGE_REFRESH_TIME), and the answer has its position, the pickup, the road
     * distance and minutes left, and booking_status as the tracking screen reads it (1 no cab yet, 2 on its way,
     * 3 at the pickup, 5 trip over, 0 cancelled); show_sos while a cab is on the trip.
     */
    void trackTaxi(Call call) throws IOException {
        if (!call.admitted(state)) {
            return;
        }
        JsonObject data = new JsonObject();
        synchronized (state.bookings) {
            State.Booking booking = findOrRefuse(call);
            if (booking == null) {
                return;
            }
            State.Cab cab = cab(booking);
            if (cab != null && State.Booking.ASSIGNED.equals(booking.status)) {
                double stepKm = State.CITY_SPEED_KMH * state.config.get("TRACK_PAGE_REFRESH_TIME").getAsInt() / 3600
                        / State.ROAD_FACTOR;
                double fraction = Math.min(1, stepKm / Math.max(1e-9, State.distanceKm(cab.latitude, cab.longitude,
                        booking.pickupLatitude, booking.pickupLongitude)));
                cab.latitude += (booking.pickupLatitude - cab.latitude) * fraction;
                cab.longitude += (booking.pickupLongitude - cab.longitude) * fraction;
            }
            int phase = trackStatus(booking);
            double latitude = phase == 2 || phase == 3 ? cab.latitude : booking.pickupLatitude;
            double longitude = phase == 2 || phase == 3 ? cab.longitude : booking.pickupLongitude;
            double km = State.roadKm(latitude, longitude, booking.pickupLatitude, booking.pickupLongitude);
            data.addProperty("status", phase == 1 ? "Not Assigned" : phase == 0 ? "Cancelled" : phase == 5 ? "Completed" : "Assigned");
            data.addProperty("status_message", trackMessage(booking));
            data.addProperty("booking_status", phase);
            data.addProperty("latitude", latitude);
            data.addProperty("longitude", longitude);
            data.addProperty("pickup_area_latitude", booking.pickupLatitude);
            data.addProperty("pickup_area_longitude", booking.pickupLongitude);
            data.addProperty("distance", km < 1 ? Math.round(km * 1000) + " m" : String.format(Locale.US, "%.1f km", km));
            data.addProperty("eta", (int) Math.ceil(State.travelSeconds(km) / 60.0));
            data.addProperty("show_sos", phase >= 2 && phase <= 4);
        }
        call.send(200, Call.success(data));
    }

    /**
     * POST /api/consumer-app/update-drop-area/ (JSON: booking_id, drop_latitude, drop_longitude, drop_area?,
     * drop_address?): the drop of a booking that is not over, when the point lies in the booking's city. The answer's
     * response_data.status_message is shown either way.
     */
    void updateDropArea(Call call) throws IOException {
        if (!call.admitted(state)) {
            return;
        }
        String message;
        boolean kept = false;
        synchronized (state.bookings) {
            State.Booking booking = find(call);
            double latitude = parse(call.param("drop_latitude"));
            double longitude = parse(call.param("drop_longitude"));
            if (booking == null || !live(booking)) {
                message = booking == null ? "No such booking." : "The drop can't be changed once the trip is over.";
            } else if (state.cityAt(latitude, longitude) != state.city(booking.city)) {
                message = state.config.get("NO_SERVICE_AREA_MSG").getAsString();
            } else {
                booking.dropLatitude = latitude;
                booking.dropLongitude = longitude;
                booking.dropArea = call.param("drop_area");
                booking.dropAddress = call.param("drop_address");
                message = "Your drop is now " + booking.dropAddress + ".";
                kept = true;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("status_message", message);
        JsonObject answer = kept ? Call.success(data) : Call.error("drop_latitude", message);
        answer.add("response_data", data);
        call.send(200, answer);
    }

    /**
     * POST /api/consumer-app/feedback/trip/ (booking_id, rating 1-5, reasons "1,4", comment, additional_comment): the
     * rating of a finished trip not rated yet, answered with the feedback kept; a refusal's text is in
     * errors.booking_id[0].
     */
    void tripFeedback(Call call) throws IOException {
        if (!call.admitted(state)) {
            return;
        }
        int rating = (int) parse(call.param("rating"));
        String refusal;
        JsonObject feedback = new JsonObject();
        synchronized (state.bookings) {
            State.Booking booking = find(call);
            refusal = booking == null || !State.Booking.DONE.equals(booking.status) ? "No finished trip " + call.param("booking_id") + "."
                    : booking.rating > 0 ? "This trip is already rated." : rating < 1 || rating > 5 ? "Rate the trip from 1 to 5." : null;
            if (refusal == null) {
                booking.rating = rating;
                booking.ratingReasons = call.param("reasons");
                booking.ratingComment = call.param("comment");
                feedback.addProperty("booking_id", booking.id);
                feedback.addProperty("status", true);
                feedback.addProperty("created", format("yyyy-MM-dd'T'HH:mm:ss", System.currentTimeMillis()));
                feedback.addProperty("comment", call.param("comment"));
                feedback.addProperty("additional_comment", call.param("additional_comment"));
                JsonArray reasons = new JsonArray();
                for (String id : String.valueOf(booking.ratingReasons).split(",")) {
                    if (id.trim().matches("\\d+")) {
                        reasons.add(Integer.parseInt(id.trim()));
                    }
                }
                feedback.add("reasons", reasons);
                feedback.addProperty("rating", rating);
            }
        }
        JsonObject answer;
        if (refusal == null) {
            answer = Call.success(new JsonObject());
            answer.add("feedback", feedback);
        } else {
            answer = Call.error("booking_id", refusal);
            answer.add("errors", Call.reasons("booking_id", refusal));
        }
        call.send(200, answer);
    }

    /**
     * The start-up config's driver_score for the user (user_hash): the latest finished trip not rated yet, as the
     * rating form reads it, or null when there is none (or for a guest).
     */
    JsonObject driverScore(String userHash) {
        synchronized (state.bookings) {
            State.Booking latest = null;
            for (State.Booking booking : state.bookings) {
                if (userHash != null && userHash.equals(booking.userHash) && State.Booking.DONE.equals(booking.status)
                        && booking.rating == 0 && (latest == null || booking.pickupAt > latest.pickupAt)) {
                    latest = booking;
                }
            }
            if (latest == null) {
                return null;
            }
            JsonObject invoice = invoice(latest);
            JsonObject score = new JsonObject();
            score.addProperty("show_feedback", true);
            score.addProperty("booking_id", latest.id);
            score.addProperty("pickup_area", text(latest.pickupArea));
            score.addProperty("drop_area", text(latest.dropArea));
            score.addProperty("pickup_date", format("yyyy-MM-dd", latest.pickupAt));
            score.addProperty("pickup_time", format("HH:mm:ss", latest.pickupAt));
            score.addProperty("fare", invoice.get("customer_net_payable").getAsString());
            score.addProperty("driver_name", invoice.get("driver_name").getAsString());
            score.addProperty("vehicle_number", invoice.get("vehicle_number").getAsString());
            return score;
        }
    }

    /** The user's finished trips: how many, and the minutes and road km travelled on them (the profile's trip figures). */
    int[] travelled(String userHash) {
        int[] figures = new int[3];
        synchronized (state.bookings) {
            for (State.Booking booking : state.bookings) {
                if (userHash.equals(booking.userHash) && State.Booking.DONE.equals(booking.status)) {
                    JsonObject invoice = invoice(booking);
                    figures[0]++;
                    figures[1] += invoice.get("travel_time").getAsInt();
                    figures[2] += invoice.get("travel_distance").getAsInt();
                }
            }
        }
        return figures;
    }

    /** The booking the call's booking_id names, when it is the caller's (by user_hash; a guest's booking has none); else null. */
    private State.Booking find(Call call) {
        State.Booking booking = state.booking(String.valueOf(call.param("booking_id")));
        return booking != null && Objects.equals(booking.userHash, userHash(call)) ? booking : null;
    }

    /** The caller's booking (as find), or null once refused with "No such booking.". */
    private State.Booking findOrRefuse(Call call) throws IOException {
        State.Booking booking = find(call);
        if (booking == null) {
            call.send(200, Call.error("booking_id", "No such booking."));
        }
        return booking;
    }

    private static String userHash(Call call) {
        String userHash = call.param("user_hash");
        return userHash == null || userHash.isEmpty() ? null : userHash;
    }

    /** A row of the trips list, every field a string as the app reads it. */
    private JsonObject row(State.Booking booking) {
        JsonObject row = new JsonObject();
        row.addProperty("booking_id", booking.id);
        row.addProperty("fare", State.Booking.DONE.equals(booking.status) ? invoice(booking).get("customer_net_payable").getAsString()
                : State.Booking.CANCELLED.equals(booking.status) ? "0" : booking.fare.get("base_fare").getAsString());
        row.addProperty("car_type", state.carName(booking.carType));
        row.addProperty("pickup_date", format(DATE, booking.pickupAt));
        row.addProperty("pickup_time", format(TIME, booking.pickupAt));
        row.addProperty("pickup_city", booking.city);
        row.addProperty("pickup_area", text(booking.pickupArea));
        row.addProperty("pickup_address", text(booking.pickupAddress));
        row.addProperty("pickup_latlong", booking.pickupLatitude + "," + booking.pickupLongitude);
        row.addProperty("drop_area", text(booking.dropArea));
        row.addProperty("drop_address", text(booking.dropAddress));
        row.addProperty("drop_latlong", hasDrop(booking) ? booking.dropLatitude + "," + booking.dropLongitude : "");
        row.addProperty("booking_status", String.valueOf(listStatus(booking)));
        row.addProperty("service_status", serviceStatus(booking));
        row.addProperty("has_feedback", String.valueOf(booking.rating > 0));
        row.addProperty("booking_type", text(booking.bookingType));
        row.addProperty("is_outstation", "false");
        if (live(booking)) {
            row.addProperty("track_message", trackMessage(booking));
        }
        return row;
    }

    /** A booking not over yet: booked for later, or with a cab on its way. */
    private static boolean live(State.Booking booking) {
        return State.Booking.PENDING.equals(booking.status) || State.Booking.ASSIGNED.equals(booking.status);
    }

    private static String serviceStatus(State.Booking booking) {
        return live(booking) ? "pending" : booking.status;
    }

    /** The list's booking_status: 2 no cab yet, 4 cab on its way, 5 cab at the pickup, 7 trip over, 0 cancelled. */
    private int listStatus(State.Booking booking) {
        int track = trackStatus(booking);
        return track == 1 ? 2 : track == 2 ? 4 : track == 3 ? 5 : track == 5 ? 7 : 0;
    }

    /** The tracking screen's booking_status: 1 no cab yet, 2 cab on its way, 3 cab at the pickup, 5 trip over, 0 cancelled. */
    private int trackStatus(State.Booking booking) {
        if (State.Booking.PENDING.equals(booking.status)) {
            return 1;
        } else if (State.Booking.ASSIGNED.equals(booking.status)) {
            State.Cab cab = cab(booking);
            return State.distanceKm(cab.latitude, cab.longitude, booking.pickupLatitude, booking.pickupLongitude) < 0.001 ? 3 : 2;
        }
        return State.Booking.DONE.equals(booking.status) ? 5 : 0;
    }

    private String trackMessage(State.Booking booking) {
        switch (trackStatus(booking)) {
            case 1:
                return "Your " + state.carName(booking.carType) + " will be assigned before the pickup at " + format(TIME, booking.pickupAt)
                        + " on " + format(DATE, booking.pickupAt) + ".";
            case 2:
                return "Your " + state.carName(booking.carType) + " " + booking.cabId + " is " + State.minutesAway(cab(booking), booking)
                        + " min away.";
            case 3:
                return "Your " + state.carName(booking.carType) + " " + booking.cabId + " is at the pickup.";
            case 5:
                return "Your trip is over.";
            default:
                return "This booking is cancelled.";
        }
    }

    private State.Cab cab(State.Booking booking) {
        for (State.Cab cab : state.cabs) {
            if (cab.id.equals(booking.cabId)) {
                return cab;
            }
        }
        return null;
    }

    /** The cab's driver (drivers.json), or null for no cab. */
    private JsonObject driver(State.Cab cab) {
        return cab == null ? null : state.drivers.get(cab.id);
    }

    private static boolean hasDrop(State.Booking booking) {
        return booking.dropAddress != null && !booking.dropAddress.isEmpty();
    }

    /**
     * A finished trip's invoice from its fare (as booked) and the road distance and time from pickup to drop: base fare
     * and km, extra km, trip time at the car type's per-minute rate, surcharge, surge, minimum-fare top-up, service tax,
     * the coupon's discount; paid in cash.
     */
    private JsonObject invoice(State.Booking booking) {
        JsonObject table = fareTable(booking);
        double baseFare = number(booking.fare, "base_fare", table.get("base_fare").getAsDouble());
        int baseKm = (int) number(booking.fare, "base_km", table.get("base_km").getAsDouble());
        double perKm = number(booking.fare, "extra_km_fare", table.get("extra_km_fare").getAsDouble());
        double minFare = number(booking.fare, "min_fare", table.has("minimum_fare") ? table.get("minimum_fare").getAsDouble() : 0);
        int surcharge = (int) number(booking.fare, "surcharge", table.has("surcharge") ? table.get("surcharge").getAsDouble() : 0);
        double perMinute = table.has("trip_time_pulse_rate") ? table.get("trip_time_pulse_rate").getAsDouble() : 0;
        double roadKm = State.roadKm(booking.pickupLatitude, booking.pickupLongitude, booking.dropLatitude, booking.dropLongitude);
        int km = (int) Math.round(roadKm);
        int minutes = (int) Math.round(State.travelSeconds(roadKm) / 60.0);
        int extraKms = Math.max(0, km - baseKm);
        double extraFare = extraKms * perKm;
        double tripTimeFare = minutes * perMinute;
        double subtotal = baseFare + extraFare + tripTimeFare + surcharge;
        double surgeFare = Math.round(subtotal * (booking.surgeFactor - 1));
        double minFareSurcharge = Math.max(0, minFare - subtotal);
        double serviceTax = Math.round((subtotal + surgeFare + minFareSurcharge) * SERVICE_TAX_PERCENT) / 100.0;
        int discount = 0;
        State.Coupon coupon = booking.couponCode == null ? null : PricingApi.coupon(state, booking.couponCode);
        if (coupon != null) {
            discount = coupon.flatOff > 0 ? coupon.flatOff : (int) Math.min(coupon.maxOff, Math.round(subtotal * coupon.percentOff / 100));
        }
        long payable = Math.max(0, Math.round(subtotal + surgeFare + minFareSurcharge + serviceTax - discount));
        JsonObject driver = driver(cab(booking));
        JsonObject data = new JsonObject();
        data.addProperty("booking_id", booking.id);
        data.addProperty("booking_type", booking.bookingType);
        data.addProperty("booking_status", String.valueOf(listStatus(booking)));
        data.addProperty("city", booking.city);
        data.addProperty("car_type", state.carName(booking.carType));
        data.addProperty("customer_name", text(booking.customerName));
        data.addProperty("driver_name", driver == null ? "" : driver.get("name").getAsString());
        data.addProperty("driver_number", driver == null ? "" : driver.get("mobile").getAsString());
        data.addProperty("vehicle_number", text(booking.cabId));
        data.addProperty("pickup_date", format(DATE, booking.pickupAt));
        data.addProperty("pickup_time", format(TIME, booking.pickupAt));
        data.addProperty("pickup_area", text(booking.pickupArea));
        data.addProperty("pickup_address", text(booking.pickupAddress));
        data.addProperty("pickup_latitude", booking.pickupLatitude);
        data.addProperty("pickup_longitude", booking.pickupLongitude);
        data.addProperty("drop_area", text(booking.dropArea));
        data.addProperty("travel_distance", km);
        data.addProperty("travel_time", minutes);
        data.addProperty("base_fare", baseFare);
        data.addProperty("base_km", baseKm);
        data.addProperty("extra_kms", extraKms);
        data.addProperty("extra_km_fare", perKm);
        data.addProperty("extra_fare", extraFare);
        data.addProperty("traffic_time", 0);
        data.addProperty("traffic_base_fare", 0);
        data.addProperty("traffic_time_fare", 0.0);
        data.addProperty("trip_time_fare", tripTimeFare);
        data.addProperty("surcharge", surcharge);
        data.addProperty("booking_fare", Math.round(subtotal));
        data.addProperty("surge_factor", booking.surgeFactor);
        data.addProperty("surge_fare", surgeFare);
        data.addProperty("min_fare_surcharge", minFareSurcharge);
        data.addProperty("service_tax_amount", serviceTax);
        data.addProperty("discount_amount", discount);
        data.addProperty("advance_paid", 0);
        data.addProperty("paid_via_paytm", 0);
        data.addProperty("driver_collect_cash", payable);
        data.addProperty("customer_net_payable", payable);
        data.addProperty("has_rating", booking.rating > 0);
        data.addProperty("rating", booking.rating);
        return data;
    }

    /** The car type's fare table for the booking's type ("p2p", "at-km"), or its p2p table. */
    private JsonObject fareTable(State.Booking booking) {
        JsonObject fares = state.carTypes.get(booking.carType).getAsJsonObject("fares");
        return fares.has(String.valueOf(booking.bookingType)) && fares.get(booking.bookingType).isJsonObject()
                ? fares.getAsJsonObject(booking.bookingType) : fares.getAsJsonObject("p2p");
    }

    /** The fare field as the app sent it, or the fallback when it sent none (or no number). */
    private static double number(JsonObject fare, String field, double fallback) {
        try {
            return Double.parseDouble(fare.get(field).getAsString());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static double parse(String value) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    private static void page(Call call, int status, String body) throws IOException {
        byte[] bytes = ("<!DOCTYPE html><html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        call.exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        call.exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = call.exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
