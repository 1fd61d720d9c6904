/*
 * Resolves a SoundCloud link to a playable stream URL off the main thread for MusicService,
 * storing the resolver on the service and, once a probe succeeds, the URL as the player's
 * sourceUrl. onPostExecute then prepares the song, resets the play button after an exception, or
 * reports that no working client id was found.
 */
package mobi.quarador.music.standard.service;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.stream.SoundCloudIdStore;
import mobi.quarador.music.standard.stream.SoundCloudLinkResolver;
import mobi.quarador.music.standard.util.PlaybackController;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;

final class StreamUrlTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Cleared in onPreExecute and set only when the background step throws, which is how
     * onPostExecute tells an error from a plain failure.
     */
    private Exception lastError;

    final MusicService service;

    StreamUrlTask(final MusicService service) {

        this.service = service;
    }

    @Override
    protected final Boolean doInBackground(final String... params) {

        return fetchStreamUrl(params);
    }

    private Boolean fetchStreamUrl(final String... params) {

        try {
            final String url = params[0];
            service.soundCloudResolver = new SoundCloudLinkResolver(url);
            final SoundCloudLinkResolver resolver = service.soundCloudResolver;

            String finalStreamUrl = resolver.streamUrl;
            if (TextUtils.isEmpty(finalStreamUrl)) {
                return Boolean.FALSE;
            }

            // i counts substitutions: the original URL and up to three rotated ids are probed, and
            // the fourth rotation returns FALSE without a probe.
            int i = 0;
            while (!MusicService.isUrlReachable(finalStreamUrl)) {

                // Rotate to the next SoundCloud client id
                final SoundCloudIdStore idStore = SoundCloudIdStore.instance;
                String clientId;
                if (idStore.clientIds.size() == 0) {
                    clientId = "0";
                } else {
                    // The index advances, wraps and is persisted through saveToPrefs before the id
                    // is read; with three ids, index 2 becomes 0. The store is shared, so the
                    // rotation carries over to later tasks.
                    if (++idStore.index >= idStore.clientIds.size()) {
                        idStore.index = 0;
                    }
                    idStore.saveToPrefs();
                    idStore.clientId = idStore.clientIds.get(idStore.index);
                    clientId = idStore.clientId;
                }

                i++;
                // Replaces the value of each client_id parameter up to the next "&"; a URL without
                // one is probed again unchanged.
                finalStreamUrl = finalStreamUrl.replaceAll("client_id=[^&]+",
                        "client_id=" + clientId);
                if (i > 3) {
                    Log.e("MusicService", "ERROR - try too many SoundCloud client id");
                    return Boolean.FALSE;
                }
            }


            service.exoPlayer.sourceUrl = finalStreamUrl;

            return Boolean.TRUE;

        } catch (Exception e) {

            this.lastError = e;

            return Boolean.FALSE;
        }
    }

    @Override
    protected final void onPostExecute(final Boolean success) {

        if ((this.lastError == null) && (success)) {
            service.prepareCurrentSong();
        } else if (this.lastError != null) {

            Log.e("MusicService", "onPostExecute - exception: " + this.lastError);

            SysApplication.getInstance().playStateCallback.setPlaying(false);
            PlaybackController.updatePlayButton("play");
        } else {
            ToastUtil.makeText(service.getApplicationContext(), R.string.err_playlist_no_sound_cloud_id, Toast.LENGTH_SHORT).show();

            MusicService.setStreamError(true);
        }
    }

    @Override
    protected final void onPreExecute() {

        this.lastError = null;
    }
}
