/*
 * Part of the stand-in server (see StandInServer): the remote config files, GET
 * /config/<environment>/app_config.json and app_ad_config.json, with Last-Modified and
 * If-Modified-Since as ConfigManager and AdConfigManager use them. Every environment gets the same
 * copy. The first copy of each file is the app's bundled one in src/main/assets.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class ConfigHandler implements HttpHandler {
    static final String[] FILES = {"app_config.json", "app_ad_config.json"};
    static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);

    private final Map<String, String> contents = new HashMap<>();
    /** Seconds since the epoch; HTTP dates carry no finer time. */
    private final Map<String, Long> lastModified = new HashMap<>();

    /** Reads the first copies from src/main/assets, relative to the project directory. */
    public ConfigHandler() throws IOException {
        for (String name : FILES) {
            setFile(name, new String(Files.readAllBytes(Paths.get("src/main/assets", name)), StandardCharsets.UTF_8));
        }
    }

    /**
     * Replaces a file's content (name as in the URL, e.g. "app_config.json"). Its Last-Modified
     * moves on by at least a second, so a client holding the old date gets the new content.
     */
    public synchronized void setFile(String name, String content) {
        long now = Instant.now().getEpochSecond();
        Long previous = lastModified.get(name);
        contents.put(name, content);
        lastModified.put(name, previous == null ? now : Math.max(now, previous + 1));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // Path: /config/<environment>/<name>
        String[] parts = exchange.getRequestURI().getPath().split("/");
        if (!"GET".equals(exchange.getRequestMethod())) {
            Exchange.text(exchange, 405, "GET only");
            return;
        }
        if (parts.length != 4) {
            Exchange.text(exchange, 404, "no such file");
            return;
        }
        String name = parts[3];
        String content;
        long modified;
        synchronized (this) {
            content = contents.get(name);
            if (content == null) {
                Exchange.text(exchange, 404, "no such file");
                return;
            }
            modified = lastModified.get(name);
        }
        exchange.getResponseHeaders().set("Last-Modified", format(modified));
        Long since = parse(exchange.getRequestHeaders().getFirst("If-Modified-Since"));
        if (since != null && since >= modified) {
            Exchange.send(exchange, 304, "application/json; charset=utf-8", new byte[0]);
            return;
        }
        Exchange.send(exchange, 200, "application/json; charset=utf-8", content.getBytes(StandardCharsets.UTF_8));
    }

    static String format(long epochSecond) {
        return HTTP_DATE.format(ZonedDateTime.ofInstant(Instant.ofEpochSecond(epochSecond), ZoneOffset.UTC));
    }

    /** Null for a missing, empty or unreadable date. */
    static Long parse(String date) {
        if (date == null || date.isEmpty()) {
            return null;
        }
        try {
            return ZonedDateTime.parse(date, DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond();
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
