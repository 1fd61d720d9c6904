/*
 * Stand-in for the ad SDK's InternalRequestInfo, which is not served.
 */
package com.intowow.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad request for a placement: its audience tags, how many ads to preload, and the cue point
 * (ms into the content) it is for.
 */
public final class InternalRequestInfo implements Parcelable {
    public final String placement;
    public final List<String> audienceTags;
    public final String adBreaks;
    private int preloadCount;
    private long cuePointTime;

    public InternalRequestInfo(String placement, List<String> audienceTags, String adBreaks) {
        this.placement = placement;
        this.audienceTags = audienceTags;
        this.adBreaks = adBreaks;
    }

    public void setPreloadCount(int preloadCount) {
        this.preloadCount = preloadCount;
    }

    public long getCuePointTime() {
        return cuePointTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(placement);
        dest.writeStringList(audienceTags);
        dest.writeString(adBreaks);
        dest.writeInt(preloadCount);
        dest.writeLong(cuePointTime);
    }

    public static final Creator<InternalRequestInfo> CREATOR = new Creator<InternalRequestInfo>() {
        @Override
        public InternalRequestInfo createFromParcel(Parcel source) {
            String placement = source.readString();
            List<String> audienceTags = new ArrayList<>();
            source.readStringList(audienceTags);
            InternalRequestInfo info = new InternalRequestInfo(placement, audienceTags, source.readString());
            info.preloadCount = source.readInt();
            info.cuePointTime = source.readLong();
            return info;
        }

        @Override
        public InternalRequestInfo[] newArray(int size) {
            return new InternalRequestInfo[size];
        }
    };
}
