/*
 * Has the same shape as GroupA: a type, a title and a list of Cells entries.
 */
package com.bravovio.wm.client.bean.detail;

import java.io.Serializable;
import java.util.List;

/**
 * 中区域
 */
public class GroupB implements Serializable {

    private static final long serialVersionUID = 8197424723608499792L;
    public int type;
    public String title;
    public List<Cells> cells;

}
