/*
 * Feeds Robolectric's MediaPlayer from StandInServer. install registers a media info provider that
 * takes the URI out of each DataSource by reflection, downloads it over HTTP, and reports a
 * duration read from the WAV header with no preparation delay. Any IOException, whether a non-200
 * answer, a refused connection or a body that is not a WAV, makes the provider return null, so
 * setting that source fails as a stream that cannot load. durationMs is package-visible and can be
 * called on its own.
 */
package mobi.quarador.music.standard.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Lets Robolectric's MediaPlayer play what the stand-in server serves. A data source is fetched
 * when a player is given it: a WAV answer is media as long as the WAV, and anything else (an HTTP
 * error, no server) makes setDataSource fail, as a stream that cannot be loaded.
 */
final class StandInAudio {
    /**
     * Only static methods; never instantiated.
     */
    private StandInAudio() {
    }

    static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                // The download runs inside the provider call, so it happens when a player is given
                // its source, on whatever thread sets it.
                return new ShadowMediaPlayer.MediaInfo(durationMs(fetch(url(source))), 0);
            } catch (IOException e) {
                // A null MediaInfo is what makes setDataSource fail for this source.
                return null;
            }
        });
    }

    /** Robolectric keeps the data source's URI in a private field. */
    private static String url(DataSource source) {
        try {
            // A missing or renamed field is turned into an IllegalStateException, which is not
            // caught by the provider.
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 counts as a failed load, including redirects.
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // The loop stops at end of stream, where read returns -1.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return out.toByteArray();
        } finally {
            // The connection is released in finally, so it is also closed after an error status or
            // a failed read.
            connection.disconnect();
        }
    }

    /** The length of a PCM WAV: data size over byte rate. */
    static int durationMs(byte[] wav) throws IOException {
        ByteBuffer data = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        // At least 44 bytes and two fixed header words are required; the sample format itself is
        // not checked.
        if (wav.length < 44 || data.getInt(0) != 0x46464952 || data.getInt(8) != 0x45564157) {
            throw new IOException("not a WAV");
        }
        // Offset 40 is read as the data size and 28 as the byte rate, and multiplying in long
        // keeps sizes over about 2 MB from overflowing. Example: 441000 data bytes at 44100 bytes
        // per second gives 441000 * 1000 / 44100 = 10000 ms.
        return (int) (data.getInt(40) * 1000L / data.getInt(28));
    }
}
