package com.bravovio.wm.client.bean.request;

/**
 * 二级菜单（大菜单按一级分类分批加载，5/3）
 */
public class SecondMenuDataRequestBean {
    private int mainTypeId; // 一级菜单 uid
    private int menuId;
    private String reserveDate; // 预约/自取时间，可为空
    private int storeId;
    private boolean isOptionalRequirement;

    public void setMainTypeId(int mainTypeId) {
        this.mainTypeId = mainTypeId;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public void setReserveDate(String reserveDate) {
        this.reserveDate = reserveDate;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public void setOptionalRequirement(boolean optionalRequirement) {
        this.isOptionalRequirement = optionalRequirement;
    }
}
