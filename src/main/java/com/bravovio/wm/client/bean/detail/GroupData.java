/*
 * Payload of a group query: a sold-out flag, the main food areas, and an extension area that goes
 * with the hasExtArea flag. toString leaves out isSoldOut.
 */
package com.bravovio.wm.client.bean.detail;

import java.io.Serializable;
import java.util.List;

public class GroupData implements Serializable {

    public boolean isSoldOut;
    public List<MainFoodAreas> mainFoodAreas;
    public boolean hasExtArea;
    public ExtFoodArea extFoodArea;

    @Override
    public String toString() {
        return "GroupData[mainFoodAreas=" + mainFoodAreas + ",hasExtArea="
                + hasExtArea + ",extFoodArea=" + extFoodArea + "]";
    }

}
