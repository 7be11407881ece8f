package com.bravovio.wm.client.bean.detail;

import java.io.Serializable;
import java.util.List;

/**
 * 预约/自取可选的一天：date "yyyy-MM-dd"，times 为当天营业时段 "HH:mm~HH:mm"（按时间先后）。
 * hoursList 是 TimeWindow 算出的一刻钟时间点缓存，不上传也不序列化。
 */
public class PointTime implements Serializable {
    private String date;
    private String[] times;
    private transient List<String> hoursList;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String[] getTimes() {
        return times;
    }

    public List<String> getHoursList() {
        return hoursList;
    }

    public void setHoursList(List<String> hoursList) {
        this.hoursList = hoursList;
    }
}
