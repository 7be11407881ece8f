/*
 * Area bean with a type, a title and the list of dish cells shown in it.
 */
package com.bravovio.wm.client.bean.detail;

import java.io.Serializable;
import java.util.List;

/**
 * 主区域
 */
public class GroupA implements Serializable {

    private static final long serialVersionUID = -6495480579609535256L;
    public int type;
    public String title;
    public List<Cells> cells;

}
