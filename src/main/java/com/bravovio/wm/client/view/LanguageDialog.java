/*
 * Bottom-anchored wheel picker for the app language. The constructor inflates the layout, places
 * the full-width dialog at the bottom of the screen and fills the wheel with three display names.
 * It also wires the confirm, cancel and wheel callbacks around the shared index field. ShowDialog
 * takes the current display name and preselects it. Confirm maps the selected name to a language
 * key and passes it to the listener given to setOnSelectedListener.
 */
package com.bravovio.wm.client.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bravovio.wm.client.R;

import java.util.ArrayList;
import java.util.List;

public class LanguageDialog {
    public Context mContext;
    public View view;
    private WheelView wheel_fromtype;
    private List<String> languageArry;
    private Dialog dialog;
    public OnSelectedListener languageListener;
    /**
     * Position in languageArry of the current choice. ShowDialog and the wheel callback set it,
     * and confirm reads it.
     */
    private int index;

    public void setOnSelectedListener(OnSelectedListener mListener){
        this.languageListener = mListener;
    }

    public LanguageDialog(Context mContext) {
        this.mContext = mContext;
        view = (LayoutInflater.from(this.mContext)).inflate(R.layout.dialog_language_setting, null);
        wheel_fromtype = (WheelView) view.findViewById(R.id.wheel_min);
        dialog = new Dialog(this.mContext, R.style.dialogStyle);
        dialog.setContentView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialog_animstyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = this.mContext.getResources().getDisplayMetrics();
        lp.x = 0; // 新位置X坐标
        // Setting y to the screen height places the window at the bottom of the screen.
        lp.y = dm.heightPixels; // 新位置Y坐标
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true); // 外部点击取消

        languageArry = new ArrayList<>();
        languageArry.add("简体中文");
        languageArry.add("繁體中文");
        languageArry.add("English");

        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // languageListener must be set before confirm is tapped, because it is called
                // without a null check.
                languageListener.OnClick(getLng(languageArry.get(index)));
                CloseDialog();
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseDialog();
            }
        });

        wheel_fromtype.setItems(languageArry);
        wheel_fromtype.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

            @Override
            public void onSelected(int selectedIndex, String item) {
                Log.d("--","[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
                // Stores one less than the index the wheel reports, and confirm reads languageArry
                // at that stored position.
                index = selectedIndex - 1;
            }
        });
    }

    /**
     * lng must be non-null. Any name other than the two Chinese entries, including English,
     * selects index 2.
     */
    public void ShowDialog(String lng){
        if (lng.equals("简体中文")){
            index = 0;
        }else if (lng.equals("繁體中文")){
            index = 1;
        }else {
            index = 2;
        }
        wheel_fromtype.setSeletion(index);
        dialog.show();
    }

    /**
     * Names that are not recognized fall through to ENGLISH.
     */
    private String getLng(String lng){
        if (lng.equals("简体中文")){
            return "SIMPLIFIED_CHINESE";
        }else if (lng.equals("繁體中文")){
            return "TAIWAN";
        }else {
            return "ENGLISH";
        }
    }

    public boolean IsShow() {
        return dialog.isShowing();
    }

    public void CloseDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    public interface OnSelectedListener {
        void OnClick(String lng);
    }
}
