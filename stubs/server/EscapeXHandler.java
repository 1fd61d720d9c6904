/*
 * Part of the stand-in server (see StandInServer): the EscapeX form API at
 * /escapex/<package>/<action> and /EMS/<action>. Field names and values come encrypted with the protocol's
 * ParamCipher, and so do the replies. Each action is registered by the area it belongs to.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import mobi.quarador.music.standard.crypto.ParamCipher;

final class EscapeXHandler implements HttpHandler {
    /** One action: the plain reply for the calling member, or null for a plain "fail". */
    interface Action {
        String answer(Store.Member member, Map<String, String> fields) throws Exception;
    }

    private final Store store;
    private final Map<String, Action> actions = new HashMap<>();

    EscapeXHandler(Store store) {
        this.store = store;
        register("qry", (member, fields) -> member == null ? null : "account[" + member.hearts + "]");
        register("userProfile", this::userProfile);
        register("heart_add", this::heartAdd);
        register("subs", (member, fields) -> {
            if (member == null) {
                return null;
            }
            member.deviceId = fields.get("device_id");
            return "{\"response\":true}";
        });
    }

    void register(String name, Action action) {
        actions.put(name, action);
    }

    private String userProfile(Store.Member member, Map<String, String> fields) {
        if (member == null) {
            return "{\"response\":false,\"error_code\":1}";
        }
        return "{\"response\":true,\"id\":" + member.id + ",\"current_heart\":" + member.hearts
                + ",\"account_type\":" + (member.superFan ? 1 : 0)
                + (member.deviceId == null ? "" : ",\"device_id\":\"" + member.deviceId + "\"")
                + ",\"subscription\":{\"status\":" + (member.superFan ? 1 : 0) + "}}";
    }

    /** Stores the uploaded events (a gzipped, Base64 JSON array) and answers with the balance. */
    private String heartAdd(Store.Member member, Map<String, String> fields) throws IOException {
        if (member == null) {
            return "{\"error_code\":1,\"error_msg\":\"no account\"}";
        }
        byte[] zipped = Base64.getDecoder().decode(fields.get("event"));
        String json = new String(new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes(), StandardCharsets.UTF_8);
        JsonArray events = JsonParser.parseString(json).getAsJsonArray();
        synchronized (store) {
            for (int i = 0; i < events.size(); i++) {
                member.events.add(events.get(i).toString());
            }
        }
        return "{\"current_heart\":" + member.hearts + "}";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Action action = actions.get(path.substring(path.lastIndexOf('/') + 1));
        if (action == null) {
            Exchange.text(exchange, 404, "fail");
            return;
        }
        try {
            Map<String, String> fields = new LinkedHashMap<>();
            for (Map.Entry<String, String> field : Exchange.params(Exchange.body(exchange)).entrySet()) {
                fields.put(ParamCipher.decrypt(field.getKey()), ParamCipher.decrypt(field.getValue()));
            }
            String reply = action.answer(store.memberByAccount(fields.get("account")), fields);
            Exchange.text(exchange, 200, reply == null ? "fail" : ParamCipher.encrypt(reply));
        } catch (Exception e) {
            Exchange.text(exchange, 400, "fail");
        }
    }
}
