/*
 * Response of a boost, filled by Gson through reflection and exposed only through getters. A key
 * missing from the JSON leaves its field null, so each getter can return null.
 */
package io.swagger.client.fanfeed.model;

import com.google.gson.annotations.SerializedName;

/**
 * Result of a boost. resp is 1 on success. The key "decutStar" is spelled as the server sends it.
 */
public class FanFeedBoostResult {
    /**
     * Test success with Integer.valueOf(1).equals(resp) or with a null check before unboxing,
     * because the field may be null.
     */
    @SerializedName("resp")
    private Integer resp = null;

    /** Stars taken from the wallet. */
    @SerializedName("decutStar")
    private Integer decutStar = null;

    /** Wallet balance after the request. */
    @SerializedName("remainingStar")
    private Integer remainingStar = null;

    /** Stars missing when the balance was too low. */
    @SerializedName("lackStar")
    private Integer lackStar = null;

    /** Superstars added by this request. */
    @SerializedName("superStarCount")
    private Integer superStarCount = null;

    public Integer getResp() {
        return resp;
    }

    public Integer getDecutStar() {
        return decutStar;
    }

    public Integer getRemainingStar() {
        return remainingStar;
    }

    public Integer getLackStar() {
        return lackStar;
    }

    public Integer getSuperStarCount() {
        return superStarCount;
    }
}
