/*
 * Switches a screen's shared error area between states. Every method finds its views by fixed ids
 * (fl_error, btn_reload, iv_error, tv_error) under the view it is given, so that view must contain
 * that layout. The showError variants make the frame visible, hide the reload button, and then set
 * an image, a text and sometimes button text for one state. hideErrorView removes the frame, and
 * registerReloadLinster attaches the single click handler the reload button uses in every state.
 * No state is kept between calls except what the views themselves retain.
 */
package com.bravovio.wm.client.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravovio.wm.client.R;

public class ErrorUtil {
    /**
     * State codes read by the showError switches; each value from 1 to 23 has a case in the first
     * overload. The private codes can only be named inside this class, but a caller passing the
     * same int, such as 6, still reaches that case.
     */
    public static final int NO_NETWORK = 1;    //无网络
    public static final int NO_LOCATION = 2;    //无定位
    public static final int NO_OPEN = 3;    //未开张
    public static final int NO_RECOMMEND = 4;
    public static final int NO_ORDER = 5;
    private static final int NO_ADDRESS = 6;
    public static final int NO_ADDRESS_MY = 7;
    public static final int NO_COUPONS = 8;
    public static final int NO_Broadcast = 9;
    public static final int NO_message = 10;/*没有信息*/
    private static final int CHONGZHI_SUCCESS = 11;/*充值成功*/
    private static final int CHONGZHI_FAILURE = 12;/*充值失败*/
    public static final int MONEY_NO_JIAOJI_RECORD = 13;/*无交易记录*/
    public static final int TIXIAN_SUCCESS = 14;/*提现成功*/
    private static final int TIXIAN_FAILURE = 15;/*提现失败*/
    public static final int NO_Good = 16;
    private static final int NO_ADDRESS_POINT = 17;
    public static final int NO_EXCHANGE_HISTORY = 18;
    public static final int NO_POINT_HISTORY = 19;
    public static final int NO_RED_HISTORY = 20;
    public static final int NO_SHOP_CITY = 21;    // 没有店铺在该地区
    public static final int NO_FAVORITES = 22;// 收藏的店铺是空的
    public static final int NO_LOGIN = 23;    //没有登录


    /**
     * Every call starts from the same base: frame VISIBLE and reload INVISIBLE, so the button
     * keeps its space. A code that matches no case, such as 99, shows the frame with the image and
     * text left by the previous call. Button text is set only for the two failure codes and
     * NO_LOGIN. NO_NETWORK therefore shows whatever text the button last had, for example the
     * login text after a NO_LOGIN call.
     */
    public static void showError(View view, int errorType) {

        FrameLayout mErrorFrame = (FrameLayout) view.findViewById(R.id.fl_error);
        Button mReLoadBtn = (Button) view.findViewById(R.id.btn_reload);
        ImageView mErrorImg = (ImageView) view.findViewById(R.id.iv_error);
        TextView mErrorText = (TextView) view.findViewById(R.id.tv_error);

        mErrorFrame.setVisibility(View.VISIBLE);
        // Default for states that need no button. Cases that want it set VISIBLE, while
        // MONEY_NO_JIAOJI_RECORD and NO_FAVORITES use GONE so the button takes no space at all.
        mReLoadBtn.setVisibility(View.INVISIBLE);
        switch (errorType) {
            case NO_NETWORK:
                mErrorImg.setImageResource(R.drawable.error_no_netword);
                mErrorText.setText( R.string.error_no_network);
                // The button becomes visible, and clicks go to whatever listener
                // registerReloadLinster attached to this view.
                mReLoadBtn.setVisibility(View.VISIBLE);
                break;
            case NO_LOCATION:
                mErrorImg.setImageResource(R.drawable.error_no_location);
                mErrorText.setText(R.string.error_no_location);
                break;
            case NO_OPEN:
                mErrorImg.setImageResource(R.drawable.error_no_open);
                mErrorText.setText(R.string.error_no_open);
                break;
            case NO_RECOMMEND:
                mErrorImg.setImageResource(R.drawable.error_no_data);
                mErrorText.setText(R.string.error_no_recommend);
                break;
            case NO_ORDER:
                mErrorImg.setImageResource(R.drawable.error_no_order);
                mErrorText.setText(R.string.error_no_order);
                break;
            case NO_ADDRESS:
                mErrorImg.setImageResource(R.drawable.location_login_icon);
                mErrorText.setText(R.string.nosongcanaddress);
                break;
            case NO_COUPONS:
                mErrorImg.setImageResource(R.drawable.not_coupon_img);
                mErrorText.setText(R.string.coupon_nothing_hint);
                break;
            case NO_ADDRESS_MY:
                mErrorImg.setImageResource(R.drawable.my_no_address);
                mErrorText.setText(R.string.error_no_address);
                break;
            case NO_Broadcast:
                mErrorImg.setImageResource(R.drawable.no_message_img);
                mErrorText.setText(R.string.no_broadcast);
                break;
            case NO_message:
                mErrorImg.setImageResource(R.drawable.no_message_img);
                mErrorText.setText(R.string.no_message);
                break;
            case CHONGZHI_SUCCESS:
                mErrorImg.setImageResource(R.drawable.bg_chongzhi_cg);
                mErrorText.setText(R.string.daily_cash_money_cz_succe);
                break;
            case CHONGZHI_FAILURE:
                mErrorImg.setImageResource(R.drawable.bg_chongzhi_failure);
                mErrorText.setText(R.string.daily_cash_money_cz_failure);
                mReLoadBtn.setVisibility(View.VISIBLE);
                // The button text changes to the retry string. It stays that way on the same view
                // until another case sets a new text.
                mReLoadBtn.setText(R.string.chongxinchangshi);
                break;
            case MONEY_NO_JIAOJI_RECORD:
                mErrorImg.setImageResource(R.drawable.no_consume);
                mErrorText.setText(R.string.daily_cash_red_no_trading_record);
                mReLoadBtn.setVisibility(View.GONE);
                break;
            case TIXIAN_SUCCESS:
                mErrorImg.setImageResource(R.drawable.bg_chongzhi_cg);
                mErrorText.setText(R.string.daily_cash_money_tx_succe);
                break;
            case TIXIAN_FAILURE:
                mErrorImg.setImageResource(R.drawable.bg_chongzhi_failure);
                mErrorText.setText(R.string.daily_cash_money_tx_failtue);
                mReLoadBtn.setVisibility(View.VISIBLE);
                mReLoadBtn.setText(R.string.chongxinchangshi);
                break;
            case NO_Good:
                mErrorImg.setImageResource(R.drawable.point_no_good);
                mErrorText.setText(R.string.error_no_good);
                break;
            case NO_ADDRESS_POINT:
                mErrorImg.setImageResource(R.drawable.my_no_address);
                mErrorText.setText(R.string.error_no_address_point);
                break;
            case NO_EXCHANGE_HISTORY:
                mErrorImg.setImageResource(R.drawable.point_none_log);
                mErrorText.setText(R.string.no_exchanghistory);
                break;
            case NO_POINT_HISTORY:
                mErrorImg.setImageResource(R.drawable.point_none_log);
                mErrorText.setText(R.string.none_pointLog);
                break;
            case NO_RED_HISTORY:
                mErrorImg.setImageResource(R.drawable.no_red);
                mErrorText.setText(R.string.no_red_jilv);
                break;
            case NO_SHOP_CITY:
                mErrorImg.setImageResource(R.drawable.my_no_address);
                mErrorText.setText(R.string.error_no_city);
                break;
            case NO_FAVORITES:
                mErrorImg.setImageResource(R.drawable.no_favorites);
                mErrorText.setText(R.string.no_fav_tips);
                mReLoadBtn.setVisibility(View.GONE);
                break;
            case NO_LOGIN:
                mErrorImg.setImageResource(R.drawable.no_login);
                mErrorText.setText(R.string.no_login_fav_tips);
                mReLoadBtn.setVisibility(View.VISIBLE);
                // The same btn_reload button becomes a login button here. It keeps the listener
                // from registerReloadLinster, so that one listener handles both retry and login
                // clicks.
                mReLoadBtn.setText(R.string.login);
                break;
        }
    }


    /**
     * Variant for screens that need white error text. Only four codes are handled, and only
     * NO_NETWORK and NO_COUPONS set tv_error to white. The other two leave the color as it was, so
     * after a white call they also show white. Any other code just shows the frame with its
     * previous image and text.
     */
    public static void showError(Context context, View view, int errorType) {

        FrameLayout mErrorFrame = (FrameLayout) view.findViewById(R.id.fl_error);
        Button mReLoadBtn = (Button) view.findViewById(R.id.btn_reload);
        ImageView mErrorImg = (ImageView) view.findViewById(R.id.iv_error);
        TextView mErrorText = (TextView) view.findViewById(R.id.tv_error);

        mErrorFrame.setVisibility(View.VISIBLE);
        mReLoadBtn.setVisibility(View.INVISIBLE);
        switch (errorType) {
            case NO_NETWORK:
                mErrorImg.setImageResource(R.drawable.error_no_netword);
                mErrorText.setText(R.string.error_no_network);
                mErrorText.setTextColor(context.getResources().getColor(R.color.white));
                mReLoadBtn.setVisibility(View.VISIBLE);
                break;
            case NO_COUPONS:
                mErrorImg.setImageResource(R.drawable.not_coupon_img);
                mErrorText.setTextColor(context.getResources().getColor(R.color.white));
                mErrorText.setText(R.string.coupon_nothing_hint);
                break;
            case NO_Broadcast:
                mErrorImg.setImageResource(R.drawable.no_message_img);
                mErrorText.setText(R.string.no_broadcast);
                break;
            case NO_message:
                mErrorImg.setImageResource(R.drawable.no_message_img);
                mErrorText.setText(R.string.no_message);
                break;

        }
    }


    /**
     * One listener serves the button in every state. showError never replaces it, so registering
     * once per view is enough, and a second call swaps it out.
     */
    public static void registerReloadLinster(View view, View.OnClickListener listener) {

        Button mReLoadBtn = (Button) view.findViewById(R.id.btn_reload);
        //注册reload
        mReLoadBtn.setOnClickListener(listener);

    }

    /**
     * GONE rather than INVISIBLE, so the frame gives up its layout space.
     */
    public static void hideErrorView(View view) {

        FrameLayout mErrorFrame = (FrameLayout) view.findViewById(R.id.fl_error);
        mErrorFrame.setVisibility(View.GONE);
    }


    /**
     * Free-text variant: it shows the caller's tip with the generic no-data image. The reload
     * button is looked up inside fl_error and hidden.
     */
    public static void showError(View view, String tip) {

        FrameLayout mErrorFrame = (FrameLayout) view.findViewById(R.id.fl_error);
        Button mReLoadBtn = (Button) mErrorFrame.findViewById(R.id.btn_reload);
        mReLoadBtn.setVisibility(View.INVISIBLE);
        ImageView mErrorImg = (ImageView) view.findViewById(R.id.iv_error);
        TextView mErrorText = (TextView) view.findViewById(R.id.tv_error);

        mErrorFrame.setVisibility(View.VISIBLE);
        mErrorImg.setImageResource(R.drawable.error_no_data);
        mErrorText.setText(tip);
    }
    /**
     * Reuses the same frame as a loading state: it sets R.drawable.image_loading, clears the text
     * and hides the reload button.
     */
    public static void showError2(View view, String tip) {

        FrameLayout mErrorFrame = (FrameLayout) view.findViewById(R.id.fl_error);
        Button mReLoadBtn = (Button) mErrorFrame.findViewById(R.id.btn_reload);
        mReLoadBtn.setVisibility(View.INVISIBLE);
        ImageView mErrorImg = (ImageView) view.findViewById(R.id.iv_error);
        TextView mErrorText = (TextView) view.findViewById(R.id.tv_error);

        mErrorFrame.setVisibility(View.VISIBLE);
        mErrorImg.setImageResource(R.drawable.image_loading);
        mErrorText.setText("");
    }
}
