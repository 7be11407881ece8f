// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK: knows the two platforms the code names.
package cn.sharesdk.framework;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        if (Facebook.NAME.equals(name)) return new Facebook();
        if (Wechat.NAME.equals(name)) return new Wechat();
        return null;
    }
}
