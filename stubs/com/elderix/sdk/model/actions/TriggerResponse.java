/*
 * Stand-in for the ad SDK's TriggerResponse, which is not served.
 */
package com.elderix.sdk.model.actions;

import android.os.Parcel;
import android.os.Parcelable;

import com.elderix.sdk.triggerresponse.TriggerResponseHandler;

/**
 * What an ad does when triggered: open its URL.
 */
public final class TriggerResponse implements Parcelable {
    private final String url;

    public TriggerResponse(String url) {
        this.url = url;
    }

    /** The URL to open. */
    public String a() {
        return url;
    }

    /** Runs the response with the handler. */
    public void a(TriggerResponseHandler handler) {
        handler.a(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    public static final Creator<TriggerResponse> CREATOR = new Creator<TriggerResponse>() {
        @Override
        public TriggerResponse createFromParcel(Parcel source) {
            return new TriggerResponse(source.readString());
        }

        @Override
        public TriggerResponse[] newArray(int size) {
            return new TriggerResponse[size];
        }
    };
}
