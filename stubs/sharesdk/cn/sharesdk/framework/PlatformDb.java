// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the signed-in account of a platform; with sign-in not
// available it stays empty (null).
package cn.sharesdk.framework;

public class PlatformDb {
    private String mUserId, mToken, mUserName;

    void clear() {
        mUserId = mToken = mUserName = null;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserName() {
        return mUserName;
    }
}
