package com.bravovio.wm.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Delivery-type button of the menu screen's RadioGroup (FoodListActivity sets its check state,
 * icon and text colour itself).
 */
public class MDMRadioButton extends RadioButton {

    public MDMRadioButton(Context context) {
        super(context);
    }

    public MDMRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
