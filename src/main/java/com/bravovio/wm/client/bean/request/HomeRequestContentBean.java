package com.bravovio.wm.client.bean.request;

/**
 * Unset numeric fields are sent as 0, and for foodType 0 means all categories.
 */
public class HomeRequestContentBean{
    // 用户经度
    public double longitude;

    //用户纬度
    public double latitude;

    //页码
    public int pageNow;

    // 每页显示行数
    public int pageSize;

    // 美食分类编号：0-所有分类
    public int foodType;

    // 配送方式
    public int deliveryType;

    // 排序方式：1-综合排序 2-距离最近 3-评分最高
    public int priorityType;

    // 商家或者美食名称
    public String name;

    // 是否需要被查询到暂未开通服务的商铺（接口4、5、6）
    public boolean needContainsTestStore;
}
