/*
 * Stand-in for the com.tracking analytics SDK's session, which is not served: the user
 * attributes that tracked events are sent with. Kept in memory only.
 */
package com.tracking;

public class TrackingSession {
    private static final TrackingSession instance = new TrackingSession();

    public String accountId;
    public String nickName;
    public String userId;
    public String loginType;
    public String gender;
    public boolean premiumUser;
    public boolean subscribed;

    public static TrackingSession getInstance() {
        return instance;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
