/*
 * One main food area: its id, its title, its A group, and a map from integer keys to associated B,
 * C and D groups.
 */
package com.bravovio.wm.client.bean.detail;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.HashMap;

public class MainFoodAreas implements Serializable {
    public int areaId;
    public String title;
    public GroupA groupA;
    @SuppressLint("UseSparseArrays")
    public HashMap<Integer, AssociatedGroups> associatedGroups = new HashMap<Integer, AssociatedGroups>();

    /**
     * The map starts as an empty HashMap, so this returns false only if the field is later set to
     * null.
     */
    public boolean hasMap() {
        return associatedGroups != null;
    }

    @Override
    public String toString() {
        return "MainFoodAreas[areaId=" + areaId + ",title=" + title
                + ",groupA=" + groupA + ",associatedGroups="
                + associatedGroups + ",]";
    }

}
