// Stand-in server: booking a cab now or for later, and the status the app polls while a booking is confirmed (state.bookings).
package com.talrivio.stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

final class BookingApi {

    /** A booking for later may be at most this far ahead, as the app's time picker allows. */
    private static final long LATER_LIMIT_MS = TimeUnit.DAYS.toMillis(60);
    private static final String[] FARE_FIELDS = {"base_fare", "base_km", "extra_km_fare", "min_fare", "surcharge", "fare_type"};

    private final State state;
    private int lastId = 50000;

    BookingApi(State state) {
        this.state = state;
    }

    /**
     * POST /api/consumer-app/book-now/: the nearest free cab of the car type within reach of the pickup is assigned.
     * The answer has "wait" true, so the app asks booking-status for the confirmation; with no free cab, "wait" false
     * and the no-cabs message, and nothing is kept.
     */
    void bookNow(Call call) throws IOException {
        if (!call.admitted(state)) {
            return;
        }
        State.Booking booking = newBooking(call, false);
        if (booking == null) {
            return;
        }
        JsonObject data = new JsonObject();
        synchronized (state.bookings) {
            State.Cab cab = nearestFreeCab(booking);
            if (cab != null) {
                booking.status = State.Booking.ASSIGNED;
                booking.cabId = cab.id;
                booking.etaMinutes = State.minutesAway(cab, booking);
                keep(booking);
            }
            data.addProperty("booking_id", cab != null ? booking.id : "");
            data.addProperty("booking_confirmed", false);
            data.addProperty("status_message", cab != null ? "Your " + state.carName(booking.carType) + " is being confirmed."
                    : state.config.get("NO_CABS_FOUND").getAsString());
            data.addProperty("wait", cab != null);
        }
        call.send(200, Call.success(data));
    }

    /** POST /api/consumer-app/book-for-later/: kept pending (no cab yet) for its pickup_date and pickup_time. */
    void bookForLater(Call call) throws IOException {
        if (!call.admitted(state)) {
            return;
        }
        State.Booking booking = newBooking(call, true);
        if (booking == null) {
            return;
        }
        booking.status = State.Booking.PENDING;
        JsonObject data = new JsonObject();
        synchronized (state.bookings) {
            keep(booking);
            data.addProperty("booking_id", booking.id);
            data.addProperty("booking_confirmed", true);
            data.addProperty("status_message", state.config.get("PICK_LATER_SUCCESS_MSG").getAsString());
            data.addProperty("wait", false);
            data.addProperty("trip_count", tripCount(booking));
        }
        call.send(200, Call.success(data));
    }

    /** GET /api/consumer-app/booking-status/?booking_id=: confirmed once a cab is assigned; trip_count counts the customer's earlier bookings. */
    void bookingStatus(Call call) throws IOException {
        if (!call.admitted(state)) {
            return;
        }
        JsonObject data = new JsonObject();
        synchronized (state.bookings) {
            State.Booking booking = state.booking(String.valueOf(call.param("booking_id")));
            if (booking == null) {
                call.send(404, Call.formError("booking_id", "No such booking."));
                return;
            }
            boolean confirmed = State.Booking.ASSIGNED.equals(booking.status);
            data.addProperty("booking_id", booking.id);
            data.addProperty("booking_confirmed", confirmed);
            data.addProperty("wait", false);
            data.addProperty("trip_count", tripCount(booking));
            data.addProperty("status_message", confirmed ? "Your " + state.carName(booking.carType) + " is " + booking.etaMinutes
                    + " min away." : state.config.get("PICK_LATER_SUCCESS_MSG").getAsString());
        }
        call.send(200, Call.success(data));
    }

    /**
     * The booking the form asks for, or null once refused (status "error", error_desc.FIELD holding the reason, as the
     * app reads error_desc.pickup_time): a city the server serves, a pickup inside it, one of its car types, a coupon
     * that holds there, and for later a pickup time after now and within 60 days.
     */
    private State.Booking newBooking(Call call, boolean later) throws IOException {
        State.City city = state.city(call.param("city"));
        if (city == null) {
            call.send(200, Call.formError("city", state.config.get("NO_SERVICE_AREA_MSG").getAsString()));
            return null;
        }
        State.Booking booking = new State.Booking();
        try {
            booking.pickupLatitude = Double.parseDouble(call.param("pickup_latitude"));
            booking.pickupLongitude = Double.parseDouble(call.param("pickup_longitude"));
        } catch (RuntimeException e) {
            call.send(200, Call.formError("pickup_latitude", "The pickup point is missing."));
            return null;
        }
        if (state.cityAt(booking.pickupLatitude, booking.pickupLongitude) != city) {
            call.send(200, Call.formError("pickup_latitude", state.config.get("PICKUP_NO_SERVICE_AREA_MSG").getAsString()));
            return null;
        }
        booking.carType = state.carTypeOf(city, call.param("car_type"));
        if (booking.carType == null) {
            call.send(200, Call.formError("car_type", city.name + " has no car type " + call.param("car_type") + "."));
            return null;
        }
        booking.bookedAt = System.currentTimeMillis();
        booking.pickupAt = booking.bookedAt;
        if (later) {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ROOT);
            format.setLenient(false);
            try {
                booking.pickupAt = format.parse(call.param("pickup_date") + " " + call.param("pickup_time")).getTime();
            } catch (ParseException | RuntimeException e) {
                call.send(200, Call.formError("pickup_time", "Choose the pickup date and time."));
                return null;
            }
            if (booking.pickupAt <= booking.bookedAt || booking.pickupAt > booking.bookedAt + LATER_LIMIT_MS) {
                call.send(200, Call.formError("pickup_time", booking.pickupAt <= booking.bookedAt
                        ? "The pickup time has passed." : "A pickup can be booked at most 60 days ahead."));
                return null;
            }
        }
        String coupon = call.param("coupon_code");
        if (coupon != null && !coupon.isEmpty()) {
            String refusal = PricingApi.couponRefusal(state, PricingApi.coupon(state, coupon), coupon, city, booking.carType);
            if (refusal != null) {
                call.send(200, Call.formError("coupon_code", refusal));
                return null;
            }
            booking.couponCode = coupon.toUpperCase(Locale.ROOT);
        }
        String userHash = call.param("user_hash");
        booking.userHash = userHash == null || userHash.isEmpty() ? null : userHash;
        booking.deviceId = call.param("device_id");
        booking.city = city.name;
        booking.bookingType = call.param("booking_type");
        booking.direction = call.param("direction");
        booking.customerName = call.param("customer_name");
        booking.customerEmail = call.param("customer_email");
        booking.pickupArea = call.param("pickup_area");
        booking.pickupAddress = call.param("pickup_address");
        booking.landmark = call.param("landmark");
        booking.fare = new JsonObject();
        for (String field : FARE_FIELDS) {
            booking.fare.addProperty(field, call.param(field));
        }
        try {
            booking.surgeFactor = Math.max(1, Double.parseDouble(call.param("surge_factor")));
        } catch (RuntimeException e) {
            booking.surgeFactor = 1;
        }
        return booking;
    }

    /** The nearest cab of the booking's city and car type within the map's reach that no assigned booking holds; null if none. */
    private State.Cab nearestFreeCab(State.Booking booking) {
        State.Cab nearest = null;
        double nearestKm = ConsumerApi.CAB_RADIUS_KM;
        for (State.Cab cab : state.cabs) {
            double km = State.distanceKm(booking.pickupLatitude, booking.pickupLongitude, cab.latitude, cab.longitude);
            if (cab.city.equals(booking.city) && cab.carType.equals(booking.carType) && km <= nearestKm && !busy(cab)) {
                nearest = cab;
                nearestKm = km;
            }
        }
        return nearest;
    }

    private boolean busy(State.Cab cab) {
        for (State.Booking booking : state.bookings) {
            if (State.Booking.ASSIGNED.equals(booking.status) && cab.id.equals(booking.cabId)) {
                return true;
            }
        }
        return false;
    }

    private void keep(State.Booking booking) {
        booking.id = String.valueOf(++lastId);
        state.bookings.add(booking);
    }

    /** How many bookings the same customer (the user, or for a guest the phone) made before this one. */
    private int tripCount(State.Booking booking) {
        int count = 0;
        for (State.Booking earlier : state.bookings) {
            if (earlier == booking) {
                break;
            }
            if (booking.userHash != null ? booking.userHash.equals(earlier.userHash)
                    : earlier.userHash == null && String.valueOf(booking.deviceId).equals(String.valueOf(earlier.deviceId))) {
                count++;
            }
        }
        return count;
    }
}
