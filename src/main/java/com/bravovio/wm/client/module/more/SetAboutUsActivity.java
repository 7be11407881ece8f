/*
 * Shows an about screen with a title, the installed app version, and three tappable rows. The rows
 * open the terms page in WebViewActivity, this package's store listing, or the FAQ screen.
 * onCreate sets the layout and title, then calls initView to look up the views and initEvent to
 * attach click handlers. initView must run first, or the row fields are still null when their
 * listeners are set.
 */
package com.bravovio.wm.client.module.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.util.CommonUtil;
import com.bravovio.wm.client.util.ToastUtil;

public class SetAboutUsActivity extends Activity {

    private TextView tvVersion;
    /**
     * Set to the activity itself in onCreate; used as the context for the version lookup, intents,
     * package manager and toasts.
     */
    private Context mContext;
    private LinearLayout ll_tiaokuan, line_setting_score, line_setting_faq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_aboutus);
        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText(R.string.about_51wm);
        mContext = this;
        initView();
        initEvent();

    }

    private void initView() {

        tvVersion = (TextView) findViewById(R.id.tv_version);
        // The version name fills the %1$s slot after the fixed prefix, so a version name of 2.1
        // shows the prefix followed by 2.1.
        tvVersion.setText(String.format("版本：%1$s", CommonUtil.getAppVersionName(mContext)));

        ll_tiaokuan = (LinearLayout)findViewById(R.id.ll_tiaokuan);
        line_setting_score = (LinearLayout)findViewById(R.id.line_setting_score);
        line_setting_faq = (LinearLayout)findViewById(R.id.line_setting_faq);
    }

    private void initEvent(){
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_tiaokuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,WebViewActivity.class);
                // The page to show travels in the "title" and "url" extras, both read from string
                // resources.
                intent.putExtra("title",getString(R.string.login_tiaokuan));
                intent.putExtra("url",getString(R.string.login_privacy_url));
                startActivity(intent);
            }
        });
        line_setting_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is built from this app's own package name, so it points at whichever
                // package the code is built into.
                Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // resolveActivity returns null when no installed app handles the link; a toast is
                // then shown instead of calling startActivity with an unresolvable intent.
                if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    ToastUtil.showST(mContext, mContext.getString(R.string.store_log));
                }
            }
        });
        line_setting_faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SetFaqActivity.class);
                startActivity(intent);
            }
        });
    }
}
