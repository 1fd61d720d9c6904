/*
 * Part of the stand-in server (see StandInServer): the superfan subscription receipt at
 * POST /members/v1/apps/<package>/subscription, as IapSubsManager sends it. The member comes as
 * "Authorization: Bearer <account encrypted with the protocol's ParamCipher>".
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import mobi.quarador.music.standard.crypto.ParamCipher;

/**
 * Takes {"productID", "receipt", "orderID"} and stores the member as a superfan, which
 * userProfile then reports.
 */
final class SubscriptionHandler implements HttpHandler {
    private final Store store;

    SubscriptionHandler(Store store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (!"POST".equals(exchange.getRequestMethod()) || path.length != 6 || !"subscription".equals(path[5])) {
            Rest.error(exchange, 404, "Not found: " + exchange.getRequestURI().getPath());
            return;
        }
        Store.Member member = member(exchange.getRequestHeaders().getFirst("Authorization"));
        if (member == null) {
            Rest.error(exchange, 401, "Unauthorized");
            return;
        }
        JsonObject body;
        try {
            body = new JsonParser().parse(Exchange.body(exchange)).getAsJsonObject();
        } catch (RuntimeException e) {
            Rest.error(exchange, 400, "Bad request: " + e.getMessage());
            return;
        }
        String productId = string(body, "productID");
        String receipt = string(body, "receipt");
        if (productId.isEmpty() || receipt.isEmpty()) {
            Rest.error(exchange, 400, "Bad request: productID and receipt are needed");
            return;
        }
        synchronized (store) {
            member.superFan = true;
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("productID", productId);
        reply.put("orderID", string(body, "orderID"));
        reply.put("status", 1);
        Rest.json(exchange, 200, reply);
    }

    private Store.Member member(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        try {
            return store.memberByAccount(ParamCipher.decrypt(authorization.substring("Bearer ".length())));
        } catch (Exception e) {
            return null;
        }
    }

    private static String string(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : "";
    }
}
