/*
 * Robolectric tests for HistoryActivity, the hearts screen opened from the heart logo in the main
 * screen's header. They cover the product list, purchases answered through the in-app billing
 * service, the credit history and a leftover owned purchase. startApp launches the app against a
 * fresh StandInServer before every test. openHistoryFromHeartLogo checks that the click started
 * HistoryActivity, builds it from that intent and settles so that billing setup and server loads
 * finish. Purchases are played with PlayStoreScreens and the InAppBillingService controls, and
 * results are checked against the member's balance and credits in the server's store.
 */
package mobi.quarador.music.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import quarador.android.a810dishapatani.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mobi.quarador.music.Launch;
import mobi.quarador.music.escapexAPI.ApiCallback;
import mobi.quarador.music.escapexAPI.EscapeXApi;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.AccountHelper;
import mobi.quarador.music.standard.util.PaymentResult;
import server.StandInServer;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    private StandInServer server;
    /**
     * Kept so every opening of the hearts screen starts from the same launched main screen.
     */
    private Activity main;

    @Before
    public void startApp() throws Exception {
        server = StandInServer.start(StandInServer.PORT);
        main = Launch.launch();
        Launch.settle(500);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The header's heart logo on the main screen opens the hearts screen. */
    private ActivityController<HistoryActivity> openHistoryFromHeartLogo() {
        // Cleared so the next started activity is the one from this click, which matters when a
        // test opens the screen twice.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.header_layout_middle).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
        // Built through Robolectric so the controller is returned, which answerPurchase and the
        // pause/stop/destroy sequence need.
        ActivityController<HistoryActivity> history = Robolectric.buildActivity(HistoryActivity.class, intent).setup();
        Launch.settle(2000);
        return history;
    }

    private static ListView productList(HistoryActivity history) {
        // The product list lives inside purchaseFragment's view, so that fragment must have a view
        // by now.
        return (ListView) history.purchaseFragment.getView().findViewById(R.id.purchase_main_list);
    }

    private static View row(ListView list, int position) {
        // A row is inflated afresh on every call, so reading it after a click shows the adapter's
        // current state.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private Store.Member me() {
        // The member is found by account, not by access token.
        return server.store.memberByAccount(AccountHelper.INSTANCE.getUserAccount());
    }

    @Test
    public void theHeartLogoOpensTheServersProductsPricedByTheStore() {
        HistoryActivity history = openHistoryFromHeartLogo().get();
        ListView list = productList(history);
        // The server's three packs are listed in the order 100, 550, 1200.
        assertEquals(3, list.getAdapter().getCount());
        String[] wordings = {"100 Hearts", "550 Hearts", "1200 Hearts"};
        for (int i = 0; i < wordings.length; i++) {
            assertEquals(wordings[i], rowText(row(list, i), R.id.purchase_text));
            // The server lists its own dollar prices; the store's inventory prices every pack.
            assertEquals("USD $0.99", rowText(row(list, i), R.id.purchase_imagebtn));
        }
    }

    @Test
    public void anUnpaidPurchaseEndsCancelledAndTheBalanceIsUnchanged() throws Exception {
        PlayStoreScreens.signIn();
        ActivityController<HistoryActivity> history = openHistoryFromHeartLogo();
        ListView list = productList(history.get());
        int heartsBefore = me().hearts;

        list.performItemClick(row(list, 0), 0, 0);
        // The price button switches to the purchasing text as soon as the item is clicked, before
        // the store answers.
        assertEquals(history.get().getString(R.string.iap_purchasing), rowText(row(list, 0), R.id.purchase_imagebtn));

        // payNext was not called, so the store's screen answers unpaid.
        PlayStoreScreens.answerPurchase(history);
        assertEquals("USD $0.99", rowText(row(list, 0), R.id.purchase_imagebtn));
        assertFalse(history.get().purchaseFragment.progressDialog.isShowing());
        // Neither the balance nor the server's credit records may change.
        assertEquals(heartsBefore, me().hearts);
        assertTrue(server.store.credits(me().id).isEmpty());
    }

    @Test
    public void aPaidPurchaseIsStoppedByTheSignatureCheckWithoutAKey() throws Exception {
        PlayStoreScreens.signIn();
        ActivityController<HistoryActivity> history = openHistoryFromHeartLogo();
        ListView list = productList(history.get());
        // Makes the next purchase the store answers a paid one.
        InAppBillingService.payNext();

        list.performItemClick(row(list, 1), 1, 1);
        PlayStoreScreens.answerPurchase(history);

        // The store's purchase carries no signature that the app's (empty) key could check.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("(EX-1003--1003)"));
        // No hearts are added and no credit is recorded on the server.
        assertEquals(0, me().hearts);
        assertTrue(server.store.credits(me().id).isEmpty());
    }

    @Test
    public void anEmptyHistoryShowsTheNoRecordText() {
        PlayStoreScreens.signIn();
        HistoryActivity history = openHistoryFromHeartLogo().get();
        TextView noRecord = (TextView) history.historyFragment.getView().findViewById(R.id.no_record);
        assertEquals(View.VISIBLE, noRecord.getVisibility());
        assertEquals(history.getString(R.string.CreditHistoryNoRecord), noRecord.getText().toString());
    }

    @Test
    public void aCreditedPurchaseRaisesTheBalanceByThePackAndAddsAHistoryRow() {
        PlayStoreScreens.signIn();
        // What the purchase page does with a consumed purchase: credit it on the server, then read
        // the balance again.
        PaymentResult purchase = new PaymentResult();
        purchase.orderId = "GPA.1234-5678";
        purchase.productId = "hearts_550";
        purchase.purchaseToken = "token-1";
        // A one-element array lets the anonymous callback store its outcome; a failure is wrapped
        // in an AssertionError so the check below prints it.
        final Object[] credited = new Object[1];
        EscapeXApi.purchaseCredit(purchase, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                credited[0] = result;
            }

            @Override
            public void onFailure(Object result) {
                credited[0] = new AssertionError(result);
            }
        });
        Launch.settle(1000);
        // The success result is expected as a String.
        assertTrue(String.valueOf(credited[0]), credited[0] instanceof String);
        // queryAccount reads the balance again, here with no callback.
        EscapeXApi.queryAccount(null);
        Launch.settle(1000);
        // The 550 pack must show up both on the server and in the app's heartManager.
        assertEquals(550, me().hearts);
        assertEquals(550.0, SysApplication.getInstance().heartManager.getHearts(), 0);

        HistoryActivity history = openHistoryFromHeartLogo().get();
        ListView records = (ListView) history.historyFragment.getView().findViewById(R.id.history_fragment_listview);
        assertEquals(1, records.getAdapter().getCount());
        View row = row(records, 0);
        // The row title joins the pack's name and the credited amount.
        assertEquals("550 Hearts : 550", rowText(row, R.id.redeem_text_tile));
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // The time must be today's date in the default locale followed by two-digit hours and
        // minutes.
        assertTrue(rowText(row, R.id.redeem_text_time), rowText(row, R.id.redeem_text_time).matches(today + " \\d\\d:\\d\\d"));
    }

    @Test
    public void aProductTheStoreDoesNotListIsDropped() {
        // Withdrawn before the screen opens, so the store's inventory lacks hearts_550 and the
        // server's product is dropped rather than shown without a price.
        InAppBillingService.withdraw("hearts_550");
        ListView list = productList(openHistoryFromHeartLogo().get());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("100 Hearts", rowText(row(list, 0), R.id.purchase_text));
        // The remaining packs keep their order.
        assertEquals("1200 Hearts", rowText(row(list, 1), R.id.purchase_text));
    }

    @Test
    public void anOwnedLeftoverThatFailsTheSignatureCheckFailsTheInventoryAndStaysOwned() throws Exception {
        PlayStoreScreens.signIn();
        ActivityController<HistoryActivity> first = openHistoryFromHeartLogo();
        InAppBillingService.payNext();
        ListView list = productList(first.get());
        list.performItemClick(row(list, 0), 0, 0);
        PlayStoreScreens.answerPurchase(first);
        // The first screen is fully destroyed so the second opening runs its setup from scratch.
        first.pause().stop().destroy();
        // The paid purchase is still owned, so it was never consumed.
        assertEquals("[hearts_100]", InAppBillingService.ownedSkus().toString());

        // Setup finds the unconsumed purchase, whose signature cannot pass: nothing is consumed
        // or credited, and the screen reports the failed inventory.
        openHistoryFromHeartLogo();
        // The latest dialog is the one raised by the second screen's setup.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.endsWith("(EX-1007--1003)"));
        // The purchase stays owned and no hearts are credited.
        assertEquals("[hearts_100]", InAppBillingService.ownedSkus().toString());
        assertEquals(0, me().hearts);
    }
}
