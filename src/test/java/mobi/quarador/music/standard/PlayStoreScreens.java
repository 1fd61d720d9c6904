/*
 * Drives, under Robolectric, the screens that sit between the app and the store, since the test
 * must run them itself. answerPurchase reads the host's last intent-sender request and builds the
 * activity its pending intent names. It then passes that activity's result code and intent back
 * through the host's onActivityResult. signIn and signInAsArtist go through the login screen and
 * wait with Launch.settle. signInAsArtist relies on the first sign-in leaving a ticket in
 * ApiCenter, and on the second sign-in to bring the server-side change to the app.
 */
package mobi.quarador.music.standard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.Launch;
import mobi.quarador.music.api.ApiCenter;
import server.Store;

/**
 * What the system does between the app's screens and the store's, which Robolectric leaves to
 * the test: running the purchase screen the app opened and handing its answer back.
 */
public final class PlayStoreScreens {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private PlayStoreScreens() {
    }

    /**
     * Runs the store's purchase screen that the host last opened for a result, with the host
     * paused behind it, then gives the host the screen's answer and resumes it.
     */
    public static void answerPurchase(ActivityController<? extends Activity> host) throws Exception {
        ShadowActivity.IntentSenderRequest request = shadowOf(host.get()).getLastIntentSenderRequest();
        // The request holds a RoboIntentSender, whose pending intent keeps the Intent it was made
        // from; that Intent's component names the purchase activity class to build.
        Intent screen = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        // The host is paused before the purchase screen runs and resumed only after the result is
        // handed over, the order in which the system delivers onActivityResult.
        host.pause();
        Activity answer = Robolectric.buildActivity(
                Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).setup().get();
        shadowOf(host.get()).callOnActivityResult(request.requestCode, shadowOf(answer).getResultCode(),
                shadowOf(answer).getResultIntent());
        host.resume();
        // Gives the host's result handling time to finish before the test reads its effects.
        Launch.settle(500);
    }

    /** Signs in with Facebook (its stand-in) from the login screen, and waits for the ticket. */
    public static void signIn() {
        // The start's own calls get the install its guest ticket first.
        Launch.settle(1000);
        // Opens the login screen by an explicit intent rather than through the app's menus.
        Activity login = Launch.follow(new Intent(RuntimeEnvironment.getApplication(),
                mobi.quarador.music.api.CentralizeLoginActivity.class));
        login.findViewById(R.id.btnFacebook).performClick();
        Launch.settle(2000);
    }

    /** Signs in as a member whom the server then makes its artist, and again, which tells the app. */
    public static void signInAsArtist(Store store) {
        signIn();
        // Finds the member by the access token the first sign-in left in ApiCenter; the artist
        // flag set here reaches the app only on the next sign-in.
        store.memberForTicket(ApiCenter.getInstance().getAccessToken()).artist = true;
        signIn();
    }
}
