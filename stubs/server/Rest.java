/*
 * Part of the stand-in server (see StandInServer): what the REST handlers (membership, feed)
 * share: their JSON, error replies and the service ticket check.
 */
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import io.swagger.client.JSON;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Rest {
    /** The app's own mapping, so both ends read and write dates alike. */
    static final Gson GSON = JSON.createGson();

    private Rest() {
    }

    static void json(HttpExchange exchange, int status, Object value) throws IOException {
        Exchange.send(exchange, status, "application/json; charset=utf-8",
                GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    /** An error body as the app's ApiErrorInfo reads it: {"code": status, "message": text}. */
    static void error(HttpExchange exchange, int status, String message) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", status);
        body.put("message", message);
        json(exchange, status, body);
    }

    static <T> T read(HttpExchange exchange, Class<T> type) throws IOException {
        return GSON.fromJson(Exchange.body(exchange), type);
    }

    /**
     * The member whose ticket the request carries as "Authorization: Bearer <ticket>". Without a
     * valid, unexpired ticket this answers 401 and returns null.
     */
    static Store.Member member(HttpExchange exchange, Store store) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String ticket = authorization != null && authorization.startsWith("Bearer ")
                ? authorization.substring("Bearer ".length()).trim() : null;
        Store.Member member = store.memberForTicket(ticket);
        if (member == null) {
            error(exchange, 401, "Unauthorized");
        }
        return member;
    }

    /** "http://<host the request was sent to>" */
    static String origin(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = exchange.getLocalAddress().getHostString() + ":" + exchange.getLocalAddress().getPort();
        }
        return "http://" + host;
    }

    /** A path on this server made absolute; absolute URLs and null pass unchanged. */
    static String url(HttpExchange exchange, String pathOrUrl) {
        return pathOrUrl != null && pathOrUrl.startsWith("/") ? origin(exchange) + pathOrUrl : pathOrUrl;
    }

    static int intParam(Map<String, String> query, String name, int fallback) {
        String value = query.get(name);
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }
}
