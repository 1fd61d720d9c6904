/*
 * Turns a SoundCloud play link into a stream URL that carries the current client ID. Links already
 * on the API host are taken as they are. Other links go to the resolve endpoint through a blocking
 * HTTP GET in the constructor. The stream_url is then read from the reply object itself, or from
 * its first track that has one. streamUrl stays null when any step fails, so callers must check
 * it.
 */
package mobi.quarador.music.standard.stream;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import mobi.quarador.music.aggregate.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SoundCloudLinkResolver {

    private String clientId;
    /**
     * Null until resolution succeeds.
     */
    public String streamUrl;

    public SoundCloudLinkResolver(String playLink) {
        // Requires SoundCloudIdStore.instance to be set. The ID is read once here, so later store
        // updates do not reach this resolver.
        SoundCloudIdStore soundCloudIdStore = SoundCloudIdStore.instance;
        clientId = soundCloudIdStore.clientId;
        // Links like this get no client_id added.
        if (playLink.startsWith(Constants.soundCloudApiHost())) {
            streamUrl = playLink;
            return;
        }
        // This blocks on the network, so the constructor must not run on Android's main thread.
        resolveLink(playLink);
    }

    // resolve playLink
    private void resolveLink(String link) {
        // build Resolve Links
        Uri.Builder builder = Uri.parse(Constants.soundCloudApiHost()).buildUpon();
        // Resolve APIのURL設定
        builder.appendPath("resolve.json").appendQueryParameter("url", link).appendQueryParameter("client_id", clientId);
        Uri uri = builder.build();
        // The result is the API host with path resolve.json and the query url=<encoded
        // link>&client_id=<id>; the builder does the encoding.
        String requestUrl = uri.toString();

        HttpURLConnection connection = null;
        try {
            URL url = new URL(requestUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // No output: Android would turn the GET into a POST.
            connection.setDoOutput(false);
            // Connect and read each time out after 5 s. Any failure is only logged. The connection,
            // and with it the reader's stream, is closed either way.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.connect();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            String str = sb.toString();
            JSONObject json = new JSONObject(str);
            // Assigns null when the JSON has no usable stream_url.
            streamUrl = parseStreamUrl(json);
        } catch (MalformedURLException e) {
            Log.e("SoundCloudMusic", "resolveLink - MalformedURLException: " + e.getMessage());
        } catch (ProtocolException e) {
            Log.e("SoundCloudMusic", "resolveLink - ProtocolException: " + e.getMessage());
        } catch (IOException e) {
            Log.e("SoundCloudMusic", "resolveLink - IOException: " + e.getMessage());
        } catch (JSONException e) {
            Log.e("SoundCloudMusic", "resolveLink - JSONException: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String parseStreamUrl(JSONObject jsonObject) {
        String streamUrl = null;
        try {
            // 直接MP3へのリンクを貼った場合
            if (jsonObject.has("stream_url")) {
                streamUrl = jsonObject.getString("stream_url");
            }
            // セットの場合
            if (streamUrl == null) {
                // Reached for sets. getJSONArray throws when tracks is absent; that exception is
                // logged and null is returned.
                JSONArray tracks = jsonObject.getJSONArray("tracks");
                int len = tracks.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject2 = (JSONObject) tracks.get(i);
                    if (jsonObject2.has("stream_url")) {
                        streamUrl = jsonObject2.getString("stream_url");// StreamURL取得
                        // Only the first track that has a stream_url is used; the tracks after it
                        // are ignored.
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("SoundCloudMusic", "parseLinkData - JSONException");
        }

        // clientIdの付加（常に）
        if (streamUrl != null) {
            // append with "&" when the link already has a query
            streamUrl = streamUrl.contains("?") ? streamUrl + "&client_id=" + clientId : streamUrl + "?client_id=" + clientId;
        }
        return streamUrl;
    }

}
