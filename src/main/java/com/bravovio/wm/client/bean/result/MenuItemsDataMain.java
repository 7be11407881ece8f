/*
 * Supplies the entries of three main-screen filter menus (taste, business type and sort order) as
 * lists of maps with the keys img, txt, menuType and menuItemType. Each getter fills its shared
 * static list from a pair of parallel drawable and string arrays on first use. Later calls return
 * that same list, so any change a caller makes to it is seen by every other caller. menuType
 * separates the menus as 100, 200 and 300, and menuItemType is the value for the chosen entry.
 */
package com.bravovio.wm.client.bean.result;

import com.bravovio.wm.client.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuItemsDataMain {
    /**
     * One label and one icon per menu, in the order taste, business, grade. Each icon equals
     * element 0 of the matching detail image array.
     */
    public static int[] defaultMenuTxt = { R.string.alltaste, R.string.alloperationtype, R.string.sortbygrade };
    public static int[] defaultMenuImg = { R.drawable.main_alltaste, R.drawable.main_operationtype,
            R.drawable.main_grade };

    /**
     * The image and text arrays are paired by index, and the loops walk the image array's length.
     * A shorter text array therefore throws ArrayIndexOutOfBoundsException.
     */
    private static int[] imgArrayTaste = { R.drawable.main_alltaste, R.drawable.chinese_western_food,
            R.drawable.hanberge_pizza, R.drawable.japan_korea_food, R.drawable.drink, R.drawable.sweet };

    private static int[] tvArrayTaste = { R.string.alltaste_classification_dialog,
            R.string.chinese_western_classification_dialog, R.string.hamberger_pizza_classification_dialog,
            R.string.japan_keroa_classification_dialog, R.string.drink_classification_dialog,
            R.string.sweet_classification_dialog };

    private static int[] imgArrayBusiness = { R.drawable.main_operationtype, R.drawable.waimai,
            R.drawable.getbyself, R.drawable.book };
    private static int[] tvArrayBusiness = { R.string.all_classification_dialog,
            R.string.waimai_classification_dialog, R.string.getbyself_classification_dialog,
            R.string.book_classification_dialog };

    private static int[] imgArrayGrade = { R.drawable.main_grade, R.drawable.neibor,
            R.drawable.diliver_min_request, R.drawable.grade, R.drawable.salecount };
    private static int[] tvArrayGrade = { R.string.sortbysynthesizegrade_classification_dialog,
            R.string.sortbyneibor_classification_dialog, R.string.sortbyminrequest_classification_dialog,
            R.string.sortbygrade_classification_dialog, R.string.sortbysalecount_classification_dialog };

    public static ArrayList<HashMap<String, Integer>> menuItemsTasteArray = new ArrayList<HashMap<String, Integer>>();
    public static ArrayList<HashMap<String, Integer>> menuItemsBusinessArray = new ArrayList<HashMap<String, Integer>>();
    public static ArrayList<HashMap<String, Integer>> menuItemsGradeArray = new ArrayList<HashMap<String, Integer>>();

    /**
     *
     * 返回 默认8和菜单里面的数据
     *
     * @Title: getTasteData
     * @return: ArrayList<HashMap<String,Integer>>
     */
    public static ArrayList<HashMap<String, Integer>> getTasteData() {
        // Builds the list only when it is empty, so repeated calls add no duplicates; clearing the
        // list makes the next call rebuild it.
        if (menuItemsTasteArray == null || menuItemsTasteArray.size() <= 0) {
            for (int i = 0; i < imgArrayTaste.length; i++) {
                HashMap<String, Integer> map = new HashMap<String, Integer>();
                map.put("img", imgArrayTaste[i]);
                map.put("txt", tvArrayTaste[i]);
                map.put("menuType", 100);
                map.put("menuItemType", i);
                menuItemsTasteArray.add(map);
            }
        }
        return menuItemsTasteArray;
    }

    public static ArrayList<HashMap<String, Integer>> getBusinessData() {
        if (menuItemsBusinessArray == null || menuItemsBusinessArray.size() <= 0) {
            for (int i = 0; i < imgArrayBusiness.length; i++) {
                HashMap<String, Integer> map = new HashMap<String, Integer>();
                map.put("img", imgArrayBusiness[i]);
                map.put("txt", tvArrayBusiness[i]);
                map.put("menuType", 200);
                // 预订项的类型值跳过 3，取 4
                if(i==3){
                    i++;
                }
                map.put("menuItemType", i);
                menuItemsBusinessArray.add(map);
            }
        }
        return menuItemsBusinessArray;
    }

    public static ArrayList<HashMap<String, Integer>> getGradeData() {
        if (menuItemsGradeArray == null || menuItemsGradeArray.size() <= 0) {
            for (int i = 0; i < imgArrayGrade.length; i++) {
                HashMap<String, Integer> map = new HashMap<String, Integer>();
                map.put("img", imgArrayGrade[i]);
                map.put("txt", tvArrayGrade[i]);
                map.put("menuType", 300);
                //按照后台要求，修改默认值 5  首先按照综合排序传值;
                if(i==0){
                    map.put("menuItemType", 5);
                }else{
                    map.put("menuItemType", i);
                }

                menuItemsGradeArray.add(map);
            }
        }
        return menuItemsGradeArray;
    }

}
