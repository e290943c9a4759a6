/*
 * Drives the wallet and payment screens through Robolectric against a stub server. The driver
 * starts the server at a fixed location before each test, and tearDown stops it. openWallet signs
 * in and opens the wallet from the side menu. enterOtp types a code and waits for the answer. pay
 * takes the activity the wallet last started, runs it until it finishes, and passes its result
 * back to the wallet by hand, because an activity started in Robolectric is only recorded and
 * never run by itself. The add-money test also depends on the server's paid flag, which stays off
 * until setPaid(true), and on the last form the web view posted.
 */
package com.talrivio.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.talrivio.consumer.paytm.PayTMActivity;
import com.talrivio.consumer.paytm.PayTMAddMoneyActivity;
import com.talrivio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Jobs 26-28: the wallet linked by OTP with its balances, token status and FAQ; adding money through the gateway
 * page, whose unpaid form the payment page posts again; net banking and the card screen (nothing in the app starts
 * these two or the payment page).
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    /**
     * Every test uses this one account. lastOtp looks up the code the server issued for this
     * number, so the wallet must be linked with the same phone.
     */
    private static final String PHONE = "9800000101";

    /**
     * JUnit creates a new instance for each test, so each test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Starts the stub server at a fixed latitude and longitude. tearDown runs even when a test
        // fails, so the server is always stopped.
        server = driver.serveAt(19.1047, 74.7055);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theWalletLinkedByOtpShowsItsBalancesTokenStatusAndFaq() throws Exception {
        PayTMActivity wallet = openWallet();
        // Before linking, the screen shows the ₹150 credit balance and the FAQ heading, and the
        // linked-wallet panel stays hidden.
        assertTrue(AppDriver.visibleTexts(wallet).contains("₹ 150 /-"));
        assertTrue(AppDriver.visibleTexts(wallet).contains("What are credits?"));
        assertFalse(wallet.findViewById(R.id.ll_paytm_wallet).isShown());

        wallet.findViewById(R.id.btn_send_otp).performClick();
        driver.settle(1500);
        String code = server.lastOtp(PHONE);
        // The wrong code is built from the real one: if the server issued 123456 the test sends
        // 654321, otherwise it sends 123456, so the rejected code can never match by chance.
        enterOtp(wallet, code.equals("123456") ? "654321" : "123456");
        // A rejected code shows the toast and leaves the wallet unlinked, with its panel still
        // hidden.
        assertEquals("The OTP you entered is not valid.", ShadowToast.getTextOfLatestToast());
        assertFalse(wallet.findViewById(R.id.ll_paytm_wallet).isShown());

        enterOtp(wallet, code);
        // With the issued code the wallet links: it shows its own ₹80 balance and the token's
        // 30-day expiry, and the link panel goes away.
        assertTrue(AppDriver.visibleTexts(wallet).contains("₹ 80 /-"));
        assertTrue(AppDriver.visibleTexts(wallet).contains("Your wallet link expires in 30 days."));
        assertFalse(wallet.findViewById(R.id.ll_link_wallet).isShown());
    }

    @Test
    public void addedMoneyStaysUnpaidUntilTheGatewayIsSetPaid() throws Exception {
        PayTMActivity wallet = openWallet();
        ((EditText) wallet.findViewById(R.id.et_amount)).setText("250");
        // The 250 typed into the field is the amount pay later expects to find in the
        // APYTM_ADD_AMOUNT extra.
        wallet.findViewById(R.id.btn_add_money).performClick();
        // Not linked yet: the wallet is linked first, then the add-money page opens by itself.
        wallet.findViewById(R.id.btn_send_otp).performClick();
        driver.settle(1500);
        enterOtp(wallet, server.lastOtp(PHONE));

        // The server's paid flag is still off, so the gateway ends the order unpaid and the
        // balance stays at ₹80.
        pay(wallet);
        assertEquals("Payment not made.", ShadowToast.getTextOfLatestToast());
        assertTrue(AppDriver.visibleTexts(wallet).contains("₹ 80 /-"));
        // The unpaid order stays open: the payment page posting its form again still ends unpaid.
        CitrusWebPage page = driver.start(CitrusWebPage.class, new Intent(driver.app, CitrusWebPage.class)
                .putExtra("redirectUrl", server.getUrl() + "/payment-gateway/pay/").putExtra("postData", StandInWebView.lastPost));
        // The payment page just started gets the gateway's pay address and the exact form the
        // wallet's web view last posted. Waiting on isFinishing lets that post and its redirect
        // complete.
        driver.await(page::isFinishing);
        // A txn_response of failure shows that posting the same order's form again still ends
        // unpaid.
        assertEquals("failure", shadowOf(page).getResultIntent().getStringExtra("txn_response"));

        // From here on the gateway marks orders paid. The wallet is now linked, so this click
        // opens the add-money page straight away, and pay checks the amount is 250 again.
        server.setPaid(true);
        wallet.findViewById(R.id.btn_add_money).performClick();
        pay(wallet);
        assertEquals("₹ 250 added to your wallet.", ShadowToast.getTextOfLatestToast());
        // The ₹80 already held plus the 250 added gives the ₹330 shown.
        assertTrue(AppDriver.visibleTexts(wallet).contains("₹ 330 /-"));
    }

    @Test
    public void netBankingPicksABankAndTheCardScreenShowsItsOffer() throws Exception {
        NetBankingActivity banks = driver.start(NetBankingActivity.class,
                new Intent(driver.app, NetBankingActivity.class).putExtra("txn_id", "ORD101-1"));
        // Lets the bank list load before it is filtered.
        driver.settle(1500);
        ((EditText) banks.findViewById(R.id.edit_bankname)).setText("godavari");
        // The short settle lets the typed filter apply before a row is clicked by its text.
        driver.settle(500);
        shadowOf((ListView) banks.findViewById(R.id.lv_banks)).clickFirstItemContainingText("Godavari");
        // Picking the row sets the screen's result to the bank's full name and its code.
        assertEquals("Godavari Co-operative Bank", shadowOf(banks).getResultIntent().getStringExtra("selected_bank"));
        assertEquals("GDCB", shadowOf(banks).getResultIntent().getStringExtra("selected_bank_code"));

        // paymentInProgress is static, so it can carry a value over from earlier work in the same
        // JVM. It is read first, and the expected result is derived from it.
        boolean before = CardDetailsActivity.paymentInProgress;
        CardDetailsActivity card = driver.start(CardDetailsActivity.class, new Intent(driver.app, CardDetailsActivity.class)
                .putExtra("amount", "250").putExtra("card_type", "Debit card").putExtra("offerCode", "FIRST50"));
        // The offer code passed in the extras appears in the offer line.
        assertTrue(AppDriver.visibleTexts(card).contains("Added FIRST50 on your Recharge"));
        card.findViewById(R.id.btn_makepayment).performClick();
        // Advances the main looper by two seconds so that delayed work posted by the payment click
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The result flag must be the opposite of the value read earlier. If the extra were
        // missing, the default (before) would be returned and the assertion would fail; for
        // example, before false expects true, but a missing extra returns false.
        assertEquals(!before, shadowOf(card).getResultIntent().getBooleanExtra("txn_Response", before));
    }

    /** Signs in from the launcher, then opens Payments from the sliding menu. */
    private PayTMActivity openWallet() throws InterruptedException {
        // Signs in with the shared phone, then drags the side menu open from the left edge.
        MainMapActivity map = driver.signIn(PHONE, "asha2024");
        driver.dragFromLeftEdge(map);
        ViewGroup menu = (ViewGroup) map.findViewById(R.id.view_menu);
        // Clicks every menu row whose visible texts include Payments. If no row matches, nothing
        // is started.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (AppDriver.visibleTexts(menu.getChildAt(i)).contains("Payments")) {
                menu.getChildAt(i).performClick();
            }
        }
        // The menu click only records the intent. driver.start runs the wallet with it, and settle
        // gives its first requests time to return.
        PayTMActivity wallet = driver.start(PayTMActivity.class, shadowOf(map).getNextStartedActivity());
        driver.settle(1500);
        return wallet;
    }

    private void enterOtp(PayTMActivity wallet, String code) throws InterruptedException {
        ((EditText) wallet.findViewById(R.id.et_otp)).setText(code);
        // Waits long enough for the server's answer, so the toast or panel change is in place
        // before the caller asserts.
        wallet.findViewById(R.id.btn_validate_otp).performClick();
        driver.settle(1500);
    }

    /** Runs the add-money page the wallet opened until it ends, and hands its result back to the wallet. */
    private void pay(PayTMActivity wallet) throws InterruptedException {
        Intent open = shadowOf(wallet).getNextStartedActivity();
        // The 250 typed on the wallet must reach the add-money page as an int extra. A missing
        // extra reads as 0 and fails the check.
        assertEquals(250, open.getIntExtra("APYTM_ADD_AMOUNT", 0));
        PayTMAddMoneyActivity page = driver.start(PayTMAddMoneyActivity.class, open);
        driver.await(page::isFinishing);
        // Hands the page's result code and data to the wallet as the result of the intent that
        // started the page. settle then lets the wallet refresh its balance.
        shadowOf(wallet).receiveResult(open, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        driver.settle(1500);
    }
}
