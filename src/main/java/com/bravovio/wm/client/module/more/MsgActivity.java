/*
 * Shows one of two message-box lists inside R.id.container, chosen by the int extra
 * "FragmentType", and sets the title to match. A value of 1, which is also the default when the
 * extra is missing, shows the notice list; any other value shows the preferential broadcast list.
 * The back button only finishes the activity.
 */
package com.bravovio.wm.client.module.more;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.bravovio.wm.client.R;

public class MsgActivity extends FragmentActivity {
    /** 界面 **/
    private TextView text_title;
    /** 用于活动界面管理 **/
    private FragmentManager fmManager;
    private MsgNotifyFragment notification;
    private MsgPreferentialFragment couponBroadcast;

    /** 上个页面点击传递来的数字（标识广播和活动） **/
    private int fragmentType;

    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_self);

        fmManager = getSupportFragmentManager();
        text_title = (TextView) findViewById(R.id.text_title);

        // A default of 1 means an intent without the extra opens the notice page; a value such as
        // 2 falls through to the broadcast branch.
        fragmentType = getIntent().getIntExtra("FragmentType", 1);
        if (fragmentType == 1) {
            notification = new MsgNotifyFragment();
            // replace rather than add, so the container holds just the one fragment picked here.
            fmManager.beginTransaction().replace(R.id.container, notification)
                    .commit();
            text_title.setText(R.string.notice);

        } else {
            couponBroadcast = new MsgPreferentialFragment();
            fmManager.beginTransaction()
                    .replace(R.id.container, couponBroadcast).commit();
            text_title.setText(R.string.pref_broadcast);
        }

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    };

}
