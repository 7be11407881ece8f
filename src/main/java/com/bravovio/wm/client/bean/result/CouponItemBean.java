/*
 * Describes one coupon: its id, name and type, usage limits and money values, display time
 * strings, city, brand, store and use-target lists, allowed date and time windows, icon paths,
 * status and push settings. Most fields are private and reached through getter and setter pairs,
 * while offsetType, products and canUseWithPre are public fields without accessors. The optional
 * date and time windows are kept in a nested CouponDateTimeBean, and the products a coupon names
 * are listed as CouponName entries.
 */
package com.bravovio.wm.client.bean.result;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and changing the
 * fields changes that value.
 */
public class CouponItemBean implements Serializable{

	private int cid;
	private String name;
	private byte type;
	private int maxNum;
	private float offsetMoney;
	private float minMoney;
	//开始时间（用来显示）
	private String startTime;
	//结束时间（用来显示）
	private String endTimeSub;
	private int cityId;
	private List<Integer> brandIds;
	private List<Integer> storeIds;
	private List<CouponStoreBean> useIds;
	private CouponDateTimeBean useDateTime;
	private String explain;
	private String activityIcon;
	private String qrIcon;
	private String logoIcon;
	private byte status;
	private boolean isAddPush;
	private String pushTime;
	private List<Integer> canUseWeek;
	private List<String> canUseTime;
	private boolean isOutOfTime;
	private byte currencyType;
	/**
	 * offsetType, products and canUseWithPre are public and have no getters or setters, so code
	 * reads and writes them directly while the other fields go through accessors.
	 */
	public byte offsetType;
	public List<CouponName> products;
	public boolean canUseWithPre;
	
	public int getCid() {
		return cid;
	}
	public void setCid(int cid) {
		this.cid = cid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public byte getType() {
		return type;
	}
	public void setType(byte type) {
		this.type = type;
	}
	public int getMaxNum() {
		return maxNum;
	}
	public void setMaxNum(int maxNum) {
		this.maxNum = maxNum;
	}
	public float getOffsetMoney() {
		return offsetMoney;
	}
	public void setOffsetMoney(float offsetMoney) {
		this.offsetMoney = offsetMoney;
	}
	public float getMinMoney() {
		return minMoney;
	}
	public void setMinMoney(float minMoney) {
		this.minMoney = minMoney;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	/**
	 * Reads the endTimeSub field, so accessor-based code sees this value as an endTime property
	 * even though the field has another name.
	 */
	public String getEndTime() {
		return endTimeSub;
	}
	/**
	 * Writes endTimeSub; the parameter has the same name as the field, so this. is needed to reach
	 * the field.
	 */
	public void setEndTime(String endTimeSub) {
		this.endTimeSub = endTimeSub;
	}
	public int getCityId() {
		return cityId;
	}
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
	public List<Integer> getBrandIds() {
		return brandIds;
	}
	public void setBrandIds(List<Integer> brandIds) {
		this.brandIds = brandIds;
	}
	public List<Integer> getStoreIds() {
		return storeIds;
	}
	public void setStoreIds(List<Integer> storeIds) {
		this.storeIds = storeIds;
	}
	public List<CouponStoreBean> getUseIds() {
		return useIds;
	}
	public void setUseIds(List<CouponStoreBean> useIds) {
		this.useIds = useIds;
	}
	public CouponDateTimeBean getUseDateTime() {
		return useDateTime;
	}
	public void setUseDateTime(CouponDateTimeBean useDateTime) {
		this.useDateTime = useDateTime;
	}
	public String getExplain() {
		return explain;
	}
	public void setExplain(String explain) {
		this.explain = explain;
	}
	public String getActivityIcon() {
		return activityIcon;
	}
	public void setActivityIcon(String activityIcon) {
		this.activityIcon = activityIcon;
	}
	public String getQrIcon() {
		return qrIcon;
	}
	public void setQrIcon(String qrIcon) {
		this.qrIcon = qrIcon;
	}
	public String getLogoIcon() {
		return logoIcon;
	}
	public void setLogoIcon(String logoIcon) {
		this.logoIcon = logoIcon;
	}
	public byte getStatus() {
		return status;
	}
	public void setStatus(byte status) {
		this.status = status;
	}
	public boolean isAddPush() {
		return isAddPush;
	}
	/**
	 * The parameter shadows the field, so only the this.-qualified assignment updates the bean;
	 * setOutOfTime below follows the same pattern.
	 */
	public void setAddPush(boolean isAddPush) {
		this.isAddPush = isAddPush;
	}
	public String getPushTime() {
		return pushTime;
	}
	public void setPushTime(String pushTime) {
		this.pushTime = pushTime;
	}
	public List<Integer> getCanUseWeek() {
		return canUseWeek;
	}
	public void setCanUseWeek(List<Integer> canUseWeek) {
		this.canUseWeek = canUseWeek;
	}
	public List<String> getCanUseTime() {
		return canUseTime;
	}
	public void setCanUseTime(List<String> canUseTime) {
		this.canUseTime = canUseTime;
	}
	public boolean isOutOfTime() {
		return isOutOfTime;
	}
	public void setOutOfTime(boolean isOutOfTime) {
		this.isOutOfTime = isOutOfTime;
	}
	public byte getCurrencyType() {
		return currencyType;
	}
	public void setCurrencyType(byte currencyType) {
		this.currencyType = currencyType;
	}

	/**
	 * Inner (non-static) class, so each instance holds a reference to an enclosing CouponItemBean
	 * and cannot be created without one.
	 */
	public class CouponName implements Serializable{
		public String productName;
		public String aliasName;
		public float price;
	}
}
