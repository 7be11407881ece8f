/*
 * Wraps a module id, a function id and a body in a BaseRequestBean and turns it into JSON text
 * with Gson, ready to pass to HttpUtil.post.
 */
package com.bravovio.wm.client.net.util;

import com.bravovio.wm.client.bean.request.BaseRequestBean;
import com.google.gson.Gson;

/**
 * 协助通用Json的转化
 */
public class JsonUitls {

    public static String Parameters(int moudleId, int functionId, Object body) {
        BaseRequestBean baseRequestBean = new BaseRequestBean(moudleId, functionId, body);
        Gson gson = new Gson();
        String result = gson.toJson(baseRequestBean);
        return result;
    }

}
