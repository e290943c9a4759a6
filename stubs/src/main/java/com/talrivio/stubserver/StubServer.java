// Stand-in for the app's servers and the Google web APIs it calls, and for the attribution and in-app tracking
// service, the partner-account service, the push library's fence list and the payment gateway's page: a small HTTP
// server on 127.0.0.1 (see README).
package com.talrivio.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    private interface Route {
        void serve(Call call) throws IOException;
    }

    private final State state;
    private final HttpServer server;
    private final ExecutorService workers;
    private final Map<String, Route> routes = new HashMap<String, Route>();

    private StubServer(int port) throws IOException {
        state = new State();
        ConsumerApi consumer = new ConsumerApi(state);
        MapsApi maps = new MapsApi(state);
        routes.put("/api/consumer-app/config", consumer::config);
        routes.put("/getNearestDriversForApp", consumer::nearestDrivers);
        routes.put("/api/consumer-app/fares-new/v3", consumer::fares);
        routes.put("/api/consumer-app/featured-list-new", consumer::featuredList);
        routes.put("/featured-list/search", consumer::featuredSearch);
        // Booking: now and for later, its status; surge, coupons, fare chart.
        BookingApi booking = new BookingApi(state);
        PricingApi pricing = new PricingApi(state);
        routes.put("/api/consumer-app/book-now", booking::bookNow);
        routes.put("/api/consumer-app/book-for-later", booking::bookForLater);
        routes.put("/api/consumer-app/booking-status", booking::bookingStatus);
        routes.put("/api/consumer-app/surge-factor", pricing::surgeFactor);
        routes.put("/api/consumer-app/surge-factor/event", pricing::surgeEvent);
        routes.put("/api/consumer-app/surge-info", pricing::surgeInfo);
        routes.put("/api/apply-coupon", pricing::applyCoupon);
        routes.put("/api/consumer-app/fare-chart", pricing::fareChart);
        routes.put("/maps/api/geocode/json", maps::geocode);
        routes.put("/maps/api/place/autocomplete/json", maps::autocomplete);
        routes.put("/maps/api/place/details/json", maps::details);
        routes.put("/maps/api/place/textsearch/json", maps::textSearch);
        routes.put("/maps/api/distancematrix/json", maps::distanceMatrix);
        AttributionApi attribution = new AttributionApi(state);
        PushApi push = new PushApi(state);
        routes.put("/", attribution::ping);
        routes.put("/postback/settings", attribution::settings);
        routes.put("/postback/download", attribution::postback);
        routes.put("/postback/update", attribution::postback);
        routes.put("/postback/offline", attribution::postback);
        routes.put("/inapp/track", attribution::inApp);
        routes.put("/inapp/push-open", attribution::inApp);
        routes.put("/inapp/push-receive", attribution::inApp);
        routes.put("/api/consumer-app/register-device-token", push::registerDeviceToken);
        routes.put("/push/geofences", push::geofences);
        // Accounts
        AccountsApi accounts = new AccountsApi(state);
        routes.put("/api/consumer-app/user/login", accounts::login);
        routes.put("/api/consumer-app/user/register", accounts::register);
        routes.put("/api/consumer-app/validate-referral-code", accounts::validateReferralCode);
        routes.put("/api/consumer-app/user/tfs/generate-otp", accounts::generateOtp);
        routes.put("/api/consumer-app/user/tfs/verify-otp", accounts::verifyOtp);
        routes.put("/api/consumer-app/profile-details", accounts::profileDetails);
        routes.put("/api/consumer-app/user/change-password", accounts::changePassword);
        FavouritesApi favourites = new FavouritesApi(state);
        routes.put("/api/consumer-app/featured-list/add", favourites::add);
        routes.put("/api/consumer-app/featured-list/edit", favourites::edit);
        routes.put("/api/consumer-app/featured-list/delete", favourites::delete);
        PartnerApi partner = new PartnerApi(state);
        routes.put("/api/consumer-app/is_olauser", partner::isPartnerUser);
        routes.put("/api/consumer-app/user/ola/signup", partner::signup);
        routes.put("/api/consumer-app/user/ola/verify", partner::verify);
        routes.put("/api/consumer-app/user/ola/otp-over-phone", partner::otpOverPhone);
        routes.put("/api/consumer-app/user/ola/login", partner::login);
        routes.put("/api/consumer-app/user/ola/forget-password/generate-otp", partner::forgotPasswordOtp);
        routes.put("/api/consumer-app/user/ola/forget-password/verify-otp", partner::forgotPasswordVerify);
        routes.put("/api/consumer-app/user/ola/forget-password/update-new-password", partner::updatePassword);
        // Wallet and payments
        WalletApi wallet = new WalletApi(state);
        routes.put("/api/consumer-app/wallet-list", wallet::walletList);
        routes.put("/api/consumer-app/wallet-balance", wallet::walletBalance);
        routes.put("/api/consumer-app/wallet-status", wallet::walletStatus);
        routes.put("/api/consumer-app/wallet-faq", wallet::walletFaq);
        routes.put("/api/consumer-app/send-otp", wallet::sendOtp);
        routes.put("/api/consumer-app/validate-otp", wallet::validateOtp);
        routes.put("/api/consumer-app/add-money", wallet::addMoney);
        routes.put("/api/consumer-app/netbanking-banks", wallet::netbankingBanks);
        routes.put("/payment-gateway/pay", wallet::gatewayPay);
        // Trips: my trips (signed in, guest), cancel, receipt, short tracking link and its page, ride detail, tracking, drop, rating
        TripsApi trips = new TripsApi(state);
        trips.seed();
        routes.put("/api/consumer-app/all-bookings", trips::allBookings);
        routes.put("/api/get-bookings-status-new", trips::guestBookings);
        routes.put("/api/customer/cancel-taxi", trips::cancelTaxi);
        routes.put("/api/consumer-app/email-receipt", trips::emailReceipt);
        routes.put("/api/shorten-url", trips::shortenUrl);
        routes.put("/t", trips::shortLink);
        routes.put("/track", trips::trackingPage);
        routes.put("/api/consumer-app/booking-info", trips::bookingInfo);
        routes.put("/api/customer/call-driver", trips::callDriver);
        routes.put("/api/customer/track-taxi", trips::trackTaxi);
        routes.put("/api/consumer-app/update-drop-area", trips::updateDropArea);
        routes.put("/api/consumer-app/feedback/trip", trips::tripFeedback);
        // Safety and referral: emergency contacts, the SOS alert, the user's referral code and credits
        SafetyApi safety = new SafetyApi(state);
        routes.put("/api/consumer-app/contacts", safety::contacts);
        routes.put("/api/consumer-app/alert-contacts", safety::alertContacts);
        routes.put("/api/consumer-app/get-referral-code", safety::referralCode);
        routes.put("/api/consumer-app/get-referrer-credit-status", safety::creditStatus);
        workers = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(workers);
        server.createContext("/", exchange -> {
            try {
                Call call = new Call(exchange);
                Route route = routes.get(call.path);
                if (route == null) {
                    call.send(404, Call.error("not found", "No such call: " + call.path));
                } else {
                    route.serve(call);
                }
            } catch (RuntimeException e) {
                byte[] text = String.valueOf(e).getBytes("UTF-8");
                exchange.sendResponseHeaders(400, text.length);
                exchange.getResponseBody().write(text);
            } finally {
                exchange.close();
            }
        });
    }

    /** Starts on 127.0.0.1 at the port (0: a free one). */
    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer(port);
        stub.server.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        workers.shutdownNow();
    }

    /** The bookings kept (those seeded from bookings.json, then those made), each with the fields the server keeps (State.Booking). */
    public List<JsonObject> bookings() {
        List<JsonObject> bookings = new ArrayList<JsonObject>();
        synchronized (state.bookings) {
            for (State.Booking booking : state.bookings) {
                bookings.add(Call.GSON.toJsonTree(booking).getAsJsonObject());
            }
        }
        return bookings;
    }

    /** FORCE_APP_VERSION_UPDATE in the start-up config (with SHOW_UPDATE_DIALOG true); null leaves both out. */
    public void setForceUpdate(Boolean forced) {
        state.forceUpdate = forced;
    }

    /** The fields of each attribution or in-app tracking call that arrived at the path (e.g. "/postback/download"), oldest first. */
    public List<Map<String, String>> received(String path) {
        synchronized (state.received) {
            return new ArrayList<Map<String, String>>(state.received.getOrDefault(path, new ArrayList<Map<String, String>>()));
        }
    }

    /** The push tokens registered for the user (user_hash; "" for a guest), by device ("deviceName deviceOs deviceVersion"). */
    public Map<String, String> deviceTokens(String userHash) {
        synchronized (state.deviceTokens) {
            return new HashMap<String, String>(state.deviceTokens.getOrDefault(userHash, new HashMap<String, String>()));
        }
    }

    /** The last one-time code the server sent to the phone by SMS, or null. */
    public String lastOtp(String phone) {
        return state.lastOtp(phone);
    }

    /** The text of the last SMS the server sent to the phone, or null. */
    public String lastSms(String phone) {
        return state.lastSms(phone);
    }

    /** Whether the payment gateway's stand-in answers paid; unpaid unless a test sets it. */
    public void setPaid(boolean paid) {
        state.paid = paid;
    }

    /** The SOS alerts sent, oldest first: booking_id, action, place, text, and alerted [{name, phone}]. */
    public List<JsonObject> sosAlerts() {
        synchronized (state.sosAlerts) {
            return new ArrayList<JsonObject>(state.sosAlerts);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8642);
        System.out.println("Stand-in server on " + stub.getUrl());
    }
}
