/*
 * Runs a post as three chained API steps: request a storage link, PUT the media file to it off the
 * main thread, then create the post and refresh the trial quota. Each step starts only from the
 * previous step's success callback. The Post button stays disabled for the whole chain. Any failed
 * step enables it again and shows a toast, so a retry starts over with a new storage link.
 */
package mobi.quarador.music.standard;

import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import io.swagger.client.fanfeed.model.FanFeedContentRequest;
import io.swagger.client.fanfeed.model.FanFeedQuota;
import io.swagger.client.fanfeed.model.FanFeedResourceLink;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.api.ResultCallback;
import mobi.quarador.music.standard.util.ArticonSender;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import quarador.android.a810dishapatani.R;

/**
 * Posts a photo or video from the Camera tab to the fan feed (extras BUNDLE_PATH and
 * BUNDLE_IS_PHOTO) with the text the user writes. The file goes to the upload link the fan feed's
 * resource storage gives, then the post is created with its URL in the metadata.
 */
public class FanFeedUploadActivity extends BaseActivity {
    private String path;
    /**
     * A missing extra defaults to true, so the file is then treated as a photo.
     */
    private boolean isPhoto;
    private EditText articleText;
    private Button postButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fanfeed_upload);
        path = getIntent().getStringExtra("BUNDLE_PATH");
        isPhoto = getIntent().getBooleanExtra("BUNDLE_IS_PHOTO", true);
        ImageView preview = (ImageView) findViewById(R.id.upload_preview);
        // Either decoder returns null for a file it can't read, which leaves the preview empty
        // rather than failing.
        preview.setImageBitmap(isPhoto ? BitmapFactory.decodeFile(path)
                : ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND));
        articleText = (EditText) findViewById(R.id.upload_article);
        postButton = (Button) findViewById(R.id.upload_post);
        postButton.setOnClickListener(v -> post());
    }

    private void post() {
        // Disabled before the first request so repeated taps can't start parallel chains; on
        // success the activity finishes instead of enabling it again.
        postButton.setEnabled(false);
        // The same value, 3 for a photo and 1 for a video, goes here and into the post type in
        // createPost, each time with the matching file extension.
        ApiCenter.getInstance().fanFeed().getResourceStorage(isPhoto ? 3 : 1, isPhoto ? "jpg" : "mp4",
                new PostStep() {
                    @Override
                    public void onSuccess(Object result) {
                        upload((FanFeedResourceLink) result);
                    }
                });
    }

    /** PUTs the file to the upload link off the main thread, then creates the post. */
    private void upload(FanFeedResourceLink link) {
        new Thread(() -> {
            Request request = new Request.Builder().url(link.getResLink())
                    .put(RequestBody.create(MediaType.parse(isPhoto ? "image/jpeg" : "video/mp4"), new File(path)))
                    .build();
            boolean uploaded;
            // try-with-resources closes the response; a status outside 200 to 299 counts as a
            // failure, just like an IOException.
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                uploaded = response.isSuccessful();
            } catch (IOException e) {
                uploaded = false;
            }
            // Copied to an effectively final local because uploaded is reassigned, and the lambda
            // below can only capture effectively final locals.
            boolean done = uploaded;
            // createPost reads the EditText and onFailed touches views, so both must run on the
            // main thread.
            runOnUiThread(() -> {
                if (done) {
                    createPost(link.getRes());
                } else {
                    onFailed();
                }
            });
        }).start();
    }

    private void createPost(String url) {
        String metadata;
        try {
            // JSONObject.put throws only for a null key or a non-finite number, and neither can
            // occur here, so the checked exception is wrapped.
            metadata = new JSONObject().put("url", url).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        FanFeedContentRequest request = new FanFeedContentRequest().article(articleText.getText().toString())
                .type(isPhoto ? 3 : 1).metadata(metadata);
        ApiCenter.getInstance().fanFeed().createPost(request, new PostStep() {
            @Override
            public void onSuccess(Object result) {
                ApiCenter.getInstance().fanFeed().getTrialQuota(new PostStep() {
                    @Override
                    public void onSuccess(Object result) {
                        ArticonSender.getInstance().setPostsRemaining(((FanFeedQuota) result).getRemaining());
                    }
                });
                // finish runs right after the quota request is sent, without waiting for its
                // answer.
                finish();
            }
        });
    }

    private void onFailed() {
        postButton.setEnabled(true);
        ToastUtil.makeText(this, R.string.fanfeed_upload_failed, Toast.LENGTH_SHORT).show();
    }

    /** One step of the post; a failed step lets the user try again. */
    private abstract class PostStep implements ResultCallback {
        @Override
        public void onFailure(Object result) {
            onFailed();
        }
    }
}
