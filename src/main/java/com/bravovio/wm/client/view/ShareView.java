/*
 * Shows a share panel from the pop_share layout as soon as it is constructed, pinned to the bottom
 * of the activity window, full width and as tall as its content. Callers attach handlers for the
 * three share icons through the setters. The panel closes through dissmiss or when its root view
 * is tapped. The context must be an Activity, since its decor view anchors the popup.
 */
package com.bravovio.wm.client.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravovio.wm.client.R;

public class ShareView {
    private View mView;
    private PopupWindow mPopupWindow;
    private Context mContext;
    private ImageView iv_facebook;
    private ImageView iv_wechat;
    private ImageView iv_momnet;
    private TextView tv_facebook, tv_wechat, tv_moment;

    public ShareView(Context mContext) {
        this.mContext = mContext;
        mView = LayoutInflater.from(mContext).inflate(R.layout.pop_share, null);
        mView.setFocusableInTouchMode(true);
        iv_wechat = (ImageView) mView.findViewById(R.id.iv_wechat);
        iv_momnet = (ImageView) mView.findViewById(R.id.iv_wechat_monent);
        iv_facebook = (ImageView) mView.findViewById(R.id.iv_facebook);
        // WRAP_CONTENT height means only the panel's own area is covered, unlike the full-screen
        // coupon popup.
        mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        // Taps on the panel background close it; icon taps go to the listeners set through the
        // setters.
        mView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
        mPopupWindow.update();
        mPopupWindow.setOutsideTouchable(false);
        // Gravity.BOTTOM with zero offsets places the panel flush with the bottom of the window;
        // the cast fails if the context is not an Activity.
        mPopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
    }

    public void setFaceShareOnclickListener(View.OnClickListener listener) {
        iv_facebook.setOnClickListener(listener);
    }

    public void setWechatShareOnclickListener(View.OnClickListener listener) {
        iv_wechat.setOnClickListener(listener);
    }

    public void setMonmentShareOnclickListener(View.OnClickListener listener) {
        iv_momnet.setOnClickListener(listener);
    }

    /**
     * Does nothing if the panel was already closed, for example by a root-view tap.
     */
    public void dissmiss() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
