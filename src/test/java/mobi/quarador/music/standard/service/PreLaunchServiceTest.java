/*
 * Checks PreLaunchService's announce-and-yield protocol. Creating the service alone makes it
 * broadcast PACKAGE_FOREGROUND with this app's package name. A PACKAGE_FOREGROUND broadcast then
 * stops the service only when it carries a different package name, so its own announcement, heard
 * back, leaves it running.
 */
package mobi.quarador.music.standard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import mobi.quarador.music.standard.util.ServiceActions;

/**
 * PreLaunchService announces this app as the one in the foreground, and stops when another app of
 * the family announces itself.
 */
@RunWith(RobolectricTestRunner.class)
public class PreLaunchServiceTest {

    @Test
    public void itAnnouncesThisAppAndStopsWhenAnotherAppDoes() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is only created, never sent a start command, so the announcement comes from
        // creation alone.
        PreLaunchService service = Robolectric.buildService(PreLaunchService.class).create().get();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The announcement is taken as the most recent broadcast sent.
        Intent announcement = sent.get(sent.size() - 1);
        assertEquals(ServiceActions.PACKAGE_FOREGROUND, announcement.getAction());
        assertEquals(app.getPackageName(), announcement.getStringExtra("packageName"));

        app.sendBroadcast(new Intent(ServiceActions.PACKAGE_FOREGROUND).putExtra("packageName", app.getPackageName()));
        // Broadcasts reach the receiver only when the main looper runs, so each check is preceded
        // by an idle.
        ShadowLooper.idleMainLooper();
        assertFalse("its own announcement does not stop it", shadowOf(service).isStoppedBySelf());

        // Any other package name makes the service stop itself.
        app.sendBroadcast(new Intent(ServiceActions.PACKAGE_FOREGROUND).putExtra("packageName", "quarador.android.another"));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
