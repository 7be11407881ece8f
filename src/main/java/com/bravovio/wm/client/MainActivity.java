package com.bravovio.wm.client;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.bravovio.wm.client.bean.result.MainRemindContent;
import com.bravovio.wm.client.constant.ConstConfig;
import com.bravovio.wm.client.constant.Main_ActionIds;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.module.favorites.FavoritesFragment;
import com.bravovio.wm.client.module.im.UiUpdateHandlerUtil;
import com.bravovio.wm.client.module.main.MainFragment;
import com.bravovio.wm.client.module.more.AddressBookActivity;
import com.bravovio.wm.client.module.more.CouponsActivity;
import com.bravovio.wm.client.module.more.MsgActivity;
import com.bravovio.wm.client.module.more.PointActivity;
import com.bravovio.wm.client.module.more.RedActivity;
import com.bravovio.wm.client.module.more.SetActivity;
import com.bravovio.wm.client.module.more.SubmitAdviceActivity;
import com.bravovio.wm.client.module.more.UserInfoActivity;
import com.bravovio.wm.client.module.more.UserLoginActivity;
import com.bravovio.wm.client.module.more.WalletActivity;
import com.bravovio.wm.client.module.myorder.OrderFragment;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.third.plat.baidu.notify.CouponNofity;
import com.bravovio.wm.client.third.plat.baidu.notify.IMNotify;
import com.bravovio.wm.client.third.plat.baidu.notify.MessageNotify;
import com.bravovio.wm.client.third.plat.baidu.notify.OrderNotify;
import com.bravovio.wm.client.third.plat.baidu.notify.PointNotity;
import com.bravovio.wm.client.third.plat.baidu.notify.RedNofity;
import com.bravovio.wm.client.third.plat.baidu.notify.WalletNotify;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 主界面: 首页、收藏、订单 三个 Fragment 与 "更多" 页, 底部标签切换 (hide/show, 各 Fragment 在
 * onHiddenChanged 里刷新); "更多" 页的每一行打开一个功能页.
 * 未读小红点: 订单标签 (订单更新 3, 客服消息 1), "更多" 标签 (6) 与 "更多" 页各行 (8 10 12 14 16);
 * 启动和返回时用 1/5 的提醒补上服务器记录的未读.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private static final int TAB_MORE = 3;
    private static final int[] TAB_IDS = {R.id.main_tab_home, R.id.main_tab_favorites, R.id.main_tab_order, R.id.main_tab_more};

    private Fragment[] fragments;
    private View morePanel;
    private int currentTab = -1;
    /** 1/5: 有未完成的订单, 打开订单标签后清除 */
    private boolean orderRemind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean languageRestart = getIntent().getBooleanExtra("changeLanguageRestart", false);
        if (languageRestart) {
            // 切换语言后新进程启动: 读回切换前保存的全局数据
            UserDataMannager.getInstan(this).changeLanguageReData(1);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        morePanel = findViewById(R.id.main_more_panel);

        int tab = languageRestart ? TAB_MORE : 0;
        FragmentManager fm = getSupportFragmentManager();
        fragments = new Fragment[]{fm.findFragmentByTag("tab0"), fm.findFragmentByTag("tab1"), fm.findFragmentByTag("tab2")};
        if (fragments[0] == null) {
            // 首次创建: 只显示起始页, 其余先隐藏 (视图尚未创建, 不能走 showTab 的 onHiddenChanged 刷新)
            fragments = new Fragment[]{new MainFragment(), new FavoritesFragment(), new OrderFragment()};
            FragmentTransaction ft = fm.beginTransaction();
            for (int i = 0; i < fragments.length; i++) {
                ft.add(R.id.main_content, fragments[i], "tab" + i);
                if (i != tab) {
                    ft.hide(fragments[i]);
                }
            }
            ft.commit();
            currentTab = tab;
            showTabViews();
        }
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        int[] rows = {R.id.main_more_user, R.id.main_more_wallet, R.id.main_more_coupons, R.id.main_more_points,
                R.id.main_more_red, R.id.main_more_msg, R.id.main_more_offers, R.id.main_more_address, R.id.main_more_set,
                R.id.main_more_advice, R.id.main_more_join};
        for (int id : rows) {
            findViewById(id).setOnClickListener(this);
        }
        showTab(tab);

        Handler.Callback badges = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                showBadges();
                return false;
            }
        };
        for (int what : new int[]{1, 3, 6, 8, 10, 12, 14, 16}) {
            UiUpdateHandlerUtil.registerCallback(what, badges);
        }
        // 百度推送: 绑定结果由 BaiduPushMessageReceiver.onBind 上报服务器 (8/1)
        PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, ConstConfig.BUIDU_PUSH_APIKEY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((TextView) findViewById(R.id.main_more_user)).setText(GlobalValues.instans.isLogin ? R.string.main_more_user : R.string.main_more_login);
        showBadges();
        if (GlobalValues.instans.isLogin) {
            requestRemind();
        }
    }

    /**
     * 1/5 提醒: 只补上未读 (清除由各页面打开时自己做).
     */
    private void requestRemind() {
        HttpUtil.post(this, JsonUitls.Parameters(ServiceIds.APP_COMMON_SERVICE, Main_ActionIds.GET_REMIDN_CONTENT, ""), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                MainRemindContent remind = new Gson().fromJson(response.toString(), MainRemindContent.class);
                if (remind == null || remind.status != 1 || remind.data == null || isFinishing()) {
                    return;
                }
                orderRemind = remind.data.haveNotFinishOrder && currentTab != 2;
                IMNotify.instance.unread = Math.max(IMNotify.instance.unread, remind.data.unreadSize);
                if (remind.data.haveNewBroatcast && MessageNotify.instance.unRead == 0) {
                    MessageNotify.instance.unRead = 1;
                }
                if (remind.data.haveNewCoupon && CouponNofity.instance.unread == 0) {
                    CouponNofity.instance.unread = 1;
                }
                if (remind.data.haveNewEnvelope && RedNofity.instance.unRead == 0) {
                    RedNofity.instance.unRead = 1;
                }
                if (remind.data.haveNewScore && PointNotity.instance.unRead == 0) {
                    PointNotity.instance.unRead = 1;
                }
                showBadges();
            }
        });
    }

    private void showBadges() {
        boolean msg = MessageNotify.instance.unRead > 0, coupons = CouponNofity.instance.unread > 0,
                red = RedNofity.instance.unRead > 0, wallet = WalletNotify.instance.unRead > 0, points = PointNotity.instance.unRead > 0;
        showDot(R.id.main_dot_order, orderRemind || OrderNotify.instance.isHasNew || IMNotify.instance.unread > 0);
        showDot(R.id.main_dot_more, msg || coupons || red || wallet || points);
        showDot(R.id.main_dot_offers, msg);
        showDot(R.id.main_dot_coupons, coupons);
        showDot(R.id.main_dot_red, red);
        showDot(R.id.main_dot_wallet, wallet);
        showDot(R.id.main_dot_points, points);
    }

    private void showDot(int id, boolean show) {
        findViewById(id).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 轮播图头部里的 lunbo_fragment 属于本 Activity 的 FragmentManager, 下一个 MainActivity 需要重新加载
        WMApplication.lunboLayout = null;
    }

    private void showTab(int tab) {
        if (tab == currentTab) {
            return;
        }
        currentTab = tab;
        if (tab == 2 && orderRemind) {
            orderRemind = false;
            showBadges();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == tab) {
                ft.show(fragments[i]);
            } else {
                ft.hide(fragments[i]);
            }
        }
        ft.commit();
        showTabViews();
    }

    private void showTabViews() {
        int tab = currentTab;
        morePanel.setVisibility(tab == TAB_MORE ? View.VISIBLE : View.GONE);
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == tab);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == id) {
                showTab(i);
                return;
            }
        }
        Intent intent;
        if (id == R.id.main_more_user) {
            intent = new Intent(this, GlobalValues.instans.isLogin ? UserInfoActivity.class : UserLoginActivity.class);
        } else if (id == R.id.main_more_wallet) {
            UserDataMannager user = UserDataMannager.getInstan(this);
            intent = new Intent(this, WalletActivity.class);
            intent.putExtra("havePsw", user.getPayPswState());
            intent.putExtra("phone", user.getUserPhone());
        } else if (id == R.id.main_more_coupons) {
            intent = new Intent(this, CouponsActivity.class);
        } else if (id == R.id.main_more_points) {
            intent = new Intent(this, PointActivity.class);
        } else if (id == R.id.main_more_red) {
            intent = new Intent(this, RedActivity.class);
        } else if (id == R.id.main_more_msg) {
            intent = new Intent(this, MsgActivity.class);
        } else if (id == R.id.main_more_offers) {
            intent = new Intent(this, MsgActivity.class);
            intent.putExtra("FragmentType", 2);
        } else if (id == R.id.main_more_address) {
            intent = new Intent(this, AddressBookActivity.class);
        } else if (id == R.id.main_more_set) {
            intent = new Intent(this, SetActivity.class);
        } else {
            intent = new Intent(this, SubmitAdviceActivity.class);
            intent.putExtra("fromType", id == R.id.main_more_join ? 2 : 1);
        }
        startActivity(intent);
    }
}
