/*
 * Exercises the profile screen of a signed-in user against the stub server. setUp starts the
 * server and signs in, so every test begins on the map as that user, and tearDown stops the
 * server. openProfile opens the side menu and clicks the header holding the user name, then waits
 * for the saved-places list to get an adapter. The helpers read that list's titles, answer the
 * latest alert dialog, and pick a popup-menu entry by its title. The tests cover editing and
 * deleting saved places, a loading dialog that must close while the screen is stopped, changing
 * the password, and logging out.
 */
package com.talrivio.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.talrivio.consumer.signup.SignUpActivity;
import com.talrivio.jsonclassnames.FavouriteItem;
import com.talrivio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Jobs 18, 19 and logout (14): the profile screen reached from the signed-in menu's header. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private final AppDriver driver = new AppDriver();
    private StubServer server;
    /**
     * The map screen after sign-in. openProfile starts each profile from it, so calling it twice
     * opens two separate profile screens.
     */
    private MainMapActivity map;

    @Before
    public void setUp() throws Exception {
        server = driver.serveAt(19.1047, 74.7055);
        map = driver.signIn("9800000101", "asha2024");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ProfileActivity openProfile() throws InterruptedException {
        // Opens the menu, then clicks the parent of the user-name view, which is the clickable
        // header.
        driver.dragFromLeftEdge(map);
        ((View) map.findViewById(R.id.tv_user).getParent()).performClick();
        ProfileActivity profile = driver.start(ProfileActivity.class, shadowOf(map).getNextStartedActivity());
        // The adapter is set only once the favourites have loaded, so titles can be read as soon
        // as this wait ends.
        driver.await(() -> profile.favouritesList.getAdapter() != null);
        return profile;
    }

    private static String titles(ListView list) {
        // Appends each item's title followed by ';'. For example, Home and Office give
        // "Home;Office;", and an empty list gives an empty string.
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.append(((FavouriteItem) list.getAdapter().getItem(i)).title).append(';');
        }
        return titles.toString();
    }

    private void press(int button) throws InterruptedException {
        // Clicks a button on the most recently shown alert dialog, then settles briefly so the
        // click's effects run before the next step.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        driver.settle(100);
    }

    private void chooseMenu(ProfileActivity profile, String title) {
        profile.findViewById(R.id.iv_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Every item whose title equals the given text gets a direct call to the listener, not a
        // click on the popup. If no title matches, nothing happens.
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (menu.getMenu().getItem(i).getTitle().toString().equals(title)) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
            }
        }
    }

    @Test
    public void detailsShowAndASavedPlaceIsEditedThenDeleted() throws Exception {
        ProfileActivity profile = openProfile();
        // The user's e-mail is shown, and the list holds the two saved places in this order.
        assertTrue(AppDriver.visibleTexts(profile).contains("asha.kulkarni@example.com"));
        assertEquals("Home;Office;", titles(profile.favouritesList));

        // Clicking position 1, the second place, opens an alert. Its positive button leads to the
        // edit form, shown as a dialog fragment tagged SaveLocationDialog.
        profile.favouritesList.performItemClick(null, 1, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        DialogFragment form = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("SaveLocationDialog");
        // rl_enableOther switches the form to a custom name. The typed name then replaces the old
        // one once the form's positive button is pressed.
        form.getDialog().findViewById(R.id.rl_enableOther).performClick();
        ((EditText) form.getDialog().findViewById(R.id.et_otherFav)).setText("Gym");
        ((AlertDialog) form.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.await(() -> titles(profile.favouritesList).equals("Home;Gym;"));

        profile.favouritesList.performItemClick(null, 1, 0);
        // On this second visit, the negative button of the first alert leads to a confirmation,
        // and that confirmation's positive button removes the place.
        press(DialogInterface.BUTTON_NEGATIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        driver.await(() -> titles(profile.favouritesList).equals("Home;"));
        // A freshly opened profile shows the same single place, so the delete reached the server
        // and not only the adapter.
        assertEquals("Home;", titles(openProfile().favouritesList));
    }

    @Test
    public void theLoadingDialogGoesWhenTheProfileLoadsWhileTheUserIsAway() throws Exception {
        // Opens the profile step by step so the async-task executor can be swapped before the
        // screen starts.
        driver.dragFromLeftEdge(map);
        ((View) map.findViewById(R.id.tv_user).getParent()).performClick();
        // A slow network: the profile's request goes out only once the user has left the screen.
        List<Runnable> waiting = new ArrayList<>();
        // From here on, new tasks are queued in waiting instead of run, so the profile's request
        // stays pending while the screen sets up.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(map).getNextStartedActivity()).setup();
        // The dialog shown during setup is the loading dialog; it is kept so it can be checked at
        // the end.
        Dialog loading = ShadowDialog.getLatestDialog();
        // Pausing and stopping the screen before releasing the request makes the load complete
        // while the screen is stopped.
        profile.pause().stop();
        // Restores the normal executor first, then runs each queued task on the thread pool.
        ShadowPausedAsyncTask.overrideExecutor(null);
        waiting.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        // The adapter appears once the loaded profile is applied, even though the activity is
        // stopped at that point.
        driver.await(() -> profile.get().favouritesList.getAdapter() != null);
        profile.restart().resume();
        // Back in the foreground, the loading dialog must no longer be showing.
        assertFalse(loading.isShowing());
    }

    @Test
    public void changePasswordRefusesAMismatchAndAWrongOldPasswordThenSignsOut() throws Exception {
        ProfileActivity profile = openProfile();
        chooseMenu(profile, "Change Password");
        // chooseMenu only recorded the start of the change-password form. open is kept so the
        // form's result can be passed back to the profile later.
        Intent open = shadowOf(profile).getNextStartedActivity();
        ChangePasswordActivity form = driver.start(ChangePasswordActivity.class, open);
        ((EditText) form.findViewById(R.id.userCurrentPassword)).setText("not-my-password");
        ((EditText) form.findViewById(R.id.userNewPassword)).setText("asha-new-2025");
        ((EditText) form.findViewById(R.id.userConfirmPassword)).setText("asha-new-2026");
        // The button (no id of its own) follows the last field.
        View confirm = form.findViewById(R.id.userConfirmPassword);
        // The button is the child right after the confirm field in their shared parent. If the
        // layout order changes, this index finds a different view.
        ViewGroup fields = (ViewGroup) confirm.getParent();
        View change = fields.getChildAt(fields.indexOfChild(confirm) + 1);
        change.performClick();
        // The new password and its confirmation differ, so the form refuses before the old
        // password is checked.
        assertTrue(AppDriver.visibleTexts(form).contains("Please enter the same password."));

        // Dismisses the mismatch alert. With the fields now matching, the refusal comes from the
        // server over the wrong old password, which is why the check waits.
        press(DialogInterface.BUTTON_POSITIVE);
        ((EditText) form.findViewById(R.id.userConfirmPassword)).setText("asha-new-2025");
        change.performClick();
        driver.await(() -> AppDriver.visibleTexts(form).contains("Your old password was entered incorrectly. Please enter it again."));

        press(DialogInterface.BUTTON_POSITIVE);
        ((EditText) form.findViewById(R.id.userCurrentPassword)).setText("asha2024");
        // With the correct old password the change succeeds and the form finishes.
        change.performClick();
        driver.await(form::isFinishing);
        // Returning the form's result makes the profile open sign-up and set loggedin to false.
        // The default true means a missing key would fail the check.
        shadowOf(profile).receiveResult(open, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        Intent signUp = shadowOf(profile).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        assertFalse(profile.prefs.getBoolean("loggedin", true));
        // Signing in again with the new password succeeds, so the server stored it.
        assertTrue(driver.signIn("9800000101", "asha-new-2025").preferences.getBoolean("loggedin", false));
    }

    @Test
    public void logoutFromTheMenuClearsTheSessionAndOpensSignUp() throws Exception {
        ProfileActivity profile = openProfile();
        // Logout asks for confirmation first, and its positive button ends the session.
        chooseMenu(profile, "Logout");
        press(DialogInterface.BUTTON_POSITIVE);

        Intent signUp = shadowOf(profile).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        // user_hash is set to an empty string rather than removed. The null default would not
        // equal it, so a removed key would fail.
        assertEquals("", profile.prefs.getString("user_hash", null));
        assertTrue(profile.isFinishing());
    }
}
