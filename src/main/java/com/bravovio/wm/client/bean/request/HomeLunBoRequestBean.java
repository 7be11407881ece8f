package com.bravovio.wm.client.bean.request;

public class HomeLunBoRequestBean{

    // 位置类型（1 = 城市全局 2 = APP端局部）
    public int poiType = 1;
    // 经度　poiType为1时，传0
    public double longitude;
    // 纬度  poiType为1时，传0
    public double latitude;
}
