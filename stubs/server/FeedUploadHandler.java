/*
 * Part of the stand-in server (see StandInServer): composing artist feed posts. The EscapeX
 * action "feedUpload" posts a photo or a sticker; a video takes a storage link
 * (GET /feed/resource/storage), a PUT of the file to that link (/upload/), then POST /feed/video.
 * /s3/<bucket>/<key> stands in for S3, where the app PUTs photos and from where they are served.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import io.swagger.client.feed.model.FeedPost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import mobi.quarador.music.standard.crypto.ParamCipher;

final class FeedUploadHandler implements HttpHandler {
    static final String STORAGE_PATH = "/feed/resource/storage";
    static final String VIDEO_PATH = "/feed/video";
    static final String S3_PATH = "/s3/";

    private final Store store;

    FeedUploadHandler(Store store) {
        this.store = store;
    }

    /**
     * Registers "feedUpload": photo (its URL) or articon (a sticker file name), then article,
     * deep_link and feed_permission ("1" for superfans only); stores the post and answers
     * {"response":true,"id":postId}.
     */
    static void register(EscapeXHandler handler, Store store) {
        handler.register("feedUpload", (member, fields) -> {
            String photo = fields.get("photo");
            String sticker = fields.get("articon");
            if (member == null || (isEmpty(photo) && isEmpty(sticker))) {
                return "{\"response\":false,\"error_msg\":\"" + (member == null ? "no account" : "no media") + "\"}";
            }
            Store.Post post = store.addPost(FeedPost.PostTypeEnum.PHOTO, articleText(fields.get("article")),
                    System.currentTimeMillis(), "1".equals(fields.get("feed_permission")), isEmpty(photo) ? null : photo);
            post.sticker = isEmpty(photo) ? sticker : null;
            post.deepLink = emptyToNull(fields.get("deep_link"));
            return "{\"response\":true,\"id\":" + post.id + "}";
        });
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        try {
            if (path.startsWith(S3_PATH) && method.equals("PUT")) {
                // The whole path after /s3/, bucket included, is kept as one key, no request
                // signature is checked, and the 200 carries no ETag header. Amazon S3
                // authenticates the PUT and returns an ETag for the stored object.
                store.putObject(path.substring(S3_PATH.length()), exchange.getRequestHeaders().getFirst("Content-Type"),
                        bytes(exchange.getRequestBody()));
                Exchange.send(exchange, 200, "text/plain", new byte[0]);
            } else if (path.startsWith(S3_PATH) && method.equals("GET")) {
                Store.Upload object = store.object(path.substring(S3_PATH.length()));
                if (object == null) {
                    // A missing key gets a plain-text 404 body here. Amazon S3 answers a missing
                    // key with 404 and an XML error document whose Code is NoSuchKey.
                    Exchange.text(exchange, 404, "NoSuchKey");
                } else {
                    Exchange.send(exchange, 200, object.contentType == null ? "application/octet-stream"
                            : object.contentType, object.data);
                }
            } else if (path.equals(STORAGE_PATH) && method.equals("GET")) {
                storage(exchange);
            } else if (path.equals(VIDEO_PATH) && method.equals("POST")) {
                video(exchange);
            } else {
                Exchange.text(exchange, 404, "Not found: " + method + " " + path);
            }
        } catch (Exception e) {
            Exchange.text(exchange, 400, "fail");
        }
    }

    /** The calling member, from the encrypted "account" header. */
    private Store.Member member(HttpExchange exchange) throws Exception {
        String account = exchange.getRequestHeaders().getFirst("account");
        return account == null ? null : store.memberByAccount(ParamCipher.decrypt(account));
    }

    /**
     * res (encrypted JSON) asks for a slot of a type with its format; the answer gives it back
     * with metadata.res_link, an upload link on this server.
     */
    private void storage(HttpExchange exchange) throws Exception {
        if (member(exchange) == null) {
            Exchange.text(exchange, 401, "fail");
            return;
        }
        JsonObject res = JsonParser.parseString(ParamCipher.decrypt(Exchange.query(exchange).get("res"))).getAsJsonObject();
        JsonObject metadata = res.has("metadata") ? res.getAsJsonObject("metadata") : new JsonObject();
        String format = metadata.has("res_format") ? metadata.get("res_format").getAsString() : "mp4";
        String id = store.newUpload("video." + format, "video/" + format);
        metadata.addProperty("res_link", Rest.origin(exchange) + MediaHandler.UPLOAD_PATH + id);
        res.add("metadata", metadata);
        JsonObject answer = new JsonObject();
        answer.add("res", res);
        Exchange.text(exchange, 200, ParamCipher.encrypt(answer.toString()));
    }

    /**
     * Form fields res (as storage gave it), article, deep_link and feed_permission, each value
     * encrypted. The video must have been PUT to res_link. error_code -1 is success.
     */
    private void video(HttpExchange exchange) throws Exception {
        Store.Member member = member(exchange);
        Map<String, String> form = Exchange.params(Exchange.body(exchange));
        String error = null;
        String uploadId = null;
        if (member == null) {
            error = "no account";
        } else {
            JsonObject res = JsonParser.parseString(ParamCipher.decrypt(form.get("res"))).getAsJsonObject();
            String link = res.getAsJsonObject("metadata").get("res_link").getAsString();
            uploadId = link.substring(link.lastIndexOf('/') + 1);
            Store.Upload upload = store.upload(uploadId);
            if (upload == null || upload.data == null) {
                error = "no video at res_link";
            }
        }
        if (error != null) {
            Exchange.text(exchange, 200, ParamCipher.encrypt("{\"error_code\":1,\"error_msg\":\"" + error + "\"}"));
            return;
        }
        Store.Post post = store.addPost(FeedPost.PostTypeEnum.VIDEO, articleText(decrypted(form, "article")),
                System.currentTimeMillis(), "1".equals(decrypted(form, "feed_permission")), null);
        post.videoPath = MediaHandler.UPLOAD_PATH + uploadId;
        post.deepLink = emptyToNull(decrypted(form, "deep_link"));
        Exchange.text(exchange, 200, ParamCipher.encrypt("{\"error_code\":-1,\"id\":" + post.id + "}"));
    }

    private static String decrypted(Map<String, String> form, String name) throws Exception {
        String value = form.get(name);
        return value == null ? null : ParamCipher.decrypt(value);
    }

    /** A post's text from its parts: text parts as they are, mentions as "@name". */
    static String articleText(String article) {
        if (isEmpty(article)) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        JsonArray parts = JsonParser.parseString(article).getAsJsonArray();
        for (JsonElement element : parts) {
            JsonObject part = element.getAsJsonObject();
            if ("tag".equals(part.get("type").getAsString())) {
                text.append('@').append(part.get("name").getAsString());
            } else {
                text.append(part.get("text").getAsString());
            }
        }
        return text.toString();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String emptyToNull(String value) {
        return isEmpty(value) ? null : value;
    }

    private static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try (InputStream body = in) {
            for (int n; (n = body.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }
}
