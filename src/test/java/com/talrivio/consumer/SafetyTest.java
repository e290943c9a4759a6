/*
 * Covers emergency contacts, SOS from a tracked trip, and referrals end to end, against a stub
 * server started in setUp and stopped in tearDown. PhoneBook is registered as the contacts
 * provider, and each picker result carries a phone URI whose last segment picks one of its rows.
 * openFromMenu opens the side menu, clicks the entry at a given position, and runs the screen that
 * click starts. rows, row and tapSwitch read and press the rows of the contact list. The tests
 * depend on the server's fixed data: the two signed-in phones, their contacts, and trip 40002.
 */
package com.talrivio.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Switch;

import com.google.gson.JsonObject;
import com.talrivio.consumer.refferal.ReferralActivity;
import com.talrivio.consumer.signup.SignInRegisterActivity;
import com.talrivio.consumer.sos.AddEmergencyContactActivity;
import com.talrivio.consumer.sos.SosConfirmationActivity;
import com.talrivio.stubserver.StubServer;
import com.talrivio.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 29-31 from the launcher: emergency contacts, SOS from a tracked trip, the referral code and credits. */
@RunWith(RobolectricTestRunner.class)
public class SafetyTest {

    /**
     * JUnit makes a new instance for each test, so each test starts with its own driver.
     */
    private final AppDriver driver = new AppDriver();
    private StubServer server;

    /** The phone's contacts app, as the picker answers: the number and name of the picked phone row (by its id). */
    public static class PhoneBook extends ContentProvider {
        /**
         * Rows are indexed by the URI's last path segment: column 0 is the name and column 1 the
         * number. The third row's number is a landline, which the contacts test expects the server
         * to refuse.
         */
        static final String[][] ROWS = {{"Meera Joshi", "+91 91234 56780"}, {"Anil Deshmukh", "098220 77889"},
                {"City Clinic", "020 2553 1234"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A segment that is not a number, or is above 2, throws. A picked URI must therefore
            // end in 0, 1 or 2.
            String[] row = ROWS[Integer.parseInt(uri.getLastPathSegment())];
            // The cursor gets exactly the requested columns. The phone-number column gets the
            // row's number and every other column gets its name, so a projection of name then
            // number on row 1 yields that row's name, then its number.
            MatrixCursor cursor = new MatrixCursor(projection);
            List<String> values = new ArrayList<String>();
            for (String column : projection) {
                values.add(column.equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? row[1] : row[0]);
            }
            cursor.addRow(values.toArray());
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the single-phone-row type, whatever it points to.
            return ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // This location is the one the SOS text is expected to give as the cab's last position.
        server = driver.serveAt(19.1047, 74.7055);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The screen the side menu's entry at the index opens. */
    private <T extends Activity> T openFromMenu(MainMapActivity map, int index, Class<T> screen) throws InterruptedException {
        // The entry is chosen by its position among view_menu's children, so reordering the menu
        // changes what each index opens. Here 5 opens emergency contacts and 3 opens the referral
        // screen.
        driver.dragFromLeftEdge(map);
        ((ViewGroup) map.findViewById(R.id.view_menu)).getChildAt(index).performClick();
        // A short settle lets the click start its activity before the recorded intent is read.
        driver.settle(300);
        T opened = driver.start(screen, shadowOf(map).getNextStartedActivity());
        // The longer settle lets the screen's first server request return before the caller reads
        // the screen.
        driver.settle(1500);
        return opened;
    }

    /** Each contact row's name, number and auto-share switch, top first. */
    private static List<String> rows(AddEmergencyContactActivity screen) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.contact_list_recycler_view);
        List<String> rows = new ArrayList<String>();
        // Only rows the RecyclerView has laid out as children are read, which covers every row
        // only while the list fits on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each entry is the first two visible texts, name then number, in list form, followed
            // by the switch state. For example: "[name, number] false".
            rows.add(AppDriver.visibleTexts(row).subList(0, 2) + " " + ((Switch) row.findViewById(R.id.share_details_switch)).isChecked());
        }
        return rows;
    }

    private static View row(AddEmergencyContactActivity screen, int index) {
        // index counts laid-out children, which matches the list position only while the top row
        // is on screen.
        return ((RecyclerView) screen.findViewById(R.id.contact_list_recycler_view)).getChildAt(index);
    }

    /** A finger on the row's auto-share switch. */
    private void tapSwitch(AddEmergencyContactActivity screen, int index) throws InterruptedException {
        View share = row(screen, index).findViewById(R.id.share_details_switch);
        // Holding the pressed state around the click makes the change look like a user's touch
        // rather than a toggle made in code. The state is cleared afterwards.
        share.setPressed(true);
        share.performClick();
        share.setPressed(false);
        // Gives time for the save request the toggle sends, and for any switch-back after a
        // failure.
        driver.settle(1500);
    }

    /** Job 29: two contacts picked from the phone book (a landline is refused), auto-share switched on for one, the other removed; a save that fails is undone. */
    @Test
    public void contactsArePickedSharedAndRemoved() throws Exception {
        // Registers PhoneBook under the contacts authority so that queries on the picked phone
        // URIs reach it.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        MainMapActivity map = driver.signIn("9800000102", "ravi2024");
        // This second user starts with no contacts, so the empty view is shown.
        AddEmergencyContactActivity screen = openFromMenu(map, 5, AddEmergencyContactActivity.class);
        assertTrue(screen.findViewById(R.id.no_contact_view).isShown());
        // Each click must start an ACTION_PICK for a result. It is answered with a phone URI
        // ending in the loop index, so rows 0, 1 and 2 are picked in turn.
        for (int contact = 0; contact < 3; contact++) {
            screen.findViewById(R.id.button_add_contacts).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, String.valueOf(contact))));
            driver.settle(1500);
        }
        // The clinic's landline is refused by the server, with its reason.
        assertEquals("Please enter a name and a valid 10-digit mobile number.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Only the two accepted contacts remain, in pick order, with auto-share off.
        assertEquals(Arrays.asList("[Meera Joshi, +91 91234 56780] false", "[Anil Deshmukh, 098220 77889] false"), rows(screen));

        // Turns auto-share on for the second row before the first row is deleted. The remaining
        // contact should then still show it on.
        tapSwitch(screen, 1);
        // Deletes the first row through the delete item of its popup menu, calling the listener
        // directly.
        row(screen, 0).findViewById(R.id.menu_icon).performClick();
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
                .onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.delete));
        driver.settle(1500);
        assertEquals(Arrays.asList("[Anil Deshmukh, 098220 77889] true"), rows(screen));
        // Opening the screen again from the menu reloads the list and shows the same single row,
        // so both changes were saved.
        assertEquals(Arrays.asList("[Anil Deshmukh, 098220 77889] true"), rows(openFromMenu(map, 5, AddEmergencyContactActivity.class)));

        // The server can't be reached: the switch goes back to the saved setting.
        server.stop();
        // With the server stopped, the save fails: a toast reports it and the switch goes back to
        // on.
        tapSwitch(screen, 0);
        assertEquals("Something went wrong...Please try again!", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("[Anil Deshmukh, 098220 77889] true"), rows(screen));
    }

    /** Job 30: on a trip with the cab on its way, SOS alerts the two emergency contacts, then calls the police. */
    @Test
    public void sosOnATrackedTripAlertsTheContactsAndCallsThePolice() throws Exception {
        // Uses MyTripsActivityTest's helpers to open the trips list and start tracking trip 40002.
        MyTripsActivity trips = MyTripsActivityTest.openTrips(driver, driver.signIn("9800000101", "asha2024"));
        MyTripsActivityTest.row(trips, "40002").findViewById(R.id.iv_track).performClick();
        TrakingTaxiActivity tracking = driver.start(TrakingTaxiActivity.class, shadowOf(trips).getNextStartedActivity());
        driver.settle(2000);
        // The SOS button only shows once the tracking screen has loaded, hence the settle before
        // this check.
        assertTrue(tracking.findViewById(R.id.sos_image).isShown());
        tracking.findViewById(R.id.sos_image).performClick();
        // Waits up to 3000 for the confirmation screen to start. Its intent carries the number of
        // emergency contacts, two for this user.
        Intent open = driver.awaitNext(tracking, 3000);
        assertEquals(2, open.getIntExtra("ARG_EM_COUNT", 0));
        SosConfirmationActivity sos = driver.start(SosConfirmationActivity.class, open);

        // The alert can't reach the server at first; a tap on "try again" sends it once it can.
        AppConfig.BASE_URL = server.getUrl() + "/down";
        // BASE_URL is a shared static and now points at /down, so this alert's request fails. It
        // has to be set back before the retry below.
        sos.findViewById(R.id.alert_contacts).performClick();
        // The alert asks for confirmation in a dialog. Continue sends it, and the failed send
        // reveals the try-again control.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_continue).performClick();
        driver.await(() -> sos.findViewById(R.id.alert_try_again).isShown());
        AppConfig.BASE_URL = server.getUrl();
        sos.findViewById(R.id.alert_try_again).performClick();
        driver.settle(1500);
        // The expected text is read from the app's string resource, so the check follows any
        // change to that string.
        assertTrue(AppDriver.visibleTexts(sos).contains(sos.getString(R.string.sos_alert_sent)));
        // The first recorded alert carries the trip id, the call_ec action, the contacts alerted
        // and the message text.
        JsonObject alert = server.sosAlerts().get(0);
        assertEquals("40002 call_ec", alert.get("booking_id").getAsString() + " " + alert.get("action").getAsString());
        // The contacts are compared as JSON text, so field order and spacing both matter.
        assertEquals("[{\"name\":\"Rohan Kulkarni\",\"phone\":\"+91 9822011223\"},{\"name\":\"Sunita Kulkarni\",\"phone\":\"+91 9822044556\"}]",
                alert.get("alerted").toString());
        // Only the end of the text is fixed: the trip, the cab and the location given to serveAt.
        // On a mismatch, the full text is printed in the failure message.
        assertTrue(alert.get("text").getAsString(), alert.get("text").getAsString().endsWith("on trip 40002 in cab MH12-1011, last seen at 19.1047,74.7055."));

        sos.findViewById(R.id.call_police).performClick();
        Intent call = shadowOf(sos).getNextStartedActivity();
        // Calling the police starts a direct call to 100. After the settle, the call is recorded
        // as the second alert.
        assertEquals(Intent.ACTION_CALL + " tel:100", call.getAction() + " " + call.getDataString());
        driver.settle(1500);
        assertEquals("call_police", server.sosAlerts().get(1).get("action").getAsString());
    }

    /**
     * Job 31: a new user registers with Asha's code and sees the credit for it; Asha then sees her code, the new user
     * awaiting a first trip, and shares and copies a message that carries her code.
     */
    @Test
    public void aUserRegistersWithTheCodeThenItsOwnerSeesTheCreditsAndSharesTheCode() throws Exception {
        // Installs a messenger package and makes it resolve plain-text ACTION_SEND, so the
        // referral screen's share list has an app to offer.
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.whatsapp";
        messenger.applicationInfo = new ApplicationInfo();
        messenger.applicationInfo.packageName = "com.whatsapp";
        messenger.applicationInfo.nonLocalizedLabel = "WhatsApp";
        shadowOf(driver.app.getPackageManager()).installPackage(messenger);
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = "com.whatsapp";
        share.activityInfo.name = "com.whatsapp.ContactPicker";
        share.activityInfo.applicationInfo = messenger.applicationInfo;
        shadowOf(driver.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), share);

        // Starts signed out, and reaches the register form from the menu's sign-in entry.
        MainMapActivity map = driver.openMainMap();
        driver.dragFromLeftEdge(map);
        map.findViewById(R.id.signIn_Up).performClick();
        Intent formIntent = shadowOf(map).getNextStartedActivity();
        SignInRegisterActivity form = driver.start(SignInRegisterActivity.class, formIntent);
        form.findViewById(R.id.show_register).performClick();
        ((EditText) form.findViewById(R.id.register_name)).setText("Neha Sharma");
        ((EditText) form.findViewById(R.id.register_email)).setText("neha.sharma@example.com");
        ((EditText) form.findViewById(R.id.register_number)).append("9811144455");
        ((EditText) form.findViewById(R.id.register_password)).setText("neha-secret");
        ((EditText) form.findViewById(R.id.referral_code)).setText("ASHA101");
        // The number is appended rather than set, so any text already in the field stays in front
        // of it. settle lets any checks on the fields run before registering.
        driver.settle(1500);
        form.findViewById(R.id.register_button).performClick();
        driver.settle(1500);
        // Accepts the dialog shown after registering. The form's result is then passed to the map
        // by hand, since the map only recorded the form's start.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle(300);
        shadowOf(map).receiveResult(formIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        driver.settle(300);
        // The new user's referral screen shows its own code, the user who referred it, and the
        // ₹100 credit.
        List<String> texts = AppDriver.visibleTexts(openFromMenu(map, 3, ReferralActivity.class));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("NEHA104", "Asha Kulkarni", "Referred You", "₹100")));

        // Logs the new user out through the profile menu so that the referrer can sign in next.
        driver.dragFromLeftEdge(map);
        ((View) map.findViewById(R.id.tv_user).getParent()).performClick();
        ProfileActivity profile = driver.start(ProfileActivity.class, shadowOf(map).getNextStartedActivity());
        profile.findViewById(R.id.iv_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.trips_logout));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The referrer's screen shows its code and lists the new user as referred, awaiting a
        // first trip, with ₹0 earned.
        ReferralActivity referral = openFromMenu(driver.signIn("9800000101", "asha2024"), 3, ReferralActivity.class);
        texts = AppDriver.visibleTexts(referral);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("ASHA101", "Neha Sharma", "Referred By You", "Trip awaited", "₹0")));

        ListView apps = (ListView) referral.findViewById(R.id.shareinfo_lv);
        String message = "Install the app and get Rs. 100 in your wallet on your first ride. Use my referral code ASHA101 while registering.";
        // Position 1 in the share list is expected to be the installed messenger. Its send intent
        // targets that package and carries the message with the code.
        apps.performItemClick(null, 1, 0);
        Intent sent = shadowOf(referral).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getComponent().getPackageName());
        assertEquals(message, sent.getStringExtra(Intent.EXTRA_TEXT));
        // The last entry in the list copies the same message to the clipboard.
        apps.performItemClick(null, apps.getCount() - 1, 0);
        ClipboardManager clipboard = (ClipboardManager) referral.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(message, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
