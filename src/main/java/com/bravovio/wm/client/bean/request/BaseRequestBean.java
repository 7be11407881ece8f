/*
 * Builds a request envelope: device, version, language, city and session values are copied from
 * the shared GlobalValues.instans when the object is created, and the payload passed in is turned
 * into JSON text held in content, alongside the service and action numbers.
 */
package com.bravovio.wm.client.bean.request;

import com.bravovio.wm.client.GlobalValues;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONObject;

public class BaseRequestBean {
    public String platformKey;
    public String clientVersion;
    public String apiVersion;
    public int langType = 0;
    public String cityName;
    /**
     * These three initializers read GlobalValues.instans before the constructor body runs, so
     * later changes to those globals do not reach a bean that already exists.
     */
    public int clientType = GlobalValues.instans.clientType;
    public int appType = GlobalValues.instans.appType;
    public String secretKey = GlobalValues.instans.secretKey;
    public String imei;
    public String machineId;
    /**
     * 服务号
     */
    public int serviceId;
    /**
     * Action号
     */
    public int actionId;
    /**
     * 具体请求内容
     */
    public Object content;
    public String phoneDesc;

    public BaseRequestBean(int serviceId, int actionId, Object requestBean) {
        platformKey = "YOUR_PLATFORM_KEY";
        clientVersion = GlobalValues.instans.APP_VERSION;
        apiVersion = GlobalValues.instans.apiVersion;
        langType = GlobalValues.instans.langType;
        cityName = GlobalValues.instans.cityName;
        imei = GlobalValues.instans.imei;
        machineId = GlobalValues.instans.machineId;
        phoneDesc = GlobalValues.instans.phoneDesc;
        this.serviceId = serviceId;
        this.actionId = actionId;
        // content always ends up a String: a Gson JsonObject or org.json JSONObject goes through
        // toString, any other object is serialized by Gson, and null gives the empty string.
        if (requestBean != null) {
            if (requestBean instanceof JsonObject || requestBean instanceof JSONObject)
                this.content = requestBean.toString();
            else
                this.content = new Gson().toJson(requestBean);
        } else this.content = "";
    }
}
