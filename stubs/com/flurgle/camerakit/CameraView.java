/*
 * Stand-in for CameraKit's CameraView (com.flurgle.camerakit), the camera preview of the Camera
 * tab. A camera is a device and none is simulated: the view keeps the facing and flash the app
 * sets, a picture is a JPEG made from a plain bitmap, and a video is a small file. It keeps the
 * names the app calls: a()/b() start and stop the preview, field a is the facing (0 back,
 * 1 front), field b takes pictures and videos (c() picture, d()/e() start and end a video), and
 * the static a(context)/b(context) read back the flash and facing last set.
 */
package com.flurgle.camerakit;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraView extends FrameLayout {
    private static final String PREFS = "camerakit";

    public int a;
    public final Capture b = new Capture();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraListener listener;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Facing comes from the last setFacing, kept in preferences, not from XML attributes as in
        // CameraKit.
        a = b(context);
    }

    /** The flash last set: 0 off, 1 on, 2 auto. */
    public static int a(Context context) {
        return prefs(context).getInt("flash", 0);
    }

    /** The facing last set: 0 back, 1 front. */
    public static int b(Context context) {
        return prefs(context).getInt("facing", 0);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Starts the preview. */
    public void a() {
        // No camera opens: the listener is told it did on a later main-thread turn.
        mainHandler.post(() -> {
            if (listener != null) {
                listener.a();
            }
        });
    }

    /** Stops the preview. */
    public void b() {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.b();
            }
        });
    }

    public void setCameraListener(CameraListener listener) {
        this.listener = listener;
    }

    public void setFacing(int facing) {
        a = facing;
        prefs(getContext()).edit().putInt("facing", facing).apply();
    }

    public void setFlash(int flash) {
        // Only stored for a(context), so pictures never change with it.
        prefs(getContext()).edit().putInt("flash", flash).apply();
    }

    /** Takes pictures and videos. */
    public final class Capture {
        private long videoStart;

        /** Takes a picture: a JPEG of one plain colour, lighter for the front camera. */
        public void c() {
            // The size is fixed, whatever the view's size or settings.
            Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(a == 1 ? Color.LTGRAY : Color.DKGRAY);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            bitmap.recycle();
            mainHandler.post(() -> listener.onPictureTaken(jpeg.toByteArray()));
        }

        /** Starts a video. */
        public void d() {
            videoStart = System.currentTimeMillis();
        }

        /** Ends the video and hands back its file, an MP4 file-type box. */
        public void e() {
            File dir = getContext().getExternalFilesDir(null);
            File video = new File(dir, "VID_" + videoStart + ".mp4");
            try (FileOutputStream out = new FileOutputStream(video)) {
                out.write(new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0});
            } catch (IOException e) {
                return;
            }
            mainHandler.post(() -> listener.onVideoTaken(video));
        }
    }
}
