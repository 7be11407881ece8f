/*
 * Runs the settings screen: links to the about and FAQ screens, a language picker, two checkboxes
 * for push and location-cache preferences stored through UserDataMannager, and a version check
 * against the server. onCreate calls initView, initListener and initData in that order.
 * initListener needs languageDialog from initView, and it creates mHandler, which the network
 * callbacks use. The version check posts a request, and the response callback packs its outcome
 * into a Message. The handler then shows an update dialog or a toast and hides the loading dialog.
 * When the screen is destroyed, the current location may be saved.
 */
package com.bravovio.wm.client.module.more;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.UserDataMannager;
import com.bravovio.wm.client.bean.request.MoreVersionUpdata;
import com.bravovio.wm.client.bean.result.LocationInfo;
import com.bravovio.wm.client.bean.result.LoginUserInfo;
import com.bravovio.wm.client.bean.result.VersionUpdate;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.util.CommonUtil;
import com.bravovio.wm.client.util.TimeStringUtil;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.CustomDialog;
import com.bravovio.wm.client.view.LanguageDialog;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class SetActivity extends Activity {
    private Context mContext;
    private ImageButton btn_back;
    private LinearLayout ll_aboutUs, ll_setting_faq, ll_setting_update, ll_setting_language;
    private TextView tv_version, tv_language;
    /**
     * Last VersionUpdate delivered to the handler; it is overwritten by each message whose code is
     * 1.
     */
    private VersionUpdate mVersionUpdate;
    /**
     * Request body created on the first check and reused afterwards, with its version code
     * refreshed before every post.
     */
    private MoreVersionUpdata requestVersionUpdata;
    /**
     * Holds the mandatory-update dialog, which can only be left through one of its two buttons.
     */
    private CustomDialog up_versions_dialog;
    /**
     * Created in initListener with the no-argument constructor, so it is bound to the looper of
     * the thread running onCreate; messages sent from the HTTP callbacks are handled on that
     * thread.
     */
    private Handler mHandler;
    private LoadingProgressDialog mLoadingProgressDialog;
    private LanguageDialog languageDialog;
    /**
     * Taken from the runtime class, so a subclass would log under its own name.
     */
    private String TAG = getClass().getName();
    private CheckBox cb_seetingMessage, cb_seetingLocate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText(R.string.setting);
        mContext = this;
        initView();
        initListener();
        initData();
    }

    /**
     * Read by the about row's click handler; when null, the three user extras are sent as empty
     * strings.
     */
    private LoginUserInfo mLoginUserInfo;

    private void initView() {

        ll_aboutUs = (LinearLayout) findViewById(R.id.line_setting_aboutUs);
        ll_setting_faq = (LinearLayout) findViewById(R.id.line_setting_faq);
        ll_setting_update = (LinearLayout) findViewById(R.id.line_setting_update);
        ll_setting_language = (LinearLayout) findViewById(R.id.line_setting_language);

        btn_back = (ImageButton) findViewById(R.id.btn_back);

        tv_version = (TextView) findViewById(R.id.tv_version);
        // The version string resource serves as the format pattern, with the app version name as
        // its one argument.
        tv_version.setText(String.format(mContext.getString(R.string.version), CommonUtil.getAppVersionName(mContext)));
        tv_language = (TextView)findViewById(R.id.tv_language);

        cb_seetingMessage = (CheckBox)findViewById(R.id.cb_seetingMessage);
        cb_seetingLocate = (CheckBox)findViewById(R.id.cb_seetingLocate);

        boolean pushState ;
        // The checkboxes are set from stored values here, before initListener attaches their
        // listeners, so this initial setChecked does not write the same value back.
        pushState = UserDataMannager.getInstan(mContext).getPushState();

        cb_seetingMessage.setChecked(pushState);
        boolean locationChaceState;
        locationChaceState = UserDataMannager.getInstan(mContext).getLocationChaceState();
        cb_seetingLocate.setChecked(locationChaceState);
        Log.e("SetttingActivity", "缓存的推送开关设置: " +pushState+ " 定位的 "+locationChaceState);
        mLoadingProgressDialog = LoadingProgressDialog.createDialog(mContext, false);
        // Must exist before initListener, which registers the language selection listener on it.
        languageDialog = new LanguageDialog(this);
    }

    private void initListener() {

        ll_aboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SetAboutUsActivity.class);
                if(mLoginUserInfo==null){
                    intent.putExtra("user_name","");
                    intent.putExtra("user_phone","");
                    intent.putExtra("user_email","");
                }else{
                    // Reads through mLoginUserInfo.data, so that nested object has to be non-null
                    // whenever mLoginUserInfo is.
                    intent.putExtra("user_name",mLoginUserInfo.data.userName);
                    intent.putExtra("user_phone",mLoginUserInfo.data.phone);
                    intent.putExtra("user_email",mLoginUserInfo.data.email);
                }
                startActivity(intent);
            }
        });

        ll_setting_faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SetFaqActivity.class);
                startActivity(intent);
            }
        });
        ll_setting_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestUpdateVersion();
            }
        });
        ll_setting_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker only when it is not already visible, handing it the current
                // label from getLanguage.
                if(languageDialog!=null&&!languageDialog.IsShow()){
                    languageDialog.ShowDialog(getLanguage());
                }
            }
        });
        languageDialog.setOnSelectedListener(new LanguageDialog.OnSelectedListener() {
            @Override
            public void OnClick(String language) {
                Log.e(TAG,language);
                // Stores the chosen language, then sends a local broadcast with action
                // "AppLanguage" that only receivers in this app's process can get.
                UserDataMannager.getInstan(mContext).saveAppLanguage(language);
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
                Intent intent = new Intent();
                intent.setAction("AppLanguage");
                broadcastManager.sendBroadcast(intent);
            }
        });
        cb_seetingMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is written straight to storage; there is no separate save step.
                UserDataMannager.getInstan(mContext).savePushState(isChecked);
            }
        });
        cb_seetingLocate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserDataMannager.getInstan(mContext).saveLocationChaceState(isChecked);
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Results that arrive after the activity began finishing are dropped, so no dialog
                // or toast is shown for a closing screen.
                if (isFinishing()) {
                    return;
                }
                // Code 1 is set by the success callback only together with a parsed VersionUpdate;
                // the obj check still guards the cast.
                if (msg.what == 1 && msg.obj != null) {
                    mVersionUpdate = (VersionUpdate) msg.obj;
                    if (mVersionUpdate != null) {
                        if (mVersionUpdate.haveUpdateVersion) {
                            // Non-blank server text is put before the dialog's fixed message with
                            // a newline. For example, "Bug fixes" becomes "Bug fixes\n" followed
                            // by the resource text.
                            String updateTips = "";
                            if (!TimeStringUtil.isBlank(mVersionUpdate.updateContent)) {
                                updateTips = mVersionUpdate.updateContent + "\n";
                            }
                            // needMandatoryUpdate picks the dialog. The normal one can simply be
                            // closed, while the forced one finishes this activity on either
                            // button.
                            if (!mVersionUpdate.needMandatoryUpdate) {
                                normalUpdateShow(updateTips);
                            } else {
                                forceUpdate(updateTips);
                            }
                        } else {
                            ToastUtil.showST(mContext, mContext.getString(R.string.new_version));
                        }
                    }
                }
                // The loading dialog is hidden for every message, whatever its code.
                if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
                    mLoadingProgressDialog.dismiss();
                }
                // Any code other than 1 shows the timeout toast. This includes -1 from a null
                // response or empty parse, and a server status other than 1, whose "msg" text sits
                // in obj but is not displayed.
                if (msg.what != 1) {
                    ToastUtil.showST(mContext, R.string.request_timeout);
                }
            }
        };

    }

    private void initData() {
        tv_language.setText(getLanguage());
    }
    /**
     * 获取当前语言
     */
    private String getLanguage() {

        // Maps the code from CommonUtil.getLanguage to a display label; any code other than the
        // three listed gives an empty label.
        String language = CommonUtil.getLanguage(this);
        if (language.equals("TAIWAN")) {
            return "繁體中文";
        } else if (language.equals("SIMPLIFIED_CHINESE")) {
            return "简体中文";
        } else if (language.equals("ENGLISH")) {
            return "English";
        }
        return "";
    }
    /**
     * Optional-update dialog: the positive button opens the store listing, and the negative button
     * only closes the dialog; touching outside does not dismiss it.
     */
    private void normalUpdateShow(String updateTips) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this).setTitle(R.string.update_tishi);
        builder.setMessage(updateTips + getString(R.string.update_detail));
        builder.setPositiveButton(R.string.update_rightnow, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                final String appPackageName = getPackageName();
                // The market link needs a store app; if none handles it, startActivity throws
                // ActivityNotFoundException and the same listing is opened as a web page instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        builder.setNegativeButton(R.string.update_later, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        CustomDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Mandatory-update dialog: both buttons finish this activity, and setCancelable(false) blocks
     * back-button dismissal, so the settings screen cannot be used with the dialog closed.
     */
    private void forceUpdate(String updateTips) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this).setTitle(R.string.update_tishi);
        builder.setMessage(updateTips + getString(R.string.update_dead));
        builder.setPositiveButton(R.string.update_rightnow, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                // Runs after the store intent is started, so the settings screen closes whether or
                // not the app listing opened.
                finish();
            }
        });
        builder.setNegativeButton(R.string.close, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        up_versions_dialog = builder.create();
        up_versions_dialog.setCancelable(false);
        up_versions_dialog.setCanceledOnTouchOutside(false);
        up_versions_dialog.show();
    }

    private void requestUpdateVersion() {
        // mContext is assigned in onCreate, so this return only happens if the method runs before
        // onCreate.
        if (mContext == null) {
            return;
        }
        // Shows the spinner only when it is not already showing and the activity is not finishing,
        // so repeated taps do not call show again.
        if (mLoadingProgressDialog != null && !mLoadingProgressDialog.isShowing() && !this.isFinishing()) {
            mLoadingProgressDialog.show();
        }
        if (requestVersionUpdata == null) {
            requestVersionUpdata = new MoreVersionUpdata();
        }
        // The installed version code is read fresh for each check rather than kept from the first
        // request.
        requestVersionUpdata.curAppVersionId = CommonUtil.getAppVersionCode(mContext);
        HttpUtil.post(mContext, JsonUitls.Parameters(ServiceIds.APP_COMMON_SERVICE, 1, requestVersionUpdata), new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // status 1 means success; any other status carries a "msg"
                Message msg = mHandler.obtainMessage();
                // -1 is the default, so a null response or a null Gson result reaches the handler
                // as a non-success code.
                msg.what = -1;
                try {
                    Log.e("SettingActivity", "版本号请求返回的JSON:" + response);
                    if (response != null) {
                        int state = response.getInt("status");
                        if (state == 1) {
                            // Parses the "data" string with Gson; this local shadows the field of
                            // the same name, which only the handler assigns.
                            VersionUpdate mVersionUpdate = new Gson().fromJson(response.getString("data"), VersionUpdate.class);
                            if (mVersionUpdate != null) {
                                msg.what = state;
                                msg.obj = mVersionUpdate;
                            }
                        } else {
                            msg.what = state;
                            msg.obj = response.getString("msg");
                        }
                    }
                } catch (Exception e) {
                    // If reading the JSON throws, msg is passed to HttpUtil.httpClientExceptionMsg
                    // before being sent.
                    HttpUtil.httpClientExceptionMsg(mContext, msg);
                }
                // Exactly one message is sent per success callback, whatever happened while
                // parsing.
                mHandler.sendMessage(msg);
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Both failure overloads, for a JSON error body and for a plain-text one, pass the
                // handler to HttpUtil.httpClientFailedMsg.
                HttpUtil.httpClientFailedMsg(mContext, mHandler);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                HttpUtil.httpClientFailedMsg(mContext, mHandler);
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the spinner if a check is still in flight when the screen goes away; the field
        // is nulled only in this branch.
        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
            mLoadingProgressDialog.dismiss();
            mLoadingProgressDialog = null;
        }
        // Saves LocationInfo.instan when the stored location-cache flag is false and the address
        // has non-whitespace text; a null or blank address skips the save.
        if(!UserDataMannager.getInstan(mContext).getLocationChaceState()&&LocationInfo.instan.getAddress()!=null&&LocationInfo.instan.getAddress().trim().length()>0){
            Log.e("SettingActivity","更多设置了使用定位的缓存,保存定位数据");
             UserDataMannager.getInstan(mContext).saveLocationInfo(LocationInfo.instan);
        }
    }
}
