/*
 * Stand-in for CameraKit's CameraListener (com.flurgle.camerakit), under the names the app
 * calls: a() when the camera opens, b() when it closes.
 */
package com.flurgle.camerakit;

import java.io.File;

public abstract class CameraListener {
    public void a() {
    }

    public void b() {
    }

    public void onPictureTaken(byte[] jpeg) {
    }

    public void onVideoTaken(File video) {
    }
}
