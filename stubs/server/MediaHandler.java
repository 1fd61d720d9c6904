/*
 * Part of the stand-in server (see StandInServer): files. /media/ serves generated pictures of
 * posts and members; /upload/ takes the files sent to upload links and serves them back.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * GET /media/<postId>.png: the post's photo. GET /media/member-<memberId>.png: a member's
 * picture. Both are solid-colour PNGs with a colour of their own.
 * PUT /upload/<id>: stores the body of an upload link; GET /upload/<id> then serves it.
 */
final class MediaHandler implements HttpHandler {
    static final String MEDIA_PATH = "/media/";
    static final String UPLOAD_PATH = "/upload/";

    private final Store store;

    MediaHandler(Store store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        try {
            if (path.startsWith(MEDIA_PATH) && method.equals("GET")) {
                media(exchange, path.substring(MEDIA_PATH.length()));
            } else if (path.startsWith(UPLOAD_PATH) && method.equals("PUT")) {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (store.putUpload(path.substring(UPLOAD_PATH.length()), type, bytes(exchange))) {
                    Exchange.send(exchange, 200, "text/plain", new byte[0]);
                } else {
                    Exchange.text(exchange, 404, "No upload link " + path);
                }
            } else if (path.startsWith(UPLOAD_PATH) && method.equals("GET")) {
                Store.Upload upload = store.upload(path.substring(UPLOAD_PATH.length()));
                if (upload == null || upload.data == null) {
                    Exchange.text(exchange, 404, "Nothing uploaded at " + path);
                    return;
                }
                if (upload.fileName != null) {
                    exchange.getResponseHeaders().set("Content-Disposition",
                            "inline; filename=\"" + upload.fileName.replace("\"", "") + "\"");
                }
                Exchange.send(exchange, 200, upload.contentType == null ? "application/octet-stream"
                        : upload.contentType, upload.data);
            } else {
                Exchange.text(exchange, 404, "Not found: " + method + " " + path);
            }
        } catch (NumberFormatException e) {
            Exchange.text(exchange, 400, "Bad request: " + path);
        }
    }

    private void media(HttpExchange exchange, String name) throws IOException {
        if (!name.endsWith(".png")) {
            Exchange.text(exchange, 404, "Not found: " + name);
            return;
        }
        String stem = name.substring(0, name.length() - ".png".length());
        byte[] png;
        if (stem.startsWith("member-")) {
            long memberId = Long.parseLong(stem.substring("member-".length()));
            if (store.member(memberId) == null) {
                Exchange.text(exchange, 404, "No member " + memberId);
                return;
            }
            png = solidPng(96, 96, colour(memberId * 2 + 1));
        } else {
            long postId = Long.parseLong(stem);
            if (store.post(postId) == null) {
                Exchange.text(exchange, 404, "No post " + postId);
                return;
            }
            png = solidPng(320, 240, colour(postId * 2));
        }
        Exchange.send(exchange, 200, "image/png", png);
    }

    private static byte[] bytes(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try (InputStream in = exchange.getRequestBody()) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    /**
     * A pastel colour as 0xRRGGBB. Hues are spread by the golden ratio, so neighbouring numbers
     * get clearly different colours.
     */
    private static int colour(long n) {
        double hue = (n * 0.618033988749895) % 1.0 * 6;
        int sector = (int) hue;
        double f = hue - sector;
        double v = 0.85;
        double s = 0.45;
        double p = v * (1 - s);
        double q = v * (1 - s * f);
        double t = v * (1 - s * (1 - f));
        double[][] rgb = {{v, t, p}, {q, v, p}, {p, v, t}, {p, q, v}, {t, p, v}, {v, p, q}};
        double[] c = rgb[sector % 6];
        return ((int) (c[0] * 255) << 16) | ((int) (c[1] * 255) << 8) | (int) (c[2] * 255);
    }

    /** An RGB PNG of one colour: signature, IHDR, one zlib IDAT of filter-0 rows, IEND. */
    static byte[] solidPng(int width, int height, int rgb) {
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, i = 0; y < height; y++) {
            raw[i++] = 0;
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();

        ByteBuffer header = ByteBuffer.allocate(13);
        header.putInt(width).putInt(height).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        chunk(out, "IHDR", header.array());
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
