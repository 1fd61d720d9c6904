/*
 * Keeps one lazily created S3Uploader whose public fields a screen fills before it starts an
 * S3UploadTask. The task reads s3Client for the upload and uploadCallback for the outcome. Every
 * screen shares these fields, so setting a new callback redirects the report of any upload still
 * running.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;

import com.amazonaws.services.s3.AmazonS3Client;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.standard.application.SysApplication;

/**
 * The S3 client that photo uploads go through, shared by the screens that upload; the screen
 * sets the client, its context and the callback of its next upload.
 */
public final class S3Uploader {
    private static S3Uploader instance;

    public Context context;
    public AmazonS3Client s3Client;
    public UploadCallback uploadCallback;

    private S3Uploader() {
    }

    /**
     * Synchronized so that two threads calling at once cannot create two instances.
     */
    public static synchronized S3Uploader getInstance() {
        if (instance == null) {
            instance = new S3Uploader();
        }
        return instance;
    }

    /** The Cognito identity pool the uploads sign in with, from the setting s3_identity_pool_id. */
    public static String getIdentityPoolId() {
        // The value is read through the application instance, so SysApplication must already exist
        // when this is called.
        return SysApplication.getInstance().getString(R.string.s3_identity_pool_id);
    }
}
