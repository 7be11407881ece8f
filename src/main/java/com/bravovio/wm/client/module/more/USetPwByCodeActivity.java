/*
 * Lets a user reset their password with an SMS verification code sent to the phone number passed
 * in the launching Intent. Requesting a code posts to the user-center service. A successful reply
 * stamps the send time both in memory and in UserDataMannager, so the 60-second countdown on the
 * request button carries over when the screen is reopened. The new password is MD5-hashed as it is
 * typed and is submitted together with the entered code. Both network calls report back through
 * mHandler, using what=1 for code sent, 4 for password changed and 0 otherwise, while cdHandler
 * reschedules itself once a second as long as the countdown runs.
 */
package com.bravovio.wm.client.module.more;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.UserDataMannager;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.constant.UserCencter_ActionIds;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.util.NumberFormatUtil;
import com.bravovio.wm.client.util.TimeStringUtil;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.google.gson.JsonObject;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.ParseException;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

public class USetPwByCodeActivity extends Activity {
    private Context mContext;
    private ImageButton btn_back, btn_clear1, btn_clear2;
    private Button btn_submit, btn_getsVerification;
    private EditText edt_new_psw, edt_msgCode;
    private TextView tv_remain;

    /**
     * msgCode holds the raw code text, newPsw the plain password used only for the length check,
     * and new_psw its MD5 hash, which is the value actually sent.
     */
    private String msgCode = "", new_psw = "", newPsw = "";

    private LoadingProgressDialog mLoadingProgressDialog;

    /**
     * Countdown length; cdHandler compares the elapsed whole seconds since sendTime against it.
     */
    private int reGetSeconds = 60;   //重新获取短信验证码等待时间60s

    private String phone = "";
    /**
     * Time of the last successful code request, either loaded from storage in initData or set by
     * mHandler case 1.
     */
    private Date sendTime;



    /** 倒计时 */
    private Handler cdHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd_phone);
        // Order matters: initEvent wires listeners onto views found by initView, and initData may
        // start a countdown that writes to btn_getsVerification right away.
        init();
        initView();
        initEvent();
        initData();
    }

    private void init() {
        mContext = this;
        // This may be null if the extra is absent; the request button checks for null or blank
        // before posting.
        phone = getIntent().getStringExtra("phone");
        String ph = mContext.getString(R.string.getCode_phone) + phone;
        ToastUtil.showLT(mContext, ph);
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.psw_update);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        edt_new_psw = (EditText) findViewById(R.id.edt_new_psw);
        edt_msgCode = (EditText) findViewById(R.id.edt_msgNumer);
        btn_clear1 = (ImageButton) findViewById(R.id.btn_clear1);
        btn_clear2 = (ImageButton) findViewById(R.id.btn_clear2);
        btn_getsVerification = (Button) findViewById(R.id.btn_getsVerification);
        tv_remain = (TextView) findViewById(R.id.tv_remain);
    }

    private void initEvent() {
        // Created once here, shown by changePwdPhone and dismissed by mHandler or onDestroy.
        mLoadingProgressDialog = LoadingProgressDialog.createDialog(mContext, true);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_getsVerification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a whitespace-only number counts as missing.
                if (phone != null && phone.trim().length() > 0) {
                    getMsgCode(phone);
                } else {
                    ToastUtil.showST(mContext, R.string.nophone);
                    return;
                }
            }
        });

        edt_msgCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The code is cached on every keystroke so that submit can read the latest text
                // without querying the view.
                msgCode = s.toString();
                if (msgCode.length() > 0) {
                    btn_clear1.setVisibility(View.VISIBLE);
                } else {
                    btn_clear1.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btn_clear1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                edt_msgCode.setText("");
            }

        });

        edt_new_psw.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                newPsw = s.toString();
                // The hash is recomputed on every change, so new_psw always matches the current
                // field text.
                new_psw = NumberFormatUtil.md5(s.toString());
                if (newPsw.length() > 0) {
                    btn_clear2.setVisibility(View.VISIBLE);
                } else {
                    btn_clear2.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btn_clear2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                edt_new_psw.setText("");
            }

        });

        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The length rule is 6 to 16 characters inclusive, checked on the plain text: 5
                // characters are rejected and 16 are accepted. The code field is not checked here.
                if (newPsw.length() < 6 || newPsw.length() > 16) {
                    ToastUtil.showST(mContext, R.string.mimatishi);
                } else {
                    changePwdPhone(msgCode, new_psw);
                }
            }
        });
    }

    private void initData() {
    /* * 读取上次发送验证码的时间*/
        if (!TimeStringUtil.isBlank(UserDataMannager.getInstan(mContext).getCodeTime())) {
            try {
                sendTime = TimeStringUtil.stringToDate(UserDataMannager.getInstan(mContext).getCodeTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        cdHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Elapsed whole seconds; for example, a code sent 42.7 s ago gives 42, so the
                // button shows 60 - 42 = 18.
                int subSenconds = (int) ((new Date().getTime() - sendTime.getTime())/1000);
                // A negative value (the clock moved back) or 60 or more ends the countdown,
                // re-enabling the button without scheduling another tick.
                if ((subSenconds < 0) || (subSenconds >= reGetSeconds)){
                    btn_getsVerification.setText(R.string.verification_tips);
                    btn_getsVerification.setEnabled(true);
                    return;
                }
                // The '#' placeholder in the resource string is replaced with the remaining
                // seconds.
                btn_getsVerification.setText(getString(R.string.login_remain_text).replace("#", (reGetSeconds - subSenconds) + ""));
                btn_getsVerification.setEnabled(false);
                // The loop stops once onDestroy has cleared cdHandler.
                if(cdHandler != null) {
                    cdHandler.sendEmptyMessageDelayed(0, 1000L);
                }
                super.handleMessage(msg);
            }
        };
        // The countdown starts here only when a previous send time was loaded; otherwise it begins
        // after a successful request.
        if(sendTime != null) {
            cdHandler.sendEmptyMessage(0);
        }
    }

    private void getMsgCode(String phone) {
        JsonObject jo = new JsonObject();
        jo.addProperty("phone", phone);
        // Builds the request string from the user-center service id, the reset-code action id and
        // the phone body.
        String paras = JsonUitls.Parameters(ServiceIds.USER_CENTER, UserCencter_ActionIds.RESET_PW_VERIFICODE, jo);
        HttpUtil.post(mContext, paras, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
                Message msg = mHandler.obtainMessage();
                try {
                    // Status 1 maps to what=1 and anything else to 0; the server's msg text goes
                    // in obj for the toast.
                    msg.what = arg2.getInt("status") == 1 ? 1 : 0;
                    msg.obj = arg2.getString("msg");
                } catch (Exception e) {
                    // When status or msg is missing or mistyped, the HttpUtil helper fills the
                    // message instead, and it is still sent below.
                    HttpUtil.httpClientExceptionMsg(mContext, msg);
                }
                mHandler.sendMessage(msg);
                super.onSuccess(arg0, arg1, arg2);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, Throwable arg2, JSONObject arg3) {
                // On transport failure, the HttpUtil helper is handed mHandler to report the
                // error.
                HttpUtil.httpClientFailedMsg(mContext, mHandler);
                super.onFailure(arg0, arg1, arg2, arg3);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                HttpUtil.httpClientFailedMsg(mContext, mHandler);
            }
        });
    }

    private void changePwdPhone(String msgCode, String psw) {
        JsonObject jo = new JsonObject();
        jo.addProperty("verificCode", msgCode);    //前台发验证码
        jo.addProperty("newPasswd", psw);
        // The dialog is shown only if it is not already visible and the activity is not finishing.
        if (mLoadingProgressDialog != null && !mLoadingProgressDialog.isShowing() && !isFinishing()) {
            mLoadingProgressDialog.show();
        }
        String paras = JsonUitls.Parameters(ServiceIds.USER_CENTER, UserCencter_ActionIds.PHONE_XIAOYAN_UPDATE_PSW_XIUGAI, jo);
        HttpUtil.post(mContext, paras, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
                Message msg = mHandler.obtainMessage();
                try {
                    if(arg2.getInt("status") == 1) {
                        // What 4 keeps password success apart from code success (1), so that
                        // mHandler closes the screen only for this case.
                        msg.what = 4;
                    }else{
                        msg.what = 0;
                    }
                    msg.obj = arg2.getString("msg");
                } catch (Exception e) {
                    HttpUtil.httpClientExceptionMsg(mContext, msg);
                }
                mHandler.sendMessage(msg);
                super.onSuccess(arg0, arg1, arg2);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, Throwable arg2, JSONObject arg3) {
                // Failures in this call are reported through mHandler in the same way as in
                // getMsgCode.
                HttpUtil.httpClientFailedMsg(mContext, mHandler);
                super.onFailure(arg0, arg1, arg2, arg3);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                HttpUtil.httpClientFailedMsg(mContext, mHandler);
            }
        });
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every reply first clears the stored code time, and only case 1 writes a fresh one. A
            // failed request or a finished password change therefore leaves no countdown for the
            // next visit.
            UserDataMannager.getInstan(mContext).saveCodeTime("");
            // Any reply ends the loading state, including replies to code requests, which never
            // show the dialog.
            if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing() && !isFinishing()) {
                mLoadingProgressDialog.dismiss();
            }
            switch (msg.what) {
                case 1:
                    ToastUtil.showST(mContext, R.string.Code_SUCCESS);  //验证码获取成功
                    // sendTime is set before cdHandler is triggered because its first tick reads
                    // it immediately.
                    sendTime = new Date();
                    UserDataMannager.getInstan(mContext).saveCodeTime(TimeStringUtil.dateToString(sendTime));
                    if (cdHandler != null) {
                        cdHandler.sendEmptyMessage(0);
                    }
                    break;
                case 4:   //成功
                    ToastUtil.showST(mContext, (String) msg.obj);
                    // After a successful change the screen closes and returns to the previous
                    // activity.
                    finish();
                    break;
                default:
                    // Failures and other statuses toast the text from obj, either the server's msg
                    // or whatever the HttpUtil helpers supplied.
                    ToastUtil.showST(mContext, (String) msg.obj);
                    break;
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending ticks and nulling the handler keeps the self-rescheduling countdown
        // from posting again after destruction.
        cdHandler.removeMessages(0);
        cdHandler = null;
        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing() && !isFinishing()) {
            mLoadingProgressDialog.dismiss();
        }
    }

}
