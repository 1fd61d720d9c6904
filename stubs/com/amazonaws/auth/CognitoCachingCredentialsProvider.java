/*
 * Stand-in for the AWS Mobile SDK's Cognito credentials provider (aws-android-sdk-core), which
 * signs in to AWS and is not served here. The stand-in S3 client sends no credentials, so this
 * holds none.
 */
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider {
    /**
     * Keeps none of its arguments, whereas the SDK's provider uses them to obtain AWS credentials.
     */
    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
    }
}
