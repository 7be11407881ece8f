/*
 * Lets the user reset a six-digit payment password, confirmed by an SMS code sent to the phone
 * number passed in the launching Intent. onCreate binds views, wires listeners and the response
 * handler, then restores any saved send time to resume the resend countdown. Button clicks go
 * through requestData to requestWork, which posts a JSON request whose callback turns the reply
 * into a Message for mHandler on the UI thread. mHandler updates the countdown state shared with
 * cdHandler through sendTime and the saved code time, and finishes the screen once the reset
 * succeeds.
 */
package com.bravovio.wm.client.module.more;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.UserDataMannager;
import com.bravovio.wm.client.bean.request.MoreGetCode;
import com.bravovio.wm.client.bean.request.MorePayPasswdReset;
import com.bravovio.wm.client.constant.More_ActionIds;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.util.NumberFormatUtil;
import com.bravovio.wm.client.util.TimeStringUtil;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.PasswordInputView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.ParseException;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 重置支付密码的Activity
 */
public class WalletPayPwResetActivity extends Activity{

    private Context mContext;
    private Button btn_submit;
    private PasswordInputView psw_text1;//支付密码
    private PasswordInputView psw_text2;//确认密码
    private TextView tv_remain;
    private Button btn_getsVerification;
    private ImageButton btn_back,btn_clear1;//返回按钮、清除验证码按钮
    private InputMethodManager imm;

    private String new_psw = "";//新密码
    private String Confirm_psw = "";//确认密码
    private String pwd;//密码
    private String msgCode = "";
    private String phone = "";//手机号
    private TextView phone_prompt;//短信验证码提示
    private EditText edt_msgNumer;//短信验证码
    private Handler mHandler;//处理数据的句柄
    private Handler cdHandler;//处理倒计时的句柄
    private Date sendTime;//发送验证码的时间
    private MorePayPasswdReset mMorePayPasswdReset;
    private MoreGetCode mMoreGetCode;
    /**
     * Length of the resend window in seconds; cdHandler keeps the button disabled while fewer than
     * this many seconds have passed since sendTime.
     */
    private int reGetSeconds = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psw_reset);
        mContext = this;
        // The order matters: initView binds the views that initEvent attaches listeners to, and
        // initData then creates cdHandler and may start the countdown at once.
        initView();
        initEvent();
        initData();
    }

    /**
     * Restores the time of the last code request so that reopening the screen within the window
     * resumes the countdown instead of re-enabling the button.
     */
    private void initData(){
        String str = UserDataMannager.getInstan(mContext).getCodeTime();//获取发送验证码的时间
        if(!TimeStringUtil.isBlank(str)){
            try {
                sendTime = TimeStringUtil.stringToDate(str);//转成Date
            } catch (ParseException e) {
                // A send time that fails to parse leaves sendTime null, so the countdown is simply
                // not started below.
                e.printStackTrace();
            }
        }
        // Each message recomputes the remaining time from the wall clock rather than decrementing
        // a counter, so a delayed message cannot make the display drift.
        cdHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                Date nowDate = new Date();//当前时间
                // Example: a code sent 15 seconds ago gives seconds = 15, so the button shows 45
                // in place of '#' and a new check is queued one second later.
                int seconds = (int) ((nowDate.getTime() - sendTime.getTime()) / 1000);//求出时差
                // A negative difference, as when the device clock has moved backwards, falls to
                // the else branch and re-enables the button at once.
                if (seconds >= 0 && seconds < reGetSeconds) {//小于60秒，则显示倒计时
                    String str = getString(R.string.login_remain_text)
                            .replace("#", (reGetSeconds - seconds) + "");
                    btn_getsVerification.setText(str);
                    btn_getsVerification.setEnabled(false);
                    // onDestroy sets cdHandler to null, and this check then stops the
                    // once-a-second rescheduling loop.
                    if (cdHandler != null) {
                        cdHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                } else {//超过60秒显示重新发送验证码
                    btn_getsVerification.setText(R.string.verification_tips);
                    btn_getsVerification.setEnabled(true);
                }
                super.handleMessage(msg);
            }
        };
        // sendTime is read without a null check inside handleMessage, so the first message is only
        // posted once a send time exists.
        if (sendTime != null)cdHandler.sendEmptyMessage(0);
    }

    private void initEvent(){
        psw_text1.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int arg2, int count) {
                Log.e("TAG=s.length", s.length() + "");
                // The password views are taken as six digits long, so the keyboard is hidden once
                // the sixth digit is entered.
                if (s.length() == 6) {//当用户输入到第六新数据
                    imm.hideSoftInputFromWindow(psw_text1.getWindowToken(), 0);//隐藏软键盘

                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        psw_text2.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int arg2, int count) {
                if (s.length() == 6) {//当用户输入到第六新数据
                    imm.hideSoftInputFromWindow(psw_text2.getWindowToken(), 0);//隐藏软键盘
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_getsVerification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestData(true);
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation handles four cases in turn: a short new password gets a toast and
                // clears it (both fields if the confirmation is short too); a short confirmation
                // only clears that field; two full but different entries get a toast and clear
                // both; only equal six-digit entries are sent.
                new_psw = psw_text1.getText().toString();
                Confirm_psw = psw_text2.getText().toString();
                Log.i("TAG", "new_psw length" + new_psw.length());//new_psw 新密码
                Log.i("TAG", "Confirm_psw length" + Confirm_psw.length());//Confirm_psw 确认密码

                //判断两次输入的密码是否一致
                boolean b2 = new_psw.equals(Confirm_psw);


                if (new_psw.length() < 6) {
                    ToastUtil.showST(mContext, R.string.pay_six_error);
                    psw_text1.setText("");
                    psw_text1.requestFocus();
                    imm.showSoftInput(psw_text1, InputMethodManager.SHOW_IMPLICIT);
                    if (new_psw.length() < 6 && Confirm_psw.length() < 6) {
                        psw_text1.setText("");
                        psw_text2.setText("");
                        psw_text1.requestFocus();
                        imm.showSoftInput(psw_text1, InputMethodManager.SHOW_IMPLICIT);
                    }
                    return;
                } else {
                    if (Confirm_psw.length() < 6) {
                        psw_text2.setText("");
                        psw_text2.requestFocus();
                        imm.showSoftInput(psw_text2, InputMethodManager.SHOW_IMPLICIT);
                        return;
                    } else {
                        if (b2) {
                            //请求服务器重置密码
                            pwd = NumberFormatUtil.md5(new_psw);
                            requestData(false);
                        } else {
                            if (!b2) {
                                ToastUtil.showST(mContext, R.string.pay_error1);
                                Log.i("TAG", "密码错误");
                                psw_text1.setText("");
                                psw_text2.setText("");
                                psw_text1.requestFocus();
                                imm.showSoftInput(psw_text1, InputMethodManager.SHOW_IMPLICIT);
                                return;
                            }
                        }
                    }
                }

            }
        });

        btn_clear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edt_msgNumer.setText("");
            }
        });
        edt_msgNumer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // msgCode is kept in step with the field on each edit, so requestWork always sends
                // the code as currently typed; the clear button is shown only while the field
                // holds text.
                msgCode = charSequence.toString();
                if (msgCode.length() > 0) {
                    btn_clear1.setVisibility(View.VISIBLE);
                } else {
                    btn_clear1.setVisibility(View.GONE);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Every reply first clears the saved send time; only a successful code request stores a
        // new one, so after a failed request or any reset reply a reopened screen starts with no
        // countdown.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                UserDataMannager.getInstan(mContext).saveCodeTime("");
                // 404 and 405 mark failed or unusable replies; 405 is set by the success callback
                // when the body is null.
                if(msg.what == 404 || msg.what == 405){//请求超时或服务器错误
                    ToastUtil.showST(mContext, R.string.request_timeout);
                    return;
                }
                // arg1 and arg2 carry the service and action ids copied from the reply, telling
                // which request this answer belongs to; what holds the server status, with 1
                // meaning success.
                if (msg.arg1 == 4 && msg.arg2 == 1){//获取验证码
                    if(msg.what == 1){
                        ToastUtil.showST(mContext, R.string.Code_SUCCESS);
                        // Recording the send time here and posting to cdHandler disables the
                        // resend button for the next reGetSeconds seconds.
                        sendTime = new Date();
                        UserDataMannager.getInstan(mContext).saveCodeTime(TimeStringUtil.dateToString(sendTime));//保存发送验证码的时间
                        if (cdHandler != null) {
                            cdHandler.sendEmptyMessage(0);
                        }
                    }else {
                        ToastUtil.showST(mContext, msg.obj.toString());
                    }
                }
                if (msg.arg1 == 16 && msg.arg2 == 18){//重置支付密码
                    if(msg.what == 1){
                        finish();
                    }else{
                        // On a failed reset the server message is shown and the code field is
                        // cleared and focused, so the user can enter the code again while the
                        // passwords stay in place.
                        ToastUtil.showST(mContext, msg.obj.toString());
                        edt_msgNumer.setText("");
                        edt_msgNumer.requestFocus();
                        imm.showSoftInput(edt_msgNumer, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        };
    }

    /**
     * Shows which password box is active by switching its border between the orange and default
     * colours as it gains and loses focus.
     */
    private void initEditViewBg(final PasswordInputView editText) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    editText.setBorderColor(mContext.getResources().getColor(R.color.orange));
                } else {
                    editText.setBorderColor(mContext.getResources().getColor(R.color.default_ev_border_color));
                }
            }
        });
    }

    private void initView(){
        // The launching Intent must carry extras; when the phone string is present, it is masked
        // below.
        phone = getIntent().getExtras().getString("phone");
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.reset);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        psw_text1 = (PasswordInputView) findViewById(R.id.password_text1);
        psw_text2 = (PasswordInputView) findViewById(R.id.password_text2);
        btn_getsVerification = (Button) findViewById(R.id.btn_getsVerification);
        tv_remain = (TextView) findViewById(R.id.tv_remain);
        phone_prompt = (TextView) findViewById(R.id.phone_prompt);
        btn_clear1 = (ImageButton) findViewById(R.id.btn_clear1);
        edt_msgNumer = (EditText) findViewById(R.id.edt_msgNumer);
        String info = "";
        if(phone!= null && phone.trim().length() > 0){
            // The number keeps its first three characters and everything from index 7 on, with
            // four asterisks between; an 11-digit number thus shows its first three and last four
            // digits. The number must be at least 7 characters long for substring(7).
            info = mContext.getString(R.string.pay_info1)+" "+ phone.substring(0,3)+"****"+phone.substring(7)+" "+mContext.getString(R.string.pay_info2);
        }else{
            info = mContext.getString(R.string.pay_info2);
        }
        SpannableString ss = new SpannableString(info);
        // The spans use fixed character offsets into the assembled text, one pair for Chinese and
        // one for any other language; changing pay_info1, pay_info2 or the masking format shifts
        // which characters get the grey colour.
        if (getResources().getConfiguration().locale.getLanguage().startsWith(
                "zh")) {
            ss.setSpan(new ForegroundColorSpan(Color.rgb(126, 124, 124)), 5, 8,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.rgb(126, 124, 124)), 12, 16,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ss.setSpan(new ForegroundColorSpan(Color.rgb(126, 124, 124)), 59, 62,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.rgb(126, 124, 124)), 66, 70,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        phone_prompt.setText(ss);

        initEditViewBg(psw_text1);
        initEditViewBg(psw_text2);
    }

    /**
     * true asks the user service to send an SMS code to the phone, and false sends the new hashed
     * password with the typed code to the wallet service.
     */
    private void requestData(boolean b){
        if(b){//获取验证码
            requestWork(ServiceIds.USER_CENTER, (byte) 1);
        }else{//重置支付密码
            requestWork(ServiceIds.WALLET_SERVICE, More_ActionIds.PAYPASSWDRESET);
        }
    }

    /**
     * Builds the request body from the service and action pair: (4, 1) sends the phone number and
     * (16, 18) sends the code and hashed password. Any other pair posts an empty string. The
     * request objects are created once and reused, with their fields overwritten on each call.
     */
    private void requestWork(final byte serviceId, final byte actionId) {
        if (mContext == null) {
            return;
        }
        Object mObject="";
        if (serviceId == 4 && actionId == 1){
            if(mMoreGetCode == null){
                mMoreGetCode = new MoreGetCode();
            }
            mMoreGetCode.phone = phone;
            mObject=mMoreGetCode;
        }else if(serviceId == 16 && actionId == 18){
            if (mMorePayPasswdReset==null){
                mMorePayPasswdReset=new MorePayPasswdReset();
            }
            mMorePayPasswdReset.code=msgCode;
            mMorePayPasswdReset.pwd=pwd;
            mObject=mMorePayPasswdReset;
        }
        HttpUtil.post(mContext, JsonUitls.Parameters(serviceId, actionId, mObject),
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject json) {
                        // The reply's status and msg are copied into a Message tagged with the
                        // ids, so that mHandler can act on it in the UI thread.
                        Message msg = mHandler.obtainMessage();
                        try {
                            if (serviceId == 4 && actionId == 1){
                                if (null!=json){
                                    Log.e("PayPswResetActivity", "重置支付密码获取验证码返回的JSON:" + json);
                                    msg.arg1 = 4;
                                    msg.arg2 = 1;
                                    msg.what = json.optInt("status");
                                    msg.obj = json.optString("msg");
                                }else{
                                    msg.what = 405;
                                }
                            }else if(serviceId == 16 && actionId == 18){
                                if (null!=json){
                                    Log.e("PayPswResetActivity", "重置支付密码返回的JSON:" + json);
                                    msg.arg1 = 16;
                                    msg.arg2 = 18;
                                    msg.what = json.optInt("status");
                                    msg.obj = json.optString("msg");
                                }else{
                                    msg.what = 405;
                                }
                            }
                        } catch (Exception e) {
                            // An exception while reading the reply passes the partly filled
                            // Message to HttpUtil.httpClientExceptionMsg, which runs before the
                            // message is sent below.
                            HttpUtil.httpClientExceptionMsg(mContext, msg);
                        }
                        mHandler.sendMessage(msg);
                        super.onSuccess(statusCode, headers, json);
                    }

                    @Override
                    public void onFailure(int statusCode,
                                          Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        // Both failure forms, with a JSON error body or with a plain string, are
                        // reported the same way through HttpUtil.httpClientFailedMsg with
                        // mHandler.
                        HttpUtil.httpClientFailedMsg(mContext, mHandler);
                        super.onFailure(statusCode, headers, throwable,errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                        HttpUtil.httpClientFailedMsg(mContext, mHandler);
                        super.onFailure(statusCode, headers, s, throwable);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the queued tick and nulling the handler stops the countdown loop so that it
        // does not keep running after the screen is gone.
        cdHandler.removeMessages(0);
        cdHandler = null;
    }
}
