/*
 * Covers the main screen: its three tabs and signed-out actions, the first-start tutorial, the
 * debug-only root URL override, automatic sign-in from stored credentials or a Facebook token,
 * offline launch, the add and spend fight-bucks modals with back presses and tab changes, and a
 * pack purchase. The modals helper reduces the two modals' visibility to a short string so each
 * state compares in one assertion.
 */
package com.zalnotra.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.view.View;

import com.android.vending.billing.InAppBilling;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTest {

    static void starts(Class<?> type, MainActivity activity) {
        assertEquals(type.getName(), nextStarted(activity).getComponent().getClassName());
    }

    /**
     * Feeds a bare menu item with the given id straight to the options handler, without an
     * inflated menu.
     */
    static void menu(MainActivity activity, int itemId) {
        activity.onOptionsItemSelected(new RoboMenuItem(itemId));
    }

    static String modals(MainActivity activity) {
        // Gives "A" when the add modal is visible and "S" for the spend modal, so the result is
        // both, either or neither; 0 is View.VISIBLE.
        return (activity.addFightBucksModal.getVisibility() == 0 ? "A" : "") + (activity.spendFightBucksModal.getVisibility() == 0 ? "S" : "");
    }

    void saveLogin() {
        // Uses the same keys the login screen writes, so a launch after this signs in as demo.
        prefs.edit().putString("__username_key__", "demo").putString("__password_key__", "secret123").commit();
    }

    @Test
    public void signedOutTabsAndActions() {
        MainActivity activity = launch(MainActivity.class);
        ActionBar bar = activity.getActionBar();
        int[] titles = {R.string.title_fight_cards, R.string.title_bounties, R.string.title_jackpots};
        assertEquals(3, bar.getTabCount());
        for (int i = 0; i < 3; i++) assertEquals(activity.getString(titles[i]), bar.getTabAt(i).getText());
        awaitText(activity, "Add +").performClick();
        starts(LoginActivity.class, activity);
        menu(activity, R.id.action_profile);
        starts(LoginActivity.class, activity);
        menu(activity, android.R.id.home);
        starts(TutorialActivity.class, activity);
    }

    @Test
    public void firstStartOpensTutorial() {
        prefs.edit().remove("__show_tutorial_key__").commit();
        // The false extra suppresses the tutorial for that launch; the next plain launch, with the
        // key still absent, opens it.
        Intent once = new Intent(app, MainActivity.class).putExtra("shouldShowTutorial", false);
        assertNull(nextStarted(launch(MainActivity.class, once)));
        starts(TutorialActivity.class, launch(MainActivity.class));
    }

    @Test
    public void rootUrlExtraWhenDebuggable() {
        String url = "http://127.0.0.1:9/";
        Intent intent = new Intent(app, MainActivity.class).putExtra("com.zalnotra.android.RootUrl", url);
        // Not debuggable: the RootUrl extra is ignored and the test server stays the root.
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        launch(MainActivity.class, intent);
        assertEquals(server.rootUrl(), ApiConfig.getRootUrl());
        // Debuggable: the extra becomes the root and is kept under root_url.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        launch(MainActivity.class, intent);
        assertEquals(url, ApiConfig.getRootUrl());
        assertEquals(url, prefs.getString("root_url", null));
    }

    @Test
    public void autoSignIn() throws Exception {
        saveLogin();
        // $30 is demo's balance, so seeing it shows that the stored credentials signed in.
        awaitText(launch(MainActivity.class), "$30");
        prefs.edit().putString("__password_key__", "wrong").commit();
        launch(MainActivity.class);
        awaitDialogMessage();
        assertEquals("Login Failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        SessionStorage session = new SessionStorage(app);
        session.logout();
        // The server does not know this token, so it is discarded after the launch tries it.
        session.saveFacebookToken("fb:nobody");
        launch(MainActivity.class);
        await(() -> session.getFacebookToken().isEmpty());
        // Registers fb:fan with the server as "fan", so the next launch can sign in with that
        // token.
        ApiClient.post(ApiConfig.getBaseUrl() + "account/external/facebook", null, "token", "fb:fan", "username", "fan");
        session.saveFacebookToken("fb:fan");
        launch(MainActivity.class);
        await(() -> "fan".equals(session.getUserName()));
    }

    @Test
    public void offlineLaunch() throws Exception {
        saveLogin();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        launch(MainActivity.class);
        assertEquals(app.getString(R.string.internet_required_message), awaitDialogMessage());
        // Gives any sign-in attempt time to reach the server before checking that none was made.
        Thread.sleep(500);
        assertFalse(server.requests().toString().contains("POST /token"));
    }

    @Test
    public void signedInModalsAndBack() throws Exception {
        signIn();
        MainActivity activity = launch(MainActivity.class);
        View bucks = awaitText(activity, "$30");
        // Two clicks open the add modal and then close it again.
        bucks.performClick();
        bucks.performClick();
        assertEquals("", modals(activity));
        bucks.performClick();
        activity.toggleSpendModal();
        // With both modals open, one back press closes the spend modal and leaves the add modal.
        activity.onBackPressed();
        assertEquals("A", modals(activity));
        activity.onBackPressed();
        activity.toggleSpendModal();
        // Switching to tab 1 keeps the spend modal open.
        activity.getActionBar().setSelectedNavigationItem(1);
        assertEquals("S", modals(activity));
        activity.getActionBar().setSelectedNavigationItem(2);
        activity.toggleSpendModal();
        activity.getActionBar().setSelectedNavigationItem(0);
        assertEquals("", modals(activity));
        activity.toggleSpendModal();
        // Tapping the shaded background closes the open modal.
        activity.findViewById(R.id.sfb_shadow_background).performClick();
        assertEquals("", modals(activity));
        menu(activity, R.id.action_profile);
        starts(EditProfileActivity.class, activity);
        // With no modal open, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void packPurchase() throws Exception {
        signIn();
        MainActivity activity = launch(MainActivity.class);
        awaitText(activity, "$30").performClick();
        View pack = activity.findViewById(R.id.afb_pack_10_button);
        pack.performClick();
        // Without a paid purchase the billing stub yields none, and a dialog says the purchase was
        // not made.
        assertEquals(activity.getString(R.string.purchase_not_made), awaitDialogMessage());
        // Lets the next purchase succeed; the 10-bucks pack lifts 30 to 40 on screen and on the
        // server and closes the modals.
        InAppBilling.payNextPurchase();
        pack.performClick();
        awaitText(activity, "$40");
        assertEquals("", modals(activity));
        assertEquals(40, server.user("demo").getInt("Balance"));
    }
}
