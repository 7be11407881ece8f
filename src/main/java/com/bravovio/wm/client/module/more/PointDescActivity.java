/*
 * Shows a static description screen whose title and body come from two string resource ids held in
 * fields, so a subclass can show other text just by changing those ids.
 */
package com.bravovio.wm.client.module.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravovio.wm.client.R;

/**
 * 积分说明（静态文字）。RedDescActivity 用同一页面显示红包说明。
 */
public class PointDescActivity extends Activity {

    /**
     * A subclass's instance initializer runs before onCreate, so values it writes here are the
     * ones onCreate shows.
     */
    protected int titleRes = R.string.point_desc_title;
    protected int textRes = R.string.point_desc_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_desc_page);
        ((TextView) findViewById(R.id.tv_title)).setText(titleRes);
        ((TextView) findViewById(R.id.tv_desc)).setText(textRes);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
