/*
 * Part of the stand-in server (see StandInServer): the members' inboxes at /inbox/v1/, as
 * io.swagger.client.inbox.api calls them, and the Action tab's read mark at
 * /activity_<env>/activity/v1/memberAppProfiles/<userId>/activityRead.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * GET apps/{pkg}/messages?labels=&page=&size= lists the caller's messages that have one of the
 * labels, newest first, page counting from 0. PUT apps/{pkg}/messages/{id}/labels adds labels.
 */
final class InboxHandler implements HttpHandler {
    private final Store store;

    InboxHandler(Store store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        if (path.endsWith("/activityRead")) {
            // /activity_<env>/activity/v1/memberAppProfiles/<userId>/activityRead
            store.activityReadAt.put(Long.parseLong(parts[parts.length - 2]), System.currentTimeMillis());
            Exchange.send(exchange, 200, "application/json", "{}".getBytes());
            return;
        }
        Store.Member member = Rest.member(exchange, store);
        if (member == null) {
            return;
        }
        // /inbox/v1/apps/<pkg>/messages[/<id>/labels]
        if (parts.length == 6 && parts[5].equals("messages") && exchange.getRequestMethod().equals("GET")) {
            Map<String, String> query = Exchange.query(exchange);
            String labels = query.get("labels") == null ? "" : query.get("labels");
            int page = Rest.intParam(query, "page", 0);
            int size = Rest.intParam(query, "size", 20);
            List<Store.InboxMessage> all = store.inbox(member.id, new HashSet<>(Arrays.asList(labels.split(","))));
            List<Map<String, Object>> data = new ArrayList<>();
            for (Store.InboxMessage message : all.subList(Math.min(all.size(), page * size),
                    Math.min(all.size(), (page + 1) * size))) {
                data.add(json(message));
            }
            Map<String, Object> response = new LinkedHashMap<>();
            response.put("data", data);
            Rest.json(exchange, 200, response);
        } else if (parts.length == 8 && parts[7].equals("labels") && exchange.getRequestMethod().equals("PUT")) {
            Store.InboxMessage message = store.inboxMessage(Long.parseLong(parts[6]));
            if (message == null || message.memberId != member.id) {
                Rest.error(exchange, 404, "No message " + parts[6]);
                return;
            }
            Labels body = Rest.read(exchange, Labels.class);
            synchronized (store) {
                message.labels.addAll(body.labels);
            }
            Rest.json(exchange, 200, json(message));
        } else {
            Rest.error(exchange, 404, "Not found: " + path);
        }
    }

    private static Map<String, Object> json(Store.InboxMessage message) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("messageId", message.messageId);
        json.put("labels", new ArrayList<>(message.labels));
        json.put("content", message.content);
        json.put("postId", message.postId);
        json.put("createTime", message.createTime);
        return json;
    }

    /** The body of a label update. */
    static final class Labels {
        List<String> labels;
    }
}
