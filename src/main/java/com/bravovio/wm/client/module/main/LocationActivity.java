/*
 * Hosts a location picker. A popup lets the user choose a source, and then a four-tab bar swaps
 * among the edit, map, select and saved-address fragments inside one container. Each fragment is
 * created the first time it is needed and is afterwards only hidden or shown. Every fragment
 * receives the same callBackHandler, and any map of address, latitude and longitude posted to that
 * handler becomes the RESULT_OK intent before the activity finishes. The save buttons take a fix
 * through LocationService and feed the same handler. onCreate must build the views first, then the
 * listeners and the handler, and then read the intent, because fragments are created later and
 * receive the handler when they are made.
 */
package com.bravovio.wm.client.module.main;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravovio.wm.client.MainActivity;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.result.LocationBean;
import com.bravovio.wm.client.third.plat.google.map.GoogleUtils;
import com.bravovio.wm.client.util.CommonUtil;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.CustomDialog;
import com.bravovio.wm.client.view.GPSDialogUtil;
import com.bravovio.wm.client.view.LoadingProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class LocationActivity extends Activity {

    private RelativeLayout ll_title_empty;
    private RelativeLayout ll_title_solid;
    private View line_title;
    private Context mContext;
    private RelativeLayout location_bar_alllayout;
    /**
     * This value is read from the bar's layout params once, on the first popup choice. It is kept
     * static so fragments can pad their content by it, and it stays 0 until that first choice is
     * made.
     */
    public static int location_bar_alllayout_height;
    /**
     * The tab layouts are stored in index order: 0 edit, 1 map, 2 select, 3 address. work() uses
     * the same index into this list, into actionBarBg and in selectFragment, so all three must
     * stay in step.
     */
    private ArrayList<LinearLayout> actionBar = new ArrayList<LinearLayout>();
    private int[] actionBarBg = {R.drawable.part1_bg, R.drawable.part2_bg, R.drawable.part3_bg, R.drawable.part4_bg};
    /**
     * This holds the id of the tab clicked last. The starting value -1 matches no view, so the
     * first tab click always runs.
     */
    private int actionBarLayoutId = -1;
    private FragmentManager fmManager;

    private LinearLayout location_bar_edit, location_bar_map, location_bar_select, location_bar_address;
    private LocationEditFragment mLocationEditFragment;
    private LocationMapFragment mLocationMapFragment;
    private LocationSelectFragment mLocationSelectFragment;
    private LocationAddressFragment mLocationAddressFragment;

    private RelativeLayout location_pop_alllayout;
    private RadioGroup mRadioGroup;
    private TextView location_pop_address;
    private Button location_pop_save_btn;
    private Button location_save_btn;

    /**
     * Fragments and the auto-location path both use this as msg.what. It is also the code cleared
     * from the queue when a result is handled.
     */
    public static int CALLCODE = 100;
    public Handler callBackHandler;
    /**
     * This is sent as arg1 only by currentLocation, and the handler here never reads it.
     */
    private static int AUTOLOCATION_CALLCODE = 1000; // 自动定位
    /**
     * This is true when the caller's location attempt failed or the extra is absent. While it is
     * true, the back key is blocked and no title bar is ever made visible.
     */
    private boolean isFailure;
    private CustomDialog GPSDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because the framework rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_location);
        mContext = this;
        initView();
        initListener();
        initData();
    }

    private void initView() {
        ll_title_solid = (RelativeLayout) findViewById(R.id.rl_title_solid);
        // All title variants start hidden. initData and the popup choice decide which one appears.
        ll_title_solid.setVisibility(TextView.GONE);
        ll_title_empty = (RelativeLayout) findViewById(R.id.rl_title_empty);
        ll_title_empty.setVisibility(TextView.GONE);
        line_title = findViewById(R.id.line_title_location);
        line_title.setVisibility(View.GONE);

        location_bar_alllayout = (RelativeLayout) findViewById(R.id.location_bar_alllayout);
        location_save_btn = (Button) findViewById(R.id.location_save_btn);
        // 选项卡
        location_bar_edit = (LinearLayout) findViewById(R.id.location_bar_edit);
        location_bar_map = (LinearLayout) findViewById(R.id.location_bar_map);
        location_bar_select = (LinearLayout) findViewById(R.id.location_bar_select);
        location_bar_address = (LinearLayout) findViewById(R.id.location_bar_address);
        actionBar.add(location_bar_edit);
        actionBar.add(location_bar_map);
        actionBar.add(location_bar_select);
        actionBar.add(location_bar_address);

        // 悬浮窗
        location_pop_alllayout = (RelativeLayout) findViewById(R.id.location_pop_alllayout);
        mRadioGroup = (RadioGroup) findViewById(R.id.locatioin_pop_radiogroup);
        location_pop_save_btn = (Button) findViewById(R.id.location_pop_save_btn);

        location_pop_address = (TextView) findViewById(R.id.location_pop_address);

        // 提示用户手动开启GPS
        GPSDialog = GPSDialogUtil.getInstans().getDialog(mContext, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), GPSDialogUtil.GOTOGPS);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GPSDialog.dismiss();
            }
        });
    }

    private void initData() {
        fmManager = getFragmentManager();
        // A missing extra defaults to true, so an activity started without it behaves as if
        // location failed.
        isFailure = getIntent().getBooleanExtra("isFailure", true);
        Log.e("LocationActivity", "上个页面定位是否成功：" + isFailure);
        if (isFailure) {
            location_pop_address.setText(R.string.location_no_address);
        } else {
            // A back bar is shown on the popup screen only after a successful location.
            ll_title_empty.setVisibility(TextView.VISIBLE);
            String address = getIntent().getStringExtra("loactionAddress");
            // A null address, or a whitespace-only one such as "  ", falls back to the no-address
            // text.
            if (address == null || address.trim().length() <= 0) {
                location_pop_address.setText(R.string.location_no_address);
            } else {
                location_pop_address.setText(address);
            }
        }
    }

    private void initListener() {
        ll_title_solid.setOnClickListener(new BackEvent());
        ll_title_empty.setOnClickListener(new BackEvent());
        location_pop_save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentLocation(location_pop_save_btn);
            }
        });
        location_save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentLocation(location_save_btn);
            }
        });
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the three listed leaves the value at 0, which opens
                // the edit tab.
                int workCount = 0;
                switch (checkedId) {
                    case R.id.location_pop_ramap:
                        workCount = 1;
                        break;
                    case R.id.location_pop_raselect:
                        workCount = 2;
                        break;
                    case R.id.location_pop_raddress:
                        workCount = 3;
                        break;
                    default:
                        break;
                }
                // After a failed location both title bars stay hidden, so neither of the BackEvent
                // bars can be tapped.
                if (!isFailure) {
                    ll_title_solid.setVisibility(View.VISIBLE);
                    line_title.setVisibility(TextView.VISIBLE);
                    ll_title_empty.setVisibility(TextView.GONE);
                }
                location_pop_alllayout.setVisibility(View.GONE);
                location_bar_alllayout.setVisibility(View.VISIBLE);

                // The height is captured before work() so that a fragment created in this same
                // call already sees it. Later calls keep the first value.
                if (location_bar_alllayout_height == 0) {
                    location_bar_alllayout_height = location_bar_alllayout.getLayoutParams().height;
                }

                // This path does not update actionBarLayoutId. As a result, the first tab click
                // afterwards runs work() even for the tab already shown, which simply shows that
                // tab again.
                work(workCount);
            }
        });
        initCallBackHandler();
    }

    /**
     * A click on the tab that was clicked last is ignored. Any view id not listed maps to index 0.
     */
    public void actionBarLayoutOnclistener(View view) {
        if (view.getId() != actionBarLayoutId) {
            int workCount = 0;
            switch (view.getId()) {
                case R.id.location_bar_edit:
                    workCount = 0;
                    break;
                case R.id.location_bar_map:
                    workCount = 1;
                    break;
                case R.id.location_bar_select:
                    workCount = 2;
                    break;
                case R.id.location_bar_address:
                    workCount = 3;
                    break;
                default:
                    break;
            }
            actionBarLayoutId = view.getId();
            work(workCount);
        }
    }

    /**
     * workCount is expected to be in 0..3. It indexes actionBarBg directly and selects the branch
     * in selectFragment.
     */
    private void work(int workCount) {
        // 改变选项卡的样式
        for (int i = 0; i < actionBar.size(); i++) {
            LinearLayout action = actionBar.get(i);
            // The selected tab makes its first child visible and pushes its label down by 10 px.
            // The other tabs use INVISIBLE, which keeps the child's space, and reset the label
            // padding to 0.
            if (workCount == i) {
                action.getChildAt(0).setVisibility(TextView.VISIBLE);
                ((TextView) action.getChildAt(1)).setPadding(0, 10, 0, 0);
            } else {
                action.getChildAt(0).setVisibility(TextView.INVISIBLE);
                ((TextView) action.getChildAt(1)).setPadding(0, 0, 0, 0);
            }
        }
        // 改变背景色
        location_bar_alllayout.setBackgroundResource(actionBarBg[workCount]);
        selectFragment(workCount);
    }

    /**
     * Each branch first creates its fragment if needed and hands it callBackHandler. It then hides
     * whichever of the other three fragments are already added, and finally adds the target into
     * location_content the first time or shows it on later visits. For example, going from map to
     * address for the first time hides the map fragment and adds the address fragment. Going back
     * to map afterwards hides address and shows the existing map fragment again.
     */
    private void selectFragment(int workCount) {
        // 开启Fragment事务
        FragmentTransaction mTransaction = fmManager.beginTransaction();
        switch (workCount) {
            case 0:
                // 准备该Fragment
                if (mLocationEditFragment == null) {
                    mLocationEditFragment = new LocationEditFragment();
                    mLocationEditFragment.setHandler(callBackHandler);
                }

                // 隐藏其它的Fragment
                if (mLocationMapFragment != null && mLocationMapFragment.isAdded())
                    mTransaction.hide(mLocationMapFragment);
                if (mLocationSelectFragment != null && mLocationSelectFragment.isAdded())
                    mTransaction.hide(mLocationSelectFragment);
                if (mLocationAddressFragment != null && mLocationAddressFragment.isAdded())
                    mTransaction.hide(mLocationAddressFragment);

                // 显示该Fragment至主布局
                if (!mLocationEditFragment.isAdded())
                    mTransaction.add(R.id.location_content, mLocationEditFragment);
                else
                    mTransaction.show(mLocationEditFragment);
                break;
            case 1:
                // 准备该Fragment
                if (mLocationMapFragment == null) {
                    mLocationMapFragment = new LocationMapFragment();
                    mLocationMapFragment.setHandler(callBackHandler);
                }

                // 隐藏其它的Fragment
                if (mLocationEditFragment != null && mLocationEditFragment.isAdded())
                    mTransaction.hide(mLocationEditFragment);
                if (mLocationSelectFragment != null && mLocationSelectFragment.isAdded())
                    mTransaction.hide(mLocationSelectFragment);
                if (mLocationAddressFragment != null && mLocationAddressFragment.isAdded())
                    mTransaction.hide(mLocationAddressFragment);

                // 显示该Fragment至主布局
                if (!mLocationMapFragment.isAdded())
                    mTransaction.add(R.id.location_content, mLocationMapFragment);
                else
                    mTransaction.show(mLocationMapFragment);
                break;
            case 2:
                // 准备该Fragment
                if (mLocationSelectFragment == null) {
                    mLocationSelectFragment = new LocationSelectFragment();
                    mLocationSelectFragment.setHandler(callBackHandler);
                }

                // 隐藏其它的Fragment
                if (mLocationEditFragment != null && mLocationEditFragment.isAdded())
                    mTransaction.hide(mLocationEditFragment);
                if (mLocationMapFragment != null && mLocationMapFragment.isAdded())
                    mTransaction.hide(mLocationMapFragment);
                if (mLocationAddressFragment != null && mLocationAddressFragment.isAdded())
                    mTransaction.hide(mLocationAddressFragment);

                // 显示该Fragment至主布局
                if (!mLocationSelectFragment.isAdded())
                    mTransaction.add(R.id.location_content, mLocationSelectFragment);
                else
                    mTransaction.show(mLocationSelectFragment);
                break;
            case 3:
                // 准备该Fragment
                if (mLocationAddressFragment == null) {
                    mLocationAddressFragment = new LocationAddressFragment();
                    mLocationAddressFragment.setHandler(callBackHandler);
                }

                // 隐藏其它的Fragment
                if (mLocationEditFragment != null && mLocationEditFragment.isAdded())
                    mTransaction.hide(mLocationEditFragment);
                if (mLocationMapFragment != null && mLocationMapFragment.isAdded())
                    mTransaction.hide(mLocationMapFragment);
                if (mLocationSelectFragment != null && mLocationSelectFragment.isAdded())
                    mTransaction.hide(mLocationSelectFragment);

                // 显示该Fragment至主布局
                if (!mLocationAddressFragment.isAdded())
                    mTransaction.add(R.id.location_content, mLocationAddressFragment);
                else
                    mTransaction.show(mLocationAddressFragment);
                break;
            default:
                break;
        }
        // commitAllowingStateLoss avoids the exception that commit() throws after
        // onSaveInstanceState. The trade-off is that this change is lost if the state is later
        // restored.
        mTransaction.commitAllowingStateLoss();
    }

    // 接收由Fragment所回调过来的数据
    private void initCallBackHandler() {
        // Any message that reaches this handler ends the activity. msg.obj is cast to a HashMap of
        // strings, and its address, latitude and longitude are copied into a RESULT_OK intent.
        callBackHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                //获取的位置信息值
                HashMap<String, String> map = new HashMap<String, String>();
                map.putAll((HashMap<String, String>) msg.obj);
                // This drops any other queued CALLCODE messages, so only the first result handled
                // here is returned.
                callBackHandler.removeMessages(CALLCODE);
                Intent intent = new Intent(LocationActivity.this, MainActivity.class);
                intent.putExtra("address", map.get("address"));// 返回地址的名字
                intent.putExtra("latitude", map.get("latitude"));// 返回地址的纬度
                intent.putExtra("longitude", map.get("longitude"));// 返回地址的经度
                Log.e("LocationActivity", "自动定位回调成功!");
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        };
    }

    /**
     * 当前位置
     */
    private void currentLocation(final View button) {
        if (!CommonUtil.checkNetState(mContext)) {
            ToastUtil.showST(mContext, R.string.netWorkError);
            return;
        }
        if (!GoogleUtils.isOPenGPS(mContext)) {
            // 提示开启GPS
            if (GPSDialog != null && !GPSDialog.isShowing() && !isFinishing()) {
                GPSDialog.show();
            }
            return;
        }
        button.setEnabled(false);
        final LoadingProgressDialog dialog = LoadingProgressDialog.createDialog(this, false, getString(R.string.locationing));
        dialog.show();
        LocationService.instance.requestLocate(new LocationService.Callback() {
            @Override
            public void handle(LocationBean locationBean) {
                // Only a non-empty address counts as success. The coordinates are stored as
                // strings, so for example 22.5 becomes "22.5", the same form the address fragment
                // sends.
                if (locationBean.address != null && !locationBean.address.equals("")) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("address", locationBean.address);// 返回地址的名字
                    map.put("latitude", locationBean.latitude + "");// 返回地址的纬度
                    map.put("longitude", locationBean.longitude + "");// 返回地址的经度

                    Message msg = new Message();
                    msg.what = CALLCODE;
                    msg.arg1 = AUTOLOCATION_CALLCODE;
                    msg.obj = map;
                    callBackHandler.sendMessage(msg);
                } else {
                    ToastUtil.showST(LocationActivity.this, R.string.location_failed);
                }
                // This cleanup runs on both success and failure, so the button is re-enabled
                // either way.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                button.setEnabled(true);
            }
        });
    }

    /**
     * Both back bars close the activity with RESULT_CANCELED and no data.
     */
    class BackEvent implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // After a failed prior location, the back key only shows a toast, so the user has to pick
        // a location. Otherwise the back key cancels, just like the back bars.
        if (isFailure) {
            ToastUtil.showST(this, getString(R.string.location_failure));
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }
}
