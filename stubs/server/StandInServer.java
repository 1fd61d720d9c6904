/*
 * Stand-in for the app's own servers, which can't be had here: one small working replacement on
 * the JDK's HTTP server, with its state in memory. Each area of the API is one handler; the app
 * finds this server through R.string.server_url.
 * Start it alone with: mvn -B -q test-compile exec:java (see README).
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.quarador.music.standard.crypto.ParamCipher;

public final class StandInServer {
    public static final int PORT = 18089;

    public final Store store = new Store();
    public final ConfigHandler config = new ConfigHandler();
    final EscapeXHandler escapex = new EscapeXHandler(store);
    private final HttpServer http;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/membership/", new MembershipHandler(store));
        http.createContext("/feed/v1/", new FeedHandler(store));
        http.createContext("/fanfeed_", new FanFeedHandler(store));
        MediaHandler media = new MediaHandler(store);
        http.createContext(MediaHandler.MEDIA_PATH, media);
        http.createContext(MediaHandler.UPLOAD_PATH, media);
        http.createContext("/config/", config);
        http.createContext(RmsHandler.PATH, new RmsHandler(store));
        http.createContext("/escapex/", escapex);
        http.createContext("/EMS/", escapex);
        EscapeXFeed.register(escapex, store);
        EscapeXComments.register(escapex, store);
        MusicHandler music = new MusicHandler(store);
        http.createContext(MusicHandler.MUSIC_PATH, music);
        http.createContext(MusicHandler.SOUNDCLOUD_PATH, music);
        http.createContext(MusicHandler.SOUNDCLOUD_ID_PATH, music);
        MusicHandler.register(escapex, store);
        EscapeXBilling.register(escapex, store);
        http.createContext("/members/", new SubscriptionHandler(store));
        EscapeXFanBoard.register(escapex, store);
        http.createContext("/escapex/fanboard/", new EscapeXFanBoard(store));
        FeedUploadHandler feedUpload = new FeedUploadHandler(store);
        http.createContext(FeedUploadHandler.STORAGE_PATH, feedUpload);
        http.createContext(FeedUploadHandler.VIDEO_PATH, feedUpload);
        http.createContext(FeedUploadHandler.S3_PATH, feedUpload);
        FeedUploadHandler.register(escapex, store);
        InboxHandler inbox = new InboxHandler(store);
        http.createContext("/inbox/v1/", inbox);
        http.createContext("/activity_", inbox);
        EscapeXStickers.register(escapex);
    }

    /** Starts a server with a fresh store on this machine's loopback address. */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** Started alone, the server reads the protocol's key from the app's settings. */
    public static void main(String[] args) throws IOException {
        String settings = new String(Files.readAllBytes(Paths.get("src/main/res/values/settings.xml")), StandardCharsets.UTF_8);
        Matcher key = Pattern.compile("name=\"param_cipher_key\"[^>]*>([^<]*)<").matcher(settings);
        if (key.find()) {
            ParamCipher.setKey(key.group(1));
        }
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Stand-in server on http://127.0.0.1:" + (args.length > 0 ? args[0] : PORT));
    }
}
