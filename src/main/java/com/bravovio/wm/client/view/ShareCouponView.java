/*
 * Shows a full-screen coupon-sharing popup as soon as it is constructed, filled with the title,
 * date and link text given to the constructor. The caller then attaches its own click handlers to
 * the share icons and the copy button through the setters. It closes the popup with dissmiss, or
 * the user taps the popup's root view. The context must be an Activity, because that activity's
 * decor view anchors the popup.
 */
package com.bravovio.wm.client.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravovio.wm.client.R;

public class ShareCouponView {
    private View mView;
    private PopupWindow mPopupWindow;
    private Context mContext;
    private ImageView iv_cancel;
    private ImageView iv_facebook;
    private ImageView iv_wechat;
    private ImageView iv_moment;
    private Button btn_copy;
    private TextView tv_title;
    private TextView tv_date;
    private TextView tv_url;
    private String mTitle, mUrl;
    private String mDate;
    private ShareView mShareView;

    /**
     * The text is set once here, and the stored title, url and date are not read again, so other
     * text needs a new instance. Construction also displays the popup, so it must run while the
     * activity's window is attached.
     */
    public ShareCouponView(Context mContext, String title, String url, String date) {
        this.mContext = mContext;
        mTitle = title;
        mUrl = url;
        mDate = date;
        mView = LayoutInflater.from(mContext).inflate(R.layout.pop_share_coupons, null);
        tv_title = (TextView) mView.findViewById(R.id.tv_title);
        tv_date = (TextView) mView.findViewById(R.id.tv_date);
        tv_url = (TextView) mView.findViewById(R.id.tv_url);
        iv_cancel = (ImageView) mView.findViewById(R.id.iv_cancel);
        iv_facebook = (ImageView) mView.findViewById(R.id.iv_facebook);
        iv_moment = (ImageView) mView.findViewById(R.id.iv_wechat_monent);
        iv_wechat = (ImageView) mView.findViewById(R.id.iv_wechat);
        btn_copy = (Button) mView.findViewById(R.id.btn_copy);
        tv_title.setText(mTitle);
        tv_date.setText(mDate);
        tv_url.setText(mUrl);
        mView.setFocusableInTouchMode(true);
        mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        // Only taps that reach the root view close the popup; icons and the button consume their
        // own clicks once a listener is set on them, so they close it only if that listener calls
        // dissmiss.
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
        // The cast throws ClassCastException when the context is not an Activity.
        mPopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Each setter replaces any earlier listener on the same view; the handler decides whether to
     * close the popup.
     */
    public void setFaceShareOnclickListener(View.OnClickListener listener) {
        iv_facebook.setOnClickListener(listener);
    }

    public void setWechatShareOnclickListener(View.OnClickListener listener) {
        iv_wechat.setOnClickListener(listener);
    }

    public void setMonmentShareOnclickListener(View.OnClickListener listener) {
        iv_moment.setOnClickListener(listener);
    }

    public void setCopyTextOnListener(View.OnClickListener listener) {
        btn_copy.setOnClickListener(listener);
    }

    /**
     * The isShowing check makes this a no-op after the popup was already closed by a root-view
     * tap.
     */
    public void dissmiss() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
