/*
 * Shows the first-run guide pages, then opens the main screen. On creation it saves that the guide
 * has been shown, attaches a GuidePagerAdapter to the pager and gives it a callback. That callback
 * starts MainActivity with a slide transition and finishes this activity. Each page selection
 * checks the matching radio dot, and onDestroy hands cleanup to the adapter.
 */
package com.bravovio.wm.client.module.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.bravovio.wm.client.MainActivity;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.UserDataMannager;
import com.bravovio.wm.client.adapter.main.GuidePagerAdapter;

/**
 * 启动页
 */

public class GuidePageActivity extends Activity {

    private ViewPager viewPager;
    private RadioGroup rgPoint;

    private GuidePagerAdapter mAdapter;

    //用于设置按钮索引的int型数组
    private int[] rbIds = {R.id.rb1, R.id.rb2, R.id.rb3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        /*保存是否已经展示过点击启动页*/
        UserDataMannager.getInstan(this).saveFirstOpenApp(true);

        viewPager = (ViewPager) findViewById(R.id.vp_first);
        rgPoint = (RadioGroup) findViewById(R.id.rg_point);

        mAdapter = new GuidePagerAdapter(this);
        if (viewPager == null || mAdapter == null) return;

        viewPager.setAdapter(mAdapter);
        mAdapter.setLastCallback(new GuidePagerAdapter.LastCallback() {
            @Override
            public void invoke() {
                Intent intent = new Intent(GuidePageActivity.this, MainActivity.class);
                startActivity(intent);
                GuidePageActivity.this.overridePendingTransition(R.anim.show, R.anim.push_left_out);
                // Finishing removes the guide from the back stack, so Back from the main screen
                // does not return here.
                GuidePageActivity.this.finish();
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                rgPoint.check(rbIds[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        if(mAdapter!=null){
            mAdapter.destory();
        }
    }
}
