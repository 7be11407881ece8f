/*
 * Shows the signed-in account's profile and lets the user change it: username, nickname, phone,
 * WeChat and Facebook bindings, invitation code, password, and logout. Each onResume posts a
 * user-center request, and the parsed UserInfo reaches initData through httpHandler; initData then
 * redraws every row and attaches click listeners that fit the current binding state. Every HTTP
 * reply, good or bad, becomes a Message on httpHandler, which first dismisses the shared loading
 * dialog and then acts on the message code. Most successful changes trigger another load, so the
 * screen is always redrawn from server data rather than patched locally. The fields userInfo,
 * usid, nicheng and type are shared between listeners, requests and callbacks.
 */
package com.bravovio.wm.client.module.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;

import com.bravovio.wm.client.GlobalValues;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.UserDataMannager;
import com.bravovio.wm.client.bean.request.BoundThirdReqBean;
import com.bravovio.wm.client.bean.request.SetUserNameReqBean;
import com.bravovio.wm.client.bean.result.LoginUserInfo;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.constant.UserCencter_ActionIds;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.third.plat.mob.MobLogin;
import com.bravovio.wm.client.third.plat.mob.OnLoginListener;
import com.bravovio.wm.client.util.TimeStringUtil;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.CustomDialog;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

public class UserInfoActivity extends Activity {

    private TextView title;
    private ImageButton btn_back;
    private TextView xuanzhong2;
    private ImageView btn_clear_nicheng;
    private ImageView xuanzhong1;
    private Context mContext;
    private ImageView btn_xiugai_to_right;//修改密码
    private ImageView btn_clear1;//用户ID删除按钮
    private EditText edt_personalInfo_nameID;//用户ID
    /**
     * Written only by the username field's TextWatcher, so it holds the field text exactly as
     * typed, untrimmed; updateUserId sends this value.
     */
    private String usid;//用户ID
    private LinearLayout ll_phone_bound;//手机绑定
    private TextView tv_phone_bound;
    private ImageView iv_tell;
    /**
     * Null until the first code-1 reply arrives, then replaced by every later load; initData and
     * the row click listeners read it through this field, so they always see the latest loaded
     * copy.
     */
    private LoginUserInfo.UserInfo userInfo;
    private LinearLayout ll_weixin_bound;
    private TextView tv_weixin_bound;
    private ImageView iv_weixin;
    private LinearLayout ll_facebook_bound;
    private TextView tv_facebook_bound;
    private ImageView iv_facebook;
    private TextView tv_xiugai;
    private Button btn_login_out;
    private LinearLayout ll_psw_xiugai;
    private EditText edt_personalInfo_nicheng;
    /**
     * Written only by the nickname TextWatcher, including when initData sets the text, and sent
     * unchanged by setNickNameReq.
     */
    private String nicheng;
    /**
     * One dialog shared by all requests: each request shows it only if it is not already showing,
     * and httpHandler dismisses it on any message.
     */
    private LoadingProgressDialog mLoadingProgressDialog;
    private LinearLayout ll_invitation_bound;//邀请码
    private  TextView tv_invitation_bound;
    private ImageView iv_invitation;

    /**
     * Set to 2 (WeChat) or 4 (Facebook) by a row click just before MobLogin.onLogin, then read
     * later by MyOnLoginListener and enableHandler. Both rows are disabled in between, so the
     * value cannot change before the callback.
     */
    private int type;//登录方式
    /**
     * Fallback timer for third-party login. Only message 0 is used: setEnable(false) posts it two
     * minutes ahead, and if no login callback arrives by then, both bind rows are enabled again.
     */
    private Handler enableHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.e("UserInfoActivity"," 第三方登录没能回调，则延时 还原 登录图标的 可用性");
            setEnable(type,true);
        }
    };
    /**
     * The one place where request results touch the views. A Handler built with no Looper argument
     * processes messages on the thread that created it, which is the thread constructing this
     * Activity.
     */
    private Handler httpHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Skips the dismiss when the dialog is absent, already hidden, or the Activity is
            // finishing.
            if(mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing() && !UserInfoActivity.this.isFinishing()) {
                mLoadingProgressDialog.dismiss();
            }
            // Message codes: 1 means bound info was loaded (obj is the UserInfo), 4 means the user
            // name was changed, 5 the nickname was changed, 6 an unbind finished, 7 a bind
            // finished, and 10 logout succeeded. Any other code (0 for every failed reply) shows
            // obj as a String toast.
            if(msg.what == 1){
                // This cast holds because code 1 is only ever sent by getUserBoundInfo, with a
                // Gson-parsed UserInfo as obj.
                userInfo= (LoginUserInfo.UserInfo) msg.obj;
                initData();
            }else if(msg.what == 4){
                // After a successful username change, the confirm and clear controls of both
                // fields are hidden and the cursor removed. The reload then refills the field with
                // the name the server now holds.
                edt_personalInfo_nameID.setCursorVisible(false);
                xuanzhong1.setVisibility(View.GONE);
                xuanzhong2.setVisibility(View.GONE);
                btn_clear1.setVisibility(View.GONE);
                btn_clear_nicheng.setVisibility(View.GONE);
                getUserBoundInfo();
            }else if(msg.what == 5) {
                // Same reset as code 4, done after a successful nickname change.
                edt_personalInfo_nameID.setCursorVisible(false);
                xuanzhong1.setVisibility(View.GONE);
                xuanzhong2.setVisibility(View.GONE);
                btn_clear1.setVisibility(View.GONE);
                btn_clear_nicheng.setVisibility(View.GONE);
                getUserBoundInfo();
            }else if(msg.what == 6) {
                // An unbind changes no view directly; the reload redraws the WeChat and Facebook
                // rows from the new keys.
                getUserBoundInfo();
            }else if(msg.what == 7) {
                // A bind is handled the same way as an unbind: reload and redraw.
                getUserBoundInfo();
            }else if (msg.what == 10){//退出登录
                // Stored login data is cleared only after the server confirms logout, and then the
                // screen closes.
                UserDataMannager.getInstan(mContext).clearUserLoginData();
                finish();
            }else{
                // Every sender of a code outside the list above must put a String in obj, or this
                // cast fails.
                ToastUtil.showST(mContext, (String) msg.obj);
            }
        };
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run first: initView and initEvent use mContext, and initEvent also creates the
        // loading dialog that the first request in onResume shows.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        init();
        initView();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including from the phone, invitation and password
        // screens, so changes made there are shown here.
        getUserBoundInfo();
    }

    private void init() {
        // mContext is used for toasts, intents, dialogs and every HTTP call in this class.
        mContext = this;
    }

    private void initView() {
        title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.person_info_title);

        btn_back = (ImageButton)findViewById(R.id.btn_back);

        edt_personalInfo_nameID = (EditText)findViewById(R.id.edt_personalInfo_nameID);
        // The username field starts locked and non-focusable; only initData unlocks it, and only
        // when canAlterUname is true.
        edt_personalInfo_nameID.setCursorVisible(false);
        edt_personalInfo_nameID.setEnabled(false);
        edt_personalInfo_nameID.setFocusableInTouchMode(false);
        edt_personalInfo_nameID.setFocusable(false);

        btn_clear1 = (ImageView) findViewById(R.id.btn_clear1);
        // The clear and confirm icons stay hidden until the username watcher sees non-empty text.
        btn_clear1.setVisibility(View.GONE);
        xuanzhong1 = (ImageView) findViewById(R.id.xuanzhong1);
        xuanzhong1.setVisibility(View.GONE);

        edt_personalInfo_nicheng = (EditText)findViewById(R.id.edt_personalInfo_nicheng);
        btn_clear_nicheng = (ImageView)findViewById(R.id.btn_clear_nicheng);
        xuanzhong2 = (TextView) findViewById(R.id.xuanzhong2);
        xuanzhong2.setVisibility(View.GONE);

        ll_phone_bound = (LinearLayout) findViewById(R.id.ll_phone_bound);
        tv_phone_bound = (TextView) findViewById(R.id.tv_phone_bound);
        iv_tell = (ImageView) findViewById(R.id.iv_tell);
        // Each row's check icon stays hidden until initData finds the matching binding.
        iv_tell.setVisibility(View.GONE);

        ll_facebook_bound = (LinearLayout)findViewById(R.id.ll_facebook_bound);
        tv_facebook_bound = (TextView)findViewById(R.id.tv_facebook_bound);
        iv_facebook = (ImageView)findViewById(R.id.iv_facebook);
        iv_facebook.setVisibility(View.GONE);

        ll_weixin_bound = (LinearLayout)findViewById(R.id.ll_weixin_bound);
        tv_weixin_bound = (TextView)findViewById(R.id.tv_weixin_bound);
        iv_weixin = (ImageView)findViewById(R.id.iv_weixin);
        iv_weixin.setVisibility(View.GONE);

        ll_invitation_bound = (LinearLayout)findViewById(R.id.ll_invitation_bound);
        tv_invitation_bound = (TextView)findViewById(R.id.tv_invitation_bound);
        iv_invitation = (ImageView)findViewById(R.id.iv_invitation);
        iv_invitation.setVisibility(View.GONE);

        ll_psw_xiugai = (LinearLayout) findViewById(R.id.ll_psw_xiugai);
        tv_xiugai = (TextView) findViewById(R.id.tv_xiugai);
        btn_xiugai_to_right = (ImageView) findViewById(R.id.btn_xiugai_to_right);
        btn_login_out = (Button) findViewById(R.id.btn_login_out);
    }

    private void initEvent() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        edt_personalInfo_nameID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field only shows the cursor; editing is possible only after initData
                // has unlocked it.
                edt_personalInfo_nameID.setCursorVisible(true);
            }
        });
        edt_personalInfo_nameID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // This watcher fires both for typing and for setText in initData. Each change
                // shows this field's controls and hides the nickname's confirm and clear, so only
                // one field offers a confirm at a time. Empty text then hides both username
                // controls again; for example, clearing the field to "" leaves neither visible.
                xuanzhong1.setVisibility(View.VISIBLE);
                xuanzhong2.setVisibility(View.GONE);
                btn_clear_nicheng.setVisibility(View.GONE);
                btn_clear1.setVisibility(View.VISIBLE);
                usid = charSequence.toString();
                if(usid.length()>0){
                    btn_clear1.setVisibility(View.VISIBLE);
                    xuanzhong1.setVisibility(View.VISIBLE);
                }else{
                    btn_clear1.setVisibility(View.GONE);
                    xuanzhong1.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        btn_clear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the watcher above with empty text, which hides this icon and the
                // confirm icon.
                edt_personalInfo_nameID.setText("");
            }
        });
        xuanzhong1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed length must be 5 to 24. For example, "abc" (3 characters) gets the
                // update_username2 toast, while "user12" (6 characters) goes on to the letter
                // check.
                if(usid.trim().length()>=5 && usid.trim().length()<=24){
                    if(usid.trim().length()<=0){//判断字数（必填）
                        ToastUtil.showST(mContext,R.string.user_id);
                        return;
                    }
                    // (?i)[a-z] matches one Latin letter of either case, and find() succeeds if a
                    // letter appears anywhere. "123456" fails with the user_id1 toast; "12a456"
                    // passes.
                    String string = "(?i)[a-z]";//判断有无字母
                    Pattern ps1 = Pattern.compile(string);
                    Matcher ms1 = ps1.matcher(usid.trim());
                    if(ms1.find()){
                        // updateUserId sends usid as typed, not the trimmed string checked above.
                        updateUserId();
                    }else{
                        ToastUtil.showST(mContext,R.string.user_id1);
                        return;
                    }
                }else {
                    ToastUtil.showST(mContext,R.string.update_username2);
                }

            }
        });
        edt_personalInfo_nicheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edt_personalInfo_nicheng.setCursorVisible(true);
            }
        });
        edt_personalInfo_nicheng.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // This mirrors the username watcher: typing here shows this field's confirm and
                // hides the username's confirm and clear. Non-empty text also makes the field
                // focusable in touch mode and requests focus.
                xuanzhong2.setVisibility(View.VISIBLE);
                xuanzhong1.setVisibility(View.GONE);
                btn_clear1.setVisibility(View.GONE);
                nicheng = charSequence.toString();
                edt_personalInfo_nicheng.setFocusable(true);
                if(nicheng.length()>0){
                    edt_personalInfo_nicheng.setFocusableInTouchMode(true);
                    edt_personalInfo_nicheng.requestFocus();
                    xuanzhong2.setVisibility(View.VISIBLE);
                    btn_clear_nicheng.setVisibility(View.VISIBLE);
                }else{
                    // With empty text, both nickname controls are hidden, so a confirm tap is
                    // impossible until something is typed.
                    btn_clear_nicheng.setVisibility(View.GONE);
                    xuanzhong2.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        btn_clear_nicheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting "" fires the nickname watcher, which hides the clear and confirm
                // controls and sets nicheng to "".
                edt_personalInfo_nicheng.setText("");
            }
        });
        xuanzhong2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nicheng stays null until the nickname field's text first changes, and a tap before
                // then does nothing. The server checks the nickname and answers with its message.
                if(nicheng == null)
                    return;
                setNickNameReq();
            }
        });
        //退出
        btn_login_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The global isLogin flag decides the action: confirm and log out when signed in,
                // otherwise open the login screen.
                if(GlobalValues.instans.isLogin){
                    CustomDialog.Builder builder = new CustomDialog.Builder(mContext).setMessage(R.string.isLogOut);
                    builder.setPositiveButton(R.string.Determine, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            // The request is sent before the dialog closes. The screen itself
                            // closes only when code 10 comes back.
                            logout();
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton(R.string.search_btn, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    CustomDialog dialog = builder.create();
                    // Taps outside the dialog do not close it; the user must pick one of its
                    // buttons.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                }else {
                    // When not logged in, the login screen is opened and this screen stays
                    // underneath it.
                    Intent intent = new Intent(mContext, UserLoginActivity.class);
                    startActivity(intent);

                }
            }
        });


        // Created at the end of onCreate, before onResume runs, so the first getUserBoundInfo
        // already finds a dialog to show.
        mLoadingProgressDialog = LoadingProgressDialog.createDialog(mContext,true);

    }

    @SuppressLint("ResourceAsColor")
    private void initData() {

        //昵称 为空则可编辑，有则只显示
        if(userInfo.nickName!=null&&userInfo.nickName.length()>0){
            // setText fires the nickname watcher, so nicheng becomes the loaded value, and the
            // confirm and clear icons show for non-empty text.
            edt_personalInfo_nicheng.setText(userInfo.nickName);
            // Moves the caret to the end of the loaded nickname.
            edt_personalInfo_nicheng.setSelection(userInfo.nickName.length());
            edt_personalInfo_nicheng.setCursorVisible(false);

        }else{
            edt_personalInfo_nicheng.setText("");
            edt_personalInfo_nicheng.setEnabled(true);
            edt_personalInfo_nicheng.setFocusable(true);
            edt_personalInfo_nicheng.setCursorVisible(true);
        }
        //设置用户名
        if(userInfo.canAlterUname){
            // When canAlterUname is true, the field becomes editable and focusable; the else
            // branch locks it again on every redraw.
            edt_personalInfo_nameID.setCursorVisible(true);
            edt_personalInfo_nameID.setEnabled(true);
            edt_personalInfo_nameID.setFocusableInTouchMode(true);
            edt_personalInfo_nameID.setFocusable(true);
            // checkUserName returns true when the name has any non-word character. Such a name is
            // replaced by an empty field: "ab c" (with a space) shows empty, while "abc_12" is
            // shown as is.
            if(!checkUserName(userInfo.userName)){
                edt_personalInfo_nameID.setText(userInfo.userName);
            }else
                edt_personalInfo_nameID.setText("");
            // The field length is checked, not the name, so the selection is set only when the
            // name was actually placed in the field; the caret then sits at its end.
            if(edt_personalInfo_nameID.length()>0){
                edt_personalInfo_nameID.setSelection(userInfo.userName.length());
            }

            // These are hidden after setText because setText has just fired the watcher, which
            // made them visible.
            btn_clear1.setVisibility(View.GONE);
            xuanzhong1.setVisibility(View.GONE);
        }else{
            // Locked branch: the same text rules apply, but the field cannot be focused or edited.
            edt_personalInfo_nameID.setEnabled(false);
            edt_personalInfo_nameID.setFocusableInTouchMode(false);
            edt_personalInfo_nameID.setCursorVisible(false);
            edt_personalInfo_nameID.setFocusable(false);
            if(!checkUserName(userInfo.userName)){
                edt_personalInfo_nameID.setText(userInfo.userName);
            }else
                edt_personalInfo_nameID.setText("");
            if(edt_personalInfo_nameID.length()>0){
                edt_personalInfo_nameID.setSelection(userInfo.userName.length());
            }

            btn_clear1.setVisibility(View.GONE);
            xuanzhong1.setVisibility(View.GONE);
        }
        //绑定手机  可点
        if(userInfo.phone.length()>0) {
            iv_tell.setVisibility(View.VISIBLE);
            String  phone = userInfo.phone;
            // An 11-digit number keeps its first 3 and last 4 characters: "13812345678" becomes
            // "138****5678".
            if(phone.length() == 11){
                tv_phone_bound.setText(phone.substring(0,3)+"****"+phone.substring(7));
            }else if(phone.length() == 8){
                tv_phone_bound.setText(phone.substring(0,2)+"****"+phone.substring(6));
            }
            tv_phone_bound.setTextColor(mContext.getResources().getColor(R.color.gray22));
            ll_phone_bound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // userInfo is read when the row is clicked, so the check uses the latest
                    // loaded data rather than the data from when the listener was attached.
                    if(userInfo == null ){
                        return;
                    }
                    // All seven bindings are passed, including the phone itself, when deciding
                    // whether the bound phone screen may open.
                    boolean  atLeastOneBind = bindCheck_LeastOne(userInfo.phone, userInfo.email, userInfo.weixinKey,userInfo.qqKey,userInfo.sinaweiboKey,userInfo.faceBookKey,userInfo.googleKey);
                    if(atLeastOneBind){

                        Intent intent = new Intent(mContext, UPhoneBoundActivity.class);
                        // The extra "type" is 2 when a phone is already bound and 1 when none is,
                        // as in the else branch below.
                        intent.putExtra("type",2);
                        startActivity(intent);

                    }else{
                        ToastUtil.showST(mContext,R.string.zhishaoBound);
                    }



                }
            });
        }else{
            tv_phone_bound.setText(R.string.no_bound);
            iv_tell.setVisibility(View.GONE);
            tv_phone_bound.setTextColor(mContext.getResources().getColor(R.color.orange22));
            ll_phone_bound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, UPhoneBoundActivity.class);
                    intent.putExtra("type",1);
                    startActivity(intent);
                }
            });
        }

        //绑定faceBook
        if(userInfo.faceBookKey.length()>0) {
            if(userInfo.faceBookName.length()>0) {
                tv_facebook_bound.setText("" + userInfo.faceBookName);
            }else{
                tv_facebook_bound.setText(R.string.yi_bound);
            }
            iv_facebook.setVisibility(View.VISIBLE);
            tv_facebook_bound.setTextColor(mContext.getResources().getColor(R.color.gray22));
            ll_facebook_bound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unbinding is allowed only while bindCheck_LeastOne reports at least one
                    // other binding.
                    boolean  atLeastOneBind = bindCheck_LeastOne(userInfo.phone,userInfo.email,userInfo.weixinKey,userInfo.qqKey,userInfo.sinaweiboKey,"",userInfo.googleKey);
                    if(atLeastOneBind){
                        // bindRemove only opens a confirm dialog; the unbind request with type 4
                        // is sent from its positive button.
                        bindRemove(4,GlobalValues.instans.secretKey);//解绑faceBook
                    }else{
                        ToastUtil.showST(mContext,R.string.zhishaoBound);
                    }
                }
            });
        }else{
            tv_facebook_bound.setText(R.string.no_bound);
            iv_facebook.setVisibility(View.GONE);
            tv_facebook_bound.setTextColor(mContext.getResources().getColor(R.color.orange22));
            //绑 faceBook
            ll_facebook_bound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    type = 4;//登录方式  未绑：可点，绑后 不可点，用来操作对应图标的 可用性
                    setEnable(type,false);//设置不可点
                    // MobLogin starts the Facebook authorization. Its outcome arrives in
                    // MyOnLoginListener, which re-enables the rows and, on success, calls
                    // boundThird with type 4.
                    MobLogin.onLogin(mContext, Facebook.NAME, new MyOnLoginListener());
                }
            });
        }

        //绑定微信
        if(userInfo.weixinKey.length()>0) {
            if(userInfo.weixinName.length()>0){
                tv_weixin_bound.setText("" + userInfo.weixinName);

            }else{
                tv_weixin_bound.setText(R.string.yi_bound);
            }
            iv_weixin.setVisibility(View.VISIBLE);
            tv_weixin_bound.setTextColor(mContext.getResources().getColor(R.color.gray22));
            //绑定了 点击的操作：  解绑
            ll_weixin_bound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty string is passed in place of weixinKey, so the WeChat binding being
                    // removed does not count toward the one binding that must remain.
                    boolean  atLeastOneBind = bindCheck_LeastOne(userInfo.phone,userInfo.email,"",userInfo.qqKey,userInfo.sinaweiboKey,userInfo.faceBookKey,userInfo.googleKey);
                    if(atLeastOneBind){
                        // Type 2 selects WeChat for the unbind request.
                        bindRemove(2,GlobalValues.instans.secretKey);//解绑微信
                    }else{
                        ToastUtil.showST(mContext,R.string.zhishaoBound);
                    }
                }
            });
        }else{
            tv_weixin_bound.setText(R.string.no_bound);
            iv_weixin.setVisibility(View.GONE);
            tv_weixin_bound.setTextColor(mContext.getResources().getColor(R.color.orange22));
            //绑 微信
            ll_weixin_bound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    type = 2;//登录方式  未绑：可点，绑后 不可点，用来操作对应图标的 可用性
                    setEnable(type,false);//设置不可点
                    // Same flow as the Facebook bind, with type 2 and the WeChat platform.
                    MobLogin.onLogin(mContext, Wechat.NAME, new MyOnLoginListener());
                }
            });
        }

        //邀请码
        if(!TimeStringUtil.isBlank(userInfo.invitationedCode)){
            tv_invitation_bound.setText(R.string.have_invitation);
            // Clearing the listener keeps tapping from opening the invite screen once a code
            // exists, even though the previous redraw may have attached one.
            ll_invitation_bound.setOnClickListener(null);
            tv_invitation_bound.setTextColor(mContext.getResources().getColor(R.color.gray22));
        }else{
            tv_invitation_bound.setText(R.string.no_invitation);
            tv_invitation_bound.setTextColor(mContext.getResources().getColor(R.color.orange22));
            ll_invitation_bound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, UInviteCodeActivity.class);
                    startActivity(intent);
                }
            });
        }
        //设置密码
        if(userInfo.canAlterPasswd){//可编辑
            // When canAlterPasswd is true, the row shows the change arrow and asks how to verify.
            // Otherwise, tapping it opens USetLoginPwActivity to set a password.
            btn_xiugai_to_right.setVisibility(View.VISIBLE);
            tv_xiugai.setText(R.string.xiugai);
            tv_xiugai.setVisibility(View.VISIBLE);
            ll_psw_xiugai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseWayDialog();
                }
            });
        }else{
            btn_xiugai_to_right.setVisibility(View.GONE);
            tv_xiugai.setText(R.string.no_set);
            ll_psw_xiugai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, USetLoginPwActivity.class);
                    startActivity(intent);
                }
            });

        }
    }

    /**
     * 点击后立即把两个第三方图标都设置为不可点，再开始请求第三方登录。
     * 防止反复点击
     * @param type 点击的第三方类型 2: 微信 4: FaceBook
     * @param enable 是否可点
     */
    private void setEnable(int type,boolean enable) {
        if(enable){
            // Re-enabling always restores both rows to full opacity and enabled state, whichever
            // one was tapped.
            ll_facebook_bound.setAlpha(1.0F);
            ll_weixin_bound.setAlpha(1.0F);
            ll_facebook_bound.setEnabled(true);
            ll_weixin_bound.setEnabled(true);
            // Removes a pending fallback, so a timer left from this attempt cannot fire later, for
            // example in the middle of a second login attempt.
            if(enableHandler != null && enableHandler.hasMessages(0))
                enableHandler.removeMessages(0);
        }else{
            // Only the tapped row is dimmed to half opacity, but both rows are disabled below.
            if(type == 2){//点的微信
                ll_weixin_bound.setAlpha(0.5F);
                ll_facebook_bound.setAlpha(1.0F);
            }else if(type ==4){//点的facebook
                ll_weixin_bound.setAlpha(1.0F);
                ll_facebook_bound.setAlpha(0.5F);
            }
            ll_weixin_bound.setEnabled(false);
            ll_facebook_bound.setEnabled(false);
            // 2 * 60 * 1000 = 120000 ms, which is two minutes. Message 0 then runs enableHandler,
            // which calls setEnable(type, true).
            enableHandler.sendEmptyMessageDelayed(0,2*60*1000);//开启延时 还原 登录图标的 可用性
        }
    }

    /**
     * 获取用户绑定信息  41
     */
    private void getUserBoundInfo() {

        // Shown before the request only if it exists, is not already showing, and the Activity is
        // not finishing.
        if(mLoadingProgressDialog != null && !mLoadingProgressDialog.isShowing() && !isFinishing()) {
            mLoadingProgressDialog.show();
        }
        // This request has a null body; the reply's data field carries the full UserInfo as a JSON
        // string.
        HttpUtil.post(mContext, JsonUitls.Parameters(ServiceIds.USER_CENTER, UserCencter_ActionIds.GET_USER_INFO, null), new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("UerInfoActivity", "获取用户绑定信息 返回json " + response);
                Gson gson = new Gson();
                Message msg = httpHandler.obtainMessage();
                try {
                    // Status 1 means success: data is parsed by Gson into UserInfo and sent as
                    // code 1. Any other status sends code 0 with the server's msg text.
                    if(response.getInt("status") == 1) {
                        msg.obj =gson.fromJson(response.getString("data"), LoginUserInfo.UserInfo.class);
                        msg.what = 1;
                    }else{
                        msg.what = 0;
                        msg.obj = response.getString("msg");
                    }
                }catch (Exception e){
                    // A parse or key error still reaches sendMessage below, after
                    // HttpUtil.httpClientExceptionMsg has been given the message.
                    HttpUtil.httpClientExceptionMsg(mContext,msg);
                }
                // The message is sent on every path through onSuccess, so the loading dialog is
                // always dismissed.
                httpHandler.sendMessage(msg);
                super.onSuccess(statusCode, headers, response);
            };

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // For transport or HTTP failures, reporting is left to
                // HttpUtil.httpClientFailedMsg, which is given httpHandler itself.
                HttpUtil.httpClientFailedMsg(mContext,httpHandler);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // This overload covers failures with a non-JSON body; super is not called here.
                HttpUtil.httpClientFailedMsg(mContext,httpHandler);
            }


        });

    }

    private void updateUserId() {
        // The request carries the stored secretKey with the new name; success is reported as code
        // 4.
        SetUserNameReqBean bean = new SetUserNameReqBean();
        bean.secretKey = GlobalValues.instans.secretKey;
        bean.newUserName = usid;

        if(mLoadingProgressDialog != null && !mLoadingProgressDialog.isShowing() && !isFinishing()) {
            mLoadingProgressDialog.show();
        }
        // RESET_USER_NAME is posted to the USER_CENTER service; the reply pattern is the same as
        // for every request in this class.
        HttpUtil.post(mContext, JsonUitls.Parameters(ServiceIds.USER_CENTER, UserCencter_ActionIds.RESET_USER_NAME, bean), new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("UerInfoActivity", "修改用户名 返回json " + response);
                Message msg = httpHandler.obtainMessage();

                try {
                    if(response.getInt("status") == 1) {
                        msg.what = 4;
                    }else{
                        msg.what = 0;
                        msg.obj = response.getString("msg");
                    }
                }catch (Exception e){
                    HttpUtil.httpClientExceptionMsg(mContext,msg);
                }
                httpHandler.sendMessage(msg);
                super.onSuccess(statusCode, headers, response);
            };

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                HttpUtil.httpClientFailedMsg(mContext,httpHandler);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                HttpUtil.httpClientFailedMsg(mContext,httpHandler);
            }

        });
    }

    private void setNickNameReq() {
        JsonObject jsonObject = new JsonObject();
        // nicheng is sent exactly as held, with no trimming or length check on the client; the
        // server's msg is shown if it rejects the nickname.
        jsonObject.addProperty("newNickName", nicheng);//新的昵称

        if(mLoadingProgressDialog != null && !mLoadingProgressDialog.isShowing() && !isFinishing()) {
            mLoadingProgressDialog.show();
        }
        // Action id 43 is given as a literal. A successful reply is reported as code 5.
        HttpUtil.post(mContext, JsonUitls.Parameters(ServiceIds.USER_CENTER, 43, jsonObject), new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("UerInfoActivity", "修改昵称 返回json " + response);
                Message msg = httpHandler.obtainMessage();

                try {
                    if(response.getInt("status") == 1) {
                        msg.what = 5;
                    }else{
                        msg.what = 0;
                        msg.obj = response.getString("msg");
                    }
                }catch (Exception e){
                    HttpUtil.httpClientExceptionMsg(mContext,msg);
                }
                httpHandler.sendMessage(msg);
                super.onSuccess(statusCode, headers, response);
            };

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                HttpUtil.httpClientFailedMsg(mContext,httpHandler);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                HttpUtil.httpClientFailedMsg(mContext,httpHandler);
            }

        });
    }
    /**
     * 第三方绑定  19
     */
    private void boundThird(final int type, String str, String str2, String public_str) {
        // The platform's token becomes externalKey, its user name becomes userName, and its user
        // id becomes externalUserId; type is 2 or 4 as set by the row click.
        BoundThirdReqBean bean = new BoundThirdReqBean();
        bean.externalKey = str;
        bean.userName = str2;
        bean.type = type;
        bean.externalUserId =  public_str;

        if(mLoadingProgressDialog != null && !mLoadingProgressDialog.isShowing() && !isFinishing()) {
            mLoadingProgressDialog.show();
        }
        HttpUtil.post(mContext, JsonUitls.Parameters(ServiceIds.USER_CENTER, UserCencter_ActionIds.DI_SHAN_FANG_BOUND, bean), new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("UerInfoActivity", "第三方绑定 返回json " + response);
                Message msg = httpHandler.obtainMessage();

                try {
                    if(response.getInt("status") == 1) {
                        // Success is sent as code 7, which only triggers a reload.
                        msg.what = 7;
                    }else{
                        msg.what = 0;
                        msg.obj = response.getString("msg");
                    }
                }catch (Exception e){
                    HttpUtil.httpClientExceptionMsg(mContext,msg);
                }
                httpHandler.sendMessage(msg);
                super.onSuccess(statusCode, headers, response);
            };

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                HttpUtil.httpClientFailedMsg(mContext,httpHandler);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                HttpUtil.httpClientFailedMsg(mContext,httpHandler);
            }

        });
    }

    /**
     * 第三方解绑
     * @param type  解绑的第三方的类型 2: 微信绑定 4: FaceBook绑 定
     * @param secretKey  秘钥
     */
    private void bindRemove(final int type, String secretKey) {

        // Nothing is sent until the user confirms. Cancelling just closes the dialog, and the
        // binding stays.
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext).setMessage(R.string.ensureJcBoundP);

        builder.setPositiveButton(R.string.jiechu, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                // type is final so that this inner listener can pass it to bindRemoveHttp.
                bindRemoveHttp(type);//解绑第三方
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.search_btn, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        CustomDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void bindRemoveHttp(int type) {
        JsonObject jsonObject = new JsonObject();
        // The body holds only the platform type. Success is sent as code 6, which reloads the
        // rows.
        jsonObject.addProperty("type",type);//解绑的第三方的类型 2: 微信绑定 4: FaceBook绑 定


        if(mLoadingProgressDialog != null && !mLoadingProgressDialog.isShowing() && !isFinishing()) {
            mLoadingProgressDialog.show();
        }
        HttpUtil.post(mContext, JsonUitls.Parameters(ServiceIds.USER_CENTER, UserCencter_ActionIds.JIE_BOUND, jsonObject), new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("UerInfoActivity", "第三方解绑 返回json " + response);
                Message msg = httpHandler.obtainMessage();

                try {
                    if(response.getInt("status") == 1) {
                        msg.what = 6;
                    }else{
                        msg.what = 0;
                        msg.obj = response.getString("msg");
                    }
                }catch (Exception e){
                    HttpUtil.httpClientExceptionMsg(mContext,msg);
                }
                httpHandler.sendMessage(msg);
                super.onSuccess(statusCode, headers, response);
            };

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                HttpUtil.httpClientFailedMsg(mContext,httpHandler);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                HttpUtil.httpClientFailedMsg(mContext,httpHandler);
            }

        });
    }

    /**
     * 登出 62
     */
    private void logout() {

        if(mLoadingProgressDialog != null && !mLoadingProgressDialog.isShowing() && !isFinishing()) {
            mLoadingProgressDialog.show();
        }
        // The logout request has a null body. Success becomes code 10, and the handler then clears
        // local login data and finishes.
        HttpUtil.post(mContext, JsonUitls.Parameters(ServiceIds.USER_CENTER, UserCencter_ActionIds.USER_LOGOUT, null), new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("UerInfoActivity", "退出登录  返回json " + response);
                Message msg = httpHandler.obtainMessage();

                try {
                    if (response.getInt("status") == 1) {
                        msg.what = 10;
                    } else {
                        msg.what = 0;
                        msg.obj = response.getString("msg");
                    }
                } catch (Exception e) {
                    HttpUtil.httpClientExceptionMsg(mContext, msg);
                }
                    httpHandler.sendMessage(msg);
                super.onSuccess(statusCode, headers, response);
            };

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                HttpUtil.httpClientFailedMsg(mContext,httpHandler);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                HttpUtil.httpClientFailedMsg(mContext,httpHandler);
            }

        });
    }


    /**
     * Receives the MobLogin outcome for the bind flow. Each of the four outcome callbacks
     * re-enables both rows through setEnable(type, true), which also cancels the two-minute
     * fallback.
     */
    class MyOnLoginListener implements OnLoginListener {
        @Override
        public boolean onRegister(LoginUserInfo.UserInfo info) {
            // Registration is not part of binding; this returns false without doing anything.
            return false;
        }

        @Override
        public boolean onLogin(Platform platform, HashMap<String, Object> res) {
            Toast.makeText(mContext, R.string.auth_sucessfaul, Toast.LENGTH_SHORT).show();
            setEnable(type,true);//登录成功后，其他图标重新可用
            // The token, user name and user id are read from the platform's stored record and sent
            // to the server with the type chosen at click time.
            boundThird(type,platform.getDb().getToken(),platform.getDb().getUserName(),platform.getDb().getUserId());//第三方绑定
            return false;

        }

        @Override
        public void onError(Platform platform, Throwable t) {
            // On error the rows are re-enabled and the stack trace is printed; no bind request is
            // sent.
            Toast.makeText(mContext, mContext.getString(R.string.auth_error), Toast.LENGTH_SHORT).show();
            setEnable(type,true);//登录错误  其他图标重新可用
            t.printStackTrace();
        }

        @Override
        public void onCancel(Platform platform) {
            // Cancelling shows a toast and re-enables the rows; nothing is sent.
            Toast.makeText(mContext, mContext.getString(R.string.auth_cancel), Toast.LENGTH_SHORT).show();
            setEnable(type,true);//登录取消  其他图标重新可用
        }

        @Override
        public void onDefault() {
            Toast.makeText(mContext, mContext.getString(R.string.auth_error), Toast.LENGTH_SHORT).show();
            setEnable(type,true);//登录失败  其他图标重新可用
        }
    }

    /**
     *
     * @param name 用户名
     * @return true-用户名存在特殊符号、false- 不存在特殊符号
     */
    private boolean checkUserName(String name) {

        // \W matches any character outside letters, digits and underscore. "abc_12" has none, so
        // the method returns false; "ab-c" contains '-', so it returns true.
        String string2 = "\\W";//判断有无特殊符号
        Pattern pa = Pattern.compile(string2);
        Matcher ma = pa.matcher(name);
        if(ma.find()){
            return true;
        }else{
            return  false;
        }
    }

    /**
     * 所有绑定中至少保留一个
     * @return  至少有一个绑定：true  都没有：false
     */
    private boolean bindCheck_LeastOne(String phone, String email, String weixinKey, String qqKey, String sinaweiboKey, String faceBookKey, String googleKey) {

        // The first five values are trimmed before their lengths are tested, the last two are not,
        // so a key made only of spaces counts only when it is faceBookKey or googleKey. For
        // example, phone "  " alone gives false.
        if(phone.trim().length()>0||email.trim().length()>0||weixinKey.trim().length()>0||qqKey.trim().length()>0
                ||sinaweiboKey.trim().length()>0||faceBookKey.length()>0||googleKey.length()>0){
            return true;
        }
        return false;
    }

    /**
     *  修改密码时选择方式：旧密码或短信验证码
     */
    private void chooseWayDialog() {
        // With a phone on record, the user chooses between the old password and an SMS code.
        // Without a phone, a single dialog offers only the old-password screen.
        if(userInfo.phone.length()>0){

            CustomDialog.Builder builder = new CustomDialog.Builder(mContext).setMessage(R.string.chooseWay);
            builder.setPositiveButton(R.string.oldpsw, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(mContext, UsetPwByOldAcitity.class);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(R.string.msgpsw, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    // The phone is checked again when the button is pressed, and then passed to
                    // USetPwByCodeActivity as the "phone" extra.
                    if(userInfo.phone.length()>0){
                        Intent intent = new Intent(mContext, USetPwByCodeActivity.class);
                        intent.putExtra("phone",userInfo.phone);
                        startActivity(intent);
                        dialog.dismiss();
                    }else{
                        ToastUtil.showST(mContext,R.string.boundshouji);
                    }

                }
            });
            CustomDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }else{
            // Here the dialog message itself is the old-password text; confirming opens
            // UsetPwByOldAcitity, and cancel just closes the dialog.
            CustomDialog.Builder builder = new CustomDialog.Builder(mContext).setMessage(R.string.oldpsw);
            builder.setPositiveButton(R.string.order_menu_ok, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(mContext, UsetPwByOldAcitity.class);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(R.string.pay_cancel, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            CustomDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }



    }


    @Override
    protected void onDestroy() {
        // Any pending message 0 is removed so the delayed re-enable cannot touch views after
        // destroy. setEnable skips the handler after this, because the handler is then null.
        if(enableHandler.hasMessages(0))
            enableHandler.removeMessages(0);
        // The reference is dropped after the pending fallback is removed.
        enableHandler = null;
        // Activity teardown runs after the handler cleanup above.
        super.onDestroy();
    }
}
