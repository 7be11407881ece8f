// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: third-party sign-in is not rebuilt, so a platform never has
// a valid authorisation or client, and showUser reports to the listener that the platform is not available.
package cn.sharesdk.framework;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;

    private final PlatformDb mDb = new PlatformDb();
    private PlatformActionListener mListener;
    private boolean mWebAuth;

    public abstract String getName();

    public boolean isAuthValid() {
        return mDb.getToken() != null;
    }

    public boolean isClientValid() {
        return false;
    }

    public void removeAccount(boolean removeCookie) {
        mDb.clear();
    }

    /** true: authorise on the web; false: through the platform's app */
    public void SSOSetting(boolean disable) {
        mWebAuth = disable;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public void showUser(String account) {
        if (mListener != null) {
            mListener.onError(this, ACTION_USER_INFOR,
                    new UnsupportedOperationException(getName() + " sign-in is not available in this build"));
        }
    }

    public PlatformDb getDb() {
        return mDb;
    }
}
