/*
 * Drives the subscription screen under Robolectric against a StandInServer that is started before
 * each test and stopped after it, so server-side state such as a member's superFan flag starts
 * over every time. Each purchase test opens SubscribeActivity through openSubscribe, taps
 * tvSubscribe and hands the controller to PlayStoreScreens.answerPurchase. It then checks three
 * things together: the dialog text, the server's member record and
 * SysApplication.needsSubscription. InAppBillingService.payNext decides whether the purchase pays,
 * and it must be called before the tap.
 */
package mobi.quarador.music.standard.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.Launch;
import mobi.quarador.music.standard.PlayStoreScreens;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.AccountHelper;
import mobi.quarador.music.standard.util.IapSubsManager;
import server.StandInServer;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {
    /**
     * Set in startApp and read by stopServer and me(), so both reach the same server; each test
     * gets a new one.
     */
    private StandInServer server;

    @Before
    public void startApp() throws Exception {
        server = StandInServer.start(StandInServer.PORT);
        Launch.launch();
        // The app's start reads the subscription's store listing.
        Launch.settle(1000);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds and sets up the activity with INTENT_EXTRA_PAGE 0, then calls Launch.settle(500)
     * before returning. It returns the controller rather than the activity because answerPurchase
     * takes the controller.
     */
    private static ActivityController<SubscribeActivity> openSubscribe() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscribeActivity.class)
                .putExtra("INTENT_EXTRA_PAGE", 0);
        ActivityController<SubscribeActivity> screen = Robolectric.buildActivity(SubscribeActivity.class, intent).setup();
        Launch.settle(500);
        return screen;
    }

    /**
     * Fails the test unless the most recent dialog is still showing, then reads its R.id.tvMessage
     * view. A dialog without that view gives a NullPointerException rather than a failed
     * assertion.
     */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString();
    }

    /**
     * The server's record for the signed-in account, so the superFan checks see what the server
     * stored rather than what the app believes.
     */
    private Store.Member me() {
        return server.store.memberByAccount(AccountHelper.INSTANCE.getUserAccount());
    }

    @Test
    public void theScreenShowsThePriceFromTheStoreInventory() {
        SubscribeActivity screen = openSubscribe().get();
        // Equal to the single PRICE that InAppBillingService lists for every product.
        assertEquals("$0.99", ((TextView) screen.findViewById(R.id.tvPrice)).getText().toString());
    }

    @Test
    public void subscribeUnpaidShowsTheCancelDialogAndTheUserIsNotSubscribed() throws Exception {
        PlayStoreScreens.signIn();
        ActivityController<SubscribeActivity> screen = openSubscribe();
        // No payNext was called, so the purchase screen answers as a cancel and the app shows its
        // subscribe dialog.
        screen.get().tvSubscribe.performClick();
        PlayStoreScreens.answerPurchase(screen);

        assertEquals(screen.get().getString(R.string.subscribe_dialog_msg), dialogMessage());
        assertFalse(me().superFan);
        assertTrue(SysApplication.getInstance().needsSubscription());
    }

    @Test
    public void aPaidSubscriptionIsStoppedByTheSignatureCheckWithoutAKey() throws Exception {
        PlayStoreScreens.signIn();
        ActivityController<SubscribeActivity> screen = openSubscribe();
        // Must come before the tap: the purchase screen reads and clears the flag, so only this
        // one purchase pays, and its data carries an empty signature.
        InAppBillingService.payNext();
        screen.get().tvSubscribe.performClick();
        PlayStoreScreens.answerPurchase(screen);

        assertEquals("IabResult: -1003", dialogMessage());
        assertFalse(me().superFan);
        assertTrue(SysApplication.getInstance().needsSubscription());
    }

    @Test
    public void aReceiptTheServerConfirmsSubscribesTheUserAndUnlocksSubscriberPosts() throws Exception {
        PlayStoreScreens.signIn();
        ActivityController<SubscribeActivity> screen = openSubscribe();
        screen.get().tvSubscribe.performClick();
        PlayStoreScreens.answerPurchase(screen);
        // Closes the dialog left by this unpaid purchase before the kept receipt is sent.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // A receipt whose first send failed is kept, and sent again by restoreSubscription.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_subs_token", "receipt-1").putString("pref_subs_order_id", "GPA.2222").commit();
        IapSubsManager.instance.restoreSubscription();
        // Still true right after the call, so the restore only takes effect after the wait below,
        // once the server has answered.
        assertTrue(SysApplication.getInstance().needsSubscription());
        Launch.settle(4000);

        assertTrue(me().superFan);
        assertEquals(1, SysApplication.getInstance().subscriptionStatus);
        // NotzzSinglePageActivity locks a subscriber-only post while this holds.
        assertFalse(SysApplication.getInstance().needsSubscription());
    }
}
