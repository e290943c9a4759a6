// Stand-in server: the wallet calls (credits and partner wallet, linking by OTP, add money, net-banking banks) and a plain stand-in for the outside payment gateway's page.
package com.talrivio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

final class WalletApi {

    /** The partner's SMS with the code that links the wallet. */
    static final String LINK_SMS = "%s is your code to link your wallet. Do not share it.";
    static final int OTP_DIGITS = 6;
    static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final State state;

    WalletApi(State state) {
        this.state = state;
    }

    /** GET /api/consumer-app/wallet-list/: whether the user has a credits wallet and whether the partner wallet is linked. */
    synchronized void walletList(Call call) throws IOException {
        JsonObject wallet = walletOf(call);
        if (wallet == null) {
            return;
        }
        JsonObject partner = new JsonObject();
        partner.addProperty("partnerIdentifier", partnerId());
        partner.addProperty("walletExist", wallet.get("linked").getAsBoolean());
        JsonArray partners = new JsonArray();
        partners.add(partner);
        JsonObject data = new JsonObject();
        data.addProperty("walletExist", wallet.has("credits_wallet_id"));
        data.add("partnerWalletExistenceStatus", partners);
        call.send(200, Call.success(data));
    }

    /**
     * GET /api/consumer-app/wallet-balance/: tfsWallet [{walletId, balance}] and partnerWallet [{partnerIdentifier,
     * balance}], or the partner's errorCode while the wallet is not linked or its token has expired.
     */
    synchronized void walletBalance(Call call) throws IOException {
        JsonObject wallet = walletOf(call);
        if (wallet == null) {
            return;
        }
        JsonArray credits = new JsonArray();
        if (wallet.has("credits_wallet_id")) {
            JsonObject entry = new JsonObject();
            entry.add("walletId", wallet.get("credits_wallet_id"));
            entry.add("balance", wallet.get("credits"));
            credits.add(entry);
        }
        JsonObject partner = new JsonObject();
        partner.addProperty("partnerIdentifier", partnerId());
        if (!wallet.get("linked").getAsBoolean()) {
            partner.addProperty("errorCode", "NOT_LINKED");
        } else if (expired(wallet)) {
            partner.addProperty("errorCode", "TOKEN_EXPIRED");
        } else {
            partner.add("balance", wallet.get("partner_balance"));
        }
        JsonArray partners = new JsonArray();
        partners.add(partner);
        JsonObject data = new JsonObject();
        data.add("tfsWallet", credits);
        data.add("partnerWallet", partners);
        call.send(200, Call.success(data));
    }

    /** GET /api/consumer-app/wallet-status/: the link's token, whether it has expired and the whole days it has left. */
    synchronized void walletStatus(Call call) throws IOException {
        JsonObject wallet = walletOf(call);
        if (wallet == null) {
            return;
        }
        if (!wallet.get("linked").getAsBoolean()) {
            call.send(200, Call.error("wallet", "Your wallet is not linked."));
            return;
        }
        long expiry = wallet.get("token_expiry").getAsLong();
        JsonObject data = new JsonObject();
        data.addProperty("tokenExpired", expired(wallet));
        data.addProperty("numberOfDaysToExpire", Math.max(0, (long) Math.ceil((expiry - System.currentTimeMillis()) / (double) DAY_MS)));
        data.addProperty("showMessageFooter", !expired(wallet));
        data.addProperty("expiryTimeOfToken", expiry);
        call.send(200, Call.success(data));
    }

    /** GET /api/consumer-app/wallet-faq/: the seed's questions and answers, at the top level as "faqs". */
    void walletFaq(Call call) throws IOException {
        if (!call.admitted(state)) {
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.add("faqs", state.wallets.get("faqs"));
        answer.addProperty("logout", false);
        call.send(200, answer);
    }

    /** GET /api/consumer-app/send-otp/: the partner sends a code to the user's mobile; the answer's state names this link. */
    synchronized void sendOtp(Call call) throws IOException {
        JsonObject wallet = walletOf(call);
        if (wallet == null) {
            return;
        }
        JsonObject user = state.user(call.param("user_hash"));
        JsonObject link = new JsonObject();
        link.add("user_id", user.get("user_id"));
        link.addProperty("code", state.sendOtp(user.get("mobile").getAsString(), OTP_DIGITS, LINK_SMS));
        String token = state.newToken();
        state.walletLinks.put(token, link);
        JsonObject data = new JsonObject();
        data.addProperty("state", token);
        JsonObject answer = Call.success(data);
        answer.addProperty("message", "An OTP has been sent to your registered mobile number.");
        call.send(200, answer);
    }

    /**
     * GET /api/consumer-app/validate-otp/?otp=&state=: the code sent for this user's link links the partner wallet with a
     * new token for the partner's token_days; a wrong code or an unknown state is refused with the message to show.
     */
    synchronized void validateOtp(Call call) throws IOException {
        JsonObject wallet = walletOf(call);
        if (wallet == null) {
            return;
        }
        JsonObject link = state.walletLinks.get(call.param("state"));
        if (link == null || !link.get("user_id").equals(wallet.get("user_id"))) {
            call.send(200, Call.error("state", "Please ask for a new OTP."));
            return;
        }
        if (!link.get("code").getAsString().equals(call.param("otp"))) {
            call.send(200, Call.error("otp", "The OTP you entered is not valid."));
            return;
        }
        state.walletLinks.remove(call.param("state"));
        wallet.addProperty("linked", true);
        wallet.addProperty("sso_token", state.newToken());
        wallet.addProperty("token_expiry", System.currentTimeMillis()
                + state.wallets.getAsJsonObject("partner").get("token_days").getAsLong() * DAY_MS);
        JsonObject answer = Call.success(new JsonObject());
        answer.addProperty("message", "Your wallet is linked.");
        call.send(200, answer);
    }

    /**
     * POST /api/consumer-app/add-money/ {amount, name, email, ...}: a pending order of the amount to the linked wallet,
     * answered with the gateway page's address (redirectionURL) and the form to post to it (payload, its CHECKSUMHASH
     * over the other fields).
     */
    synchronized void addMoney(Call call) throws IOException {
        JsonObject wallet = walletOf(call);
        if (wallet == null) {
            return;
        }
        if (!wallet.get("linked").getAsBoolean() || expired(wallet)) {
            call.send(200, Call.error("wallet", "Please link your wallet first."));
            return;
        }
        int amount;
        try {
            amount = Integer.parseInt(String.valueOf(call.param("amount")));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            call.send(200, Call.error("amount", "Please enter a valid amount."));
            return;
        }
        JsonObject user = state.user(call.param("user_hash"));
        Map<String, String> form = new TreeMap<String, String>();
        for (Map.Entry<String, JsonElement> field : state.wallets.getAsJsonObject("partner").getAsJsonObject("merchant").entrySet()) {
            form.put(field.getKey(), field.getValue().getAsString());
        }
        String orderId = "ORD" + user.get("user_id").getAsInt() + "-" + (state.orders.size() + 1);
        form.put("CUST_ID", user.get("user_id").getAsString());
        form.put("EMAIL", user.get("email").getAsString());
        form.put("MOBILE_NO", user.get("mobile").getAsString());
        form.put("ORDER_ID", orderId);
        form.put("TXN_AMOUNT", String.valueOf(amount));
        form.put("CALLBACK_URL", call.baseUrl() + "/wallet/");
        form.put("SSO_TOKEN", wallet.get("sso_token").getAsString());
        JsonObject order = new JsonObject();
        order.add("user_id", user.get("user_id"));
        order.addProperty("amount", amount);
        order.addProperty("status", "pending");
        order.addProperty("checksum", Checksum.ofValues(form));
        state.orders.put(orderId, order);
        JsonObject payload = new JsonObject();
        for (Map.Entry<String, String> field : form.entrySet()) {
            payload.addProperty(field.getKey(), field.getValue());
        }
        payload.addProperty("TXN_AMOUNT", amount);
        payload.add("CHECKSUMHASH", order.get("checksum"));
        JsonObject data = new JsonObject();
        data.addProperty("redirectionURL", call.baseUrl() + "/payment-gateway/pay/");
        data.addProperty("partnerName", partnerId());
        data.add("payload", payload);
        call.send(200, Call.success(data));
    }

    /**
     * POST /payment-gateway/pay/ (the outside gateway, a plain stand-in): takes the posted form and sends the page on to
     * CALLBACK_URL + "o_failure?message=…" (unpaid; the order stays open), or, only after setPaid(true), to "o_success?message=…" with the
     * order's amount added to the partner wallet. A form naming no pending order, or whose CHECKSUMHASH is not the
     * order's, fails too.
     */
    synchronized void gatewayPay(Call call) throws IOException {
        String callback = call.param("CALLBACK_URL") != null ? call.param("CALLBACK_URL") : call.baseUrl() + "/wallet/";
        JsonObject order = call.param("ORDER_ID") == null ? null : state.orders.get(call.param("ORDER_ID"));
        if (order == null || !"pending".equals(order.get("status").getAsString())
                || !order.get("checksum").getAsString().equals(call.param("CHECKSUMHASH"))) {
            redirect(call, callback + "o_failure?message=" + encode("The payment request is not valid."));
        } else if (!state.paid) {
            redirect(call, callback + "o_failure?message=" + encode("Payment not made."));
        } else {
            order.addProperty("status", "paid");
            JsonObject wallet = wallet(order.get("user_id").getAsInt());
            wallet.addProperty("partner_balance", wallet.get("partner_balance").getAsDouble() + order.get("amount").getAsInt());
            redirect(call, callback + "o_success?message=" + encode("₹ " + order.get("amount").getAsInt() + " added to your wallet."));
        }
    }

    /** GET /api/consumer-app/netbanking-banks/?txn_id=: the banks (name, bank_id, bank_code) for the transaction. */
    void netbankingBanks(Call call) throws IOException {
        if (!call.admitted(state)) {
            return;
        }
        if (call.param("txn_id") == null || call.param("txn_id").isEmpty()) {
            call.send(200, Call.error("txn_id", "No transaction to pay for."));
            return;
        }
        call.send(200, Call.success(state.wallets.get("banks")));
    }

    /** The signed-in caller's wallet accounts; a refused call or a guest is answered here and gets null. */
    private JsonObject walletOf(Call call) throws IOException {
        if (!call.admitted(state)) {
            return null;
        }
        JsonObject user = state.user(String.valueOf(call.param("user_hash")));
        if (user == null) {
            call.send(200, Call.error("session", "Please sign in to use your wallet."));
            return null;
        }
        return wallet(user.get("user_id").getAsInt());
    }

    /** The user's wallet accounts from the seed; a user the seed lacks gets an empty credits wallet, not linked. */
    private JsonObject wallet(int userId) {
        JsonArray all = state.wallets.getAsJsonArray("wallets");
        for (JsonElement wallet : all) {
            if (wallet.getAsJsonObject().get("user_id").getAsInt() == userId) {
                return wallet.getAsJsonObject();
            }
        }
        JsonObject wallet = new JsonObject();
        wallet.addProperty("user_id", userId);
        wallet.addProperty("credits_wallet_id", "CR-" + userId);
        wallet.addProperty("credits", 0.0);
        wallet.addProperty("partner_balance", 0.0);
        wallet.addProperty("linked", false);
        all.add(wallet);
        return wallet;
    }

    private static boolean expired(JsonObject wallet) {
        return wallet.get("token_expiry").getAsLong() <= System.currentTimeMillis();
    }

    private String partnerId() {
        return state.wallets.getAsJsonObject("partner").get("partnerIdentifier").getAsString();
    }

    private static String encode(String text) throws IOException {
        return URLEncoder.encode(text, StandardCharsets.UTF_8.name());
    }

    private static void redirect(Call call, String location) throws IOException {
        call.exchange.getResponseHeaders().set("Location", location);
        call.exchange.sendResponseHeaders(302, -1);
    }
}
