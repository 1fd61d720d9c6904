/*
 * Stand-in for the AWS Mobile SDK's S3 client (aws-android-sdk-s3), which is not served here.
 * S3 itself stands in as path-style URLs under the app's server setting: an object is
 * <server_url>/s3/<bucket>/<key>, and putObject PUTs the file there. The region only names AWS's
 * hosts, so it changes nothing.
 */
package com.amazonaws.services.s3;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

import mobi.quarador.music.standard.ApiUrls;

public class AmazonS3Client {
    public AmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
    }

    public void setRegion(Region region) {
    }

    public String getResourceUrl(String bucketName, String key) {
        return ApiUrls.getBaseUrl() + "/s3/" + bucketName + "/" + key;
    }

    /** Stores the file as the bucket's object key; throws when S3 does not take it. */
    public void putObject(String bucketName, String key, File file) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(getResourceUrl(bucketName, key)).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("PUT");
            connection.setFixedLengthStreamingMode(file.length());
            String name = file.getName().toLowerCase();
            connection.setRequestProperty("Content-Type", name.endsWith(".jpg") || name.endsWith(".jpeg")
                    ? "image/jpeg" : name.endsWith(".png") ? "image/png" : "application/octet-stream");
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            int status = connection.getResponseCode();
            connection.disconnect();
            // Only 200 counts as stored. Failure is an IllegalStateException or
            // UncheckedIOException rather than the SDK's AmazonServiceException or
            // AmazonClientException, and no PutObjectResult is returned.
            if (status != 200) {
                throw new IllegalStateException("S3 answered " + status + " for " + key);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
