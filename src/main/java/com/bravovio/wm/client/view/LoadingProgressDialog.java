/*
 * Creates loading dialogs with a running frame animation. Both factories return a centered dialog
 * styled with R.style.LoadingProgressDialog. An outside touch never closes it, and the back key
 * closes it only when isCanbeCanceled is true. The dialog is returned unshown, so callers call
 * show() and later dismiss().
 */
package com.bravovio.wm.client.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravovio.wm.client.R;

public class LoadingProgressDialog extends Dialog {

    private LoadingProgressDialog(Context context) {
        super(context);
    }

    private LoadingProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public static LoadingProgressDialog createDialog(Context context, boolean isCanbeCanceled) {
        LoadingProgressDialog dialog = new LoadingProgressDialog(context, R.style.LoadingProgressDialog);
        dialog.setContentView(R.layout.layout_loading);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.setCancelable(isCanbeCanceled);
        dialog.setCanceledOnTouchOutside(false);
        ImageView iv_loading = (ImageView) dialog.findViewById(R.id.iv_loading);
        // The iv_loading background in layout_loading must be an AnimationDrawable for this cast.
        // The animation starts here, before the dialog is shown.
        AnimationDrawable animationDrawable = (AnimationDrawable) iv_loading.getBackground();
        animationDrawable.start();
        return dialog;
    }

    public static LoadingProgressDialog createDialog(Context context, boolean isCanbeCanceled, String lodingTxt) {
        LoadingProgressDialog dialog = new LoadingProgressDialog(context, R.style.LoadingProgressDialog);
        dialog.setContentView(R.layout.layout_loading);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.setCancelable(isCanbeCanceled);
        dialog.setCanceledOnTouchOutside(false);
        TextView tv_loading_text = (TextView) dialog.findViewById(R.id.text_loading);
        // The text is applied only when the layout contains text_loading; otherwise the string is
        // not shown.
        if (tv_loading_text != null) {
            tv_loading_text.setText(lodingTxt);
        }
        ImageView iv_loading = (ImageView) dialog.findViewById(R.id.iv_loading);
        AnimationDrawable animationDrawable = (AnimationDrawable) iv_loading.getBackground();
        animationDrawable.start();
        return dialog;
    }

}
