/*
 * Serializable preferential entry holding text, an index, a pid, a price and the spending
 * threshold needConsumeMoney.
 */
package com.bravovio.wm.client.bean.detail;

import java.io.Serializable;

public class PreferentialItem implements Serializable {
    public String content;
    public int index;
    public float needConsumeMoney;
    public int pid;
    public float price;
}
