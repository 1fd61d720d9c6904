/*
 * Tests how AdManager counts ad impressions and clicks, building a new SdkContext and AdManager
 * before each test. Setup puts placement P1 under the name "feed" in adManager.j. show counts an
 * impression under the placement id in adManager.tracking and a per-creative impression in
 * context.e, while click only adds a per-creative click. With context.t set to true before the
 * calls, every count stays at 0.
 */
package mobi.quarador.music.ads;

import static org.junit.Assert.assertEquals;

import com.elderix.sdk.c.SdkContext;
import com.elderix.sdk.f.SdkConfig;
import com.elderix.sdk.g.AdManager;
import com.elderix.sdk.model.Placement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The ad SDK's TrackingHandler, fed by the stand-in AdManager.
 */
@RunWith(RobolectricTestRunner.class)
public class AdTrackingTest {
    private SdkContext context;
    private AdManager adManager;

    @Before
    public void setUp() {
        context = new SdkContext();
        // The config is built with the name "crystal" and an empty list.
        adManager = new AdManager(context, new SdkConfig("crystal", Collections.<String>emptyList()));
        adManager.j.put("feed", new Placement("P1"));
    }

    @Test
    public void anImpressionIsCountedAndAClickRecorded() {
        adManager.show("feed", "C1");
        // The impression is counted under P1, the placement's id, not under "feed", the name
        // passed to show.
        assertEquals(1, adManager.tracking.getImpressionCount("P1"));
        assertEquals(1, context.e.impressions("C1"));

        adManager.click("feed", "C1");
        assertEquals(1, context.e.clicks("C1"));
        // A click leaves the impression count at 1.
        assertEquals(1, adManager.tracking.getImpressionCount("P1"));
    }

    @Test
    public void impressionsAreCountedPerPlacementId() {
        adManager.show("feed", "C1");
        adManager.show("feed", "C2");
        // A name with no placement adds nothing: P1 ends at 2 from the two "feed" shows, and
        // "unknown" reads 0 without an error.
        adManager.show("unknown", "C3");
        assertEquals(2, adManager.tracking.getImpressionCount("P1"));
        assertEquals(0, adManager.tracking.getImpressionCount("unknown"));
    }

    @Test
    public void aStoppedSdkDropsItsMessages() {
        context.t = true;
        adManager.show("feed", "C1");
        adManager.click("feed", "C1");
        assertEquals(0, adManager.tracking.getImpressionCount("P1"));
        assertEquals(0, context.e.clicks("C1"));
    }
}
