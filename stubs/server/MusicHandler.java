/*
 * Part of the stand-in server (see StandInServer): the music player's servers. /music/ serves the
 * playlist's audio, /soundcloud/ stands in for SoundCloud's API (resolve.json and streams),
 * /soundcloudid/ for the S3 file listing SoundCloud client ids, and the EscapeX action playerStop
 * takes the player's stop ping. The audio is made here: a plain tone per song, no file is fetched.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET|HEAD /music/tracks/<name>.wav: a song, 10 s. GET|HEAD /music/previews/<name>.wav: a
 * preview, 30 s.
 * GET|POST /soundcloud/resolve.json?url=<link>&client_id=<id>: the track a soundcloud.com link
 * names, {"kind":"track","id":..,"stream_url":..}; 401 unless the client id is on the id list.
 * GET|HEAD /soundcloud/tracks/<id>/stream?client_id=<id>: the track's audio, 10 s; 401 unless the
 * client id is on the list, 429 when the id is over its stream quota (Store.limitClientId).
 * GET /soundcloudid/<env>/default.json: {"soundcloud_client_id":[...]}, the list for apps without
 * their own (every other name is 404).
 */
final class MusicHandler implements HttpHandler {
    static final String MUSIC_PATH = "/music/";
    static final String SOUNDCLOUD_PATH = "/soundcloud/";
    static final String SOUNDCLOUD_ID_PATH = "/soundcloudid/";

    static final int SONG_SECONDS = 10;
    static final int PREVIEW_SECONDS = 30;
    static final int SAMPLE_RATE = 8000;

    private static final Pattern TRACK = Pattern.compile("/music/(tracks|previews)/([\\w-]+)\\.wav");
    private static final Pattern STREAM = Pattern.compile("/soundcloud/tracks/(\\d+)/stream");
    private static final Pattern ID_LIST = Pattern.compile("/soundcloudid/[\\w-]+/([\\w.-]+)\\.json");
    private static final Pattern LINK = Pattern.compile("https?://soundcloud\\.com/[\\w-]+/[\\w-]+");

    private final Store store;

    MusicHandler(Store store) {
        this.store = store;
    }

    /** The player's stop ping on the EscapeX API: it is counted for the app's package. */
    static void register(EscapeXHandler escapex, Store store) {
        escapex.register("playerStop", (member, fields) -> {
            store.addPlayerStop(fields.get("packagename"));
            return "{\"response\":true}";
        });
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher track = TRACK.matcher(path);
        Matcher stream = STREAM.matcher(path);
        Matcher idList = ID_LIST.matcher(path);
        if (track.matches()) {
            int seconds = track.group(1).equals("previews") ? PREVIEW_SECONDS : SONG_SECONDS;
            audio(exchange, wav(track.group(2), seconds));
        } else if (path.equals(SOUNDCLOUD_PATH + "resolve.json")) {
            resolve(exchange);
        } else if (stream.matches()) {
            String clientId = Exchange.query(exchange).get("client_id");
            String link = store.soundCloudLink(Long.parseLong(stream.group(1)));
            if (!store.isClientId(clientId)) {
                refuse(exchange, 401, "client_id not valid");
            } else if (store.isLimited(clientId)) {
                refuse(exchange, 429, "client_id over its stream quota");
            } else if (link == null) {
                refuse(exchange, 404, "No track " + stream.group(1));
            } else {
                audio(exchange, wav(link, SONG_SECONDS));
            }
        } else if (idList.matches() && idList.group(1).equals("default")) {
            Map<String, Object> list = new LinkedHashMap<>();
            list.put("soundcloud_client_id", store.soundCloudClientIds());
            Exchange.json(exchange, 200, list);
        } else {
            Exchange.text(exchange, 404, "Not found: " + path);
        }
    }

    private void resolve(HttpExchange exchange) throws IOException {
        Map<String, String> query = Exchange.query(exchange);
        if (!store.isClientId(query.get("client_id"))) {
            Exchange.text(exchange, 401, "client_id not valid");
            return;
        }
        String link = query.get("url");
        if (link == null || !LINK.matcher(link).matches()) {
            Exchange.text(exchange, 404, "Cannot resolve " + link);
            return;
        }
        long id = store.soundCloudTrack(link);
        Map<String, Object> resolved = new LinkedHashMap<>();
        resolved.put("kind", "track");
        resolved.put("id", id);
        resolved.put("permalink_url", link);
        resolved.put("stream_url", Rest.origin(exchange) + SOUNDCLOUD_PATH + "tracks/" + id + "/stream");
        Exchange.json(exchange, 200, resolved);
    }

    /** An error; to HEAD without a body. */
    private static void refuse(HttpExchange exchange, int status, String text) throws IOException {
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        Exchange.text(exchange, status, text);
    }

    /** HEAD answers the headers alone. */
    private static void audio(HttpExchange exchange, byte[] wav) throws IOException {
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        Exchange.send(exchange, 200, "audio/wav", wav);
    }

    /**
     * A mono 16-bit PCM WAV of a sine tone. Each name has its own pitch, one of the twelve
     * semitones from 220 Hz.
     */
    static byte[] wav(String name, int seconds) {
        int samples = SAMPLE_RATE * seconds;
        double hz = 220 * Math.pow(2, ((name.hashCode() & 0x7fffffff) % 12) / 12.0);
        ByteBuffer data = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        data.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        data.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        data.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            data.putShort((short) (Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE) * 8000));
        }
        return data.array();
    }
}
