/*
 * Part of the stand-in server (see StandInServer): the realtime message service's channel lists
 * at /rms/v1/, as io.swagger.client.rms.api.SubscribeApi calls them (its base URL is
 * <server>/rms/v1/).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * GET users/{userId}/channels and guest/store/{packageName}/channels answer the stored lists as
 * [{"channel": name}, ...]. Tests change them with Store.setUserChannels / setGuestChannels.
 */
final class RmsHandler implements HttpHandler {
    static final String PATH = "/rms/v1/";

    private final Store store;

    RmsHandler(Store store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"GET".equals(exchange.getRequestMethod())) {
            Rest.error(exchange, 405, "GET only");
            return;
        }
        String[] parts = path.substring(PATH.length()).split("/");
        if (parts.length == 3 && parts[0].equals("users") && parts[2].equals("channels")) {
            long userId;
            try {
                userId = Long.parseLong(parts[1]);
            } catch (NumberFormatException e) {
                Rest.error(exchange, 400, "Bad user id: " + parts[1]);
                return;
            }
            Rest.json(exchange, 200, channelInfos(store.userChannels(userId)));
        } else if (parts.length == 4 && parts[0].equals("guest") && parts[1].equals("store")
                && parts[3].equals("channels")) {
            Rest.json(exchange, 200, channelInfos(store.guestChannels(parts[2])));
        } else {
            Rest.error(exchange, 404, "Not found: " + path);
        }
    }

    private static List<Map<String, String>> channelInfos(List<String> channels) {
        List<Map<String, String>> infos = new ArrayList<>();
        for (String channel : channels) {
            infos.add(Collections.singletonMap("channel", channel));
        }
        return infos;
    }
}
