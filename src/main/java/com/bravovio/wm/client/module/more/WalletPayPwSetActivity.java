/*
 * Lets the user change the wallet payment password. Three six-character PasswordInputView fields
 * take the current password, the new one and its repeat. The submit listener checks them, hashes
 * the current and new passwords with MD5 and posts both to the wallet service. The HTTP callbacks
 * turn the JSON reply, or a failure, into a Message whose what is the reply status, and the
 * Handler built in initEvents acts on it. onCreate must run initDatas before initViews, because
 * the phone prompt reads the phone extra; the reset link passes the same phone on to
 * WalletPayPwResetActivity.
 */
package com.bravovio.wm.client.module.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.request.MoreReSetPassWd;
import com.bravovio.wm.client.constant.More_ActionIds;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.util.CommonUtil;
import com.bravovio.wm.client.util.NumberFormatUtil;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.PasswordInputView;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.Locale;

/**
 * @description: 修改支付密码界面
 */
public class WalletPayPwSetActivity extends Activity {

    private ImageButton btn_back;

    /**
     * Field 1 holds the current password, field 2 the new password and field 3 its repeat; each is
     * expected to hold six characters.
     */
    private PasswordInputView psw_text1, psw_text2, psw_text3;

    /**
     * 显示手机号码
     */
    private TextView phone_prompt;

    private Button btn_submit;

    private InputMethodManager imm;

    private Context mContext;

    /**
     * Request bean created on the first request and reused, with its fields overwritten on every
     * submission.
     */
    private MoreReSetPassWd mMoreReSetPassWd;

    private TextView btn_reset;

    /**
     * Phone number from the launching intent's "phone" extra; it is shown masked in the prompt and
     * forwarded to the reset screen.
     */
    private String phone;

    /**
     * Receives the server status from the HTTP callbacks; it is created at the end of initEvents,
     * so it exists before any submit click can fire.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psw_change);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.change_pay_pwd);
        findViewById(R.id.tv_rightBtn).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_rightBtn)).setText(R.string.reset);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Set before initViews, which reads string resources through mContext.
        mContext = this;
        // Order matters: initDatas fills phone, which initViews needs to build the prompt, and
        // initEvents attaches listeners to the views that initViews looks up.
        initDatas();
        initViews();
        initEvents();
    }

    /**
     * getExtras() must be non-null, so the activity has to be started with a bundle that carries
     * "phone".
     */
    private void initDatas() {
        // 获取用户手机号码
        phone = getIntent().getExtras().getString("phone");
    }


    /**
     * @description 初始化事件
     */
    private void initEvents() {
        psw_text1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Hides the keyboard as soon as the sixth character arrives; the three watchers
                // differ only in which field's window token they pass.
                if (s.length() == 6) {
                    imm.hideSoftInputFromWindow(psw_text1.getWindowToken(), 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        psw_text2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 6) {
                    imm.hideSoftInputFromWindow(psw_text2.getWindowToken(), 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        psw_text3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() == 6) {
                    imm.hideSoftInputFromWindow(psw_text3.getWindowToken(), 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks the network first, so nothing is validated or hashed while offline.
                if (!CommonUtil.checkNetState(mContext)) {
                    ToastUtil.showST(mContext, R.string.netWorkError);
                    return;
                }
                String psw_New1 = psw_text1.getText().toString();
                String psw_New2 = psw_text2.getText().toString();
                String psw_New3 = psw_text3.getText().toString();

                // Computed up front but only consulted after all three length checks pass; for
                // example, new "654321" and repeat "654320" give false and reach the mismatch
                // branch.
                boolean flag = psw_New2.equals(psw_New3);

                // Only the first field with fewer than six characters is reported per click; it is
                // cleared, focused and given the keyboard, and the flag 1 passed to showSoftInput
                // is InputMethodManager.SHOW_IMPLICIT.
                if (psw_New1.length() < 6) {
                    ToastUtil.showST(mContext, mContext.getString(R.string.pay_six_error));
                    psw_text1.setText("");
                    psw_text1.requestFocus();
                    imm.showSoftInput(psw_text1, 1);
                } else if (psw_New2.length() < 6) {
                    ToastUtil.showST(mContext, R.string.pay_six_error);
                    psw_text2.setText("");
                    psw_text2.requestFocus();
                    imm.showSoftInput(psw_text2, 1);
                } else if (psw_New3.length() < 6) {
                    ToastUtil.showST(mContext, R.string.pay_six_error);
                    psw_text3.setText("");
                    psw_text3.requestFocus();
                    imm.showSoftInput(psw_text3, 1);
                } else if (flag) {
                    String oldPsw = psw_New1.toString();
                    String newPsw = psw_New2.toString();
                    // Only the MD5 digests are sent: field 1 becomes oldPwd and field 2 becomes
                    // newPwd in the request.
                    String pwd_1 = NumberFormatUtil.md5(oldPsw);
                    String pwd_2 = NumberFormatUtil.md5(newPsw);
                    // 调用修改支付密码接口
                    PayPswChangeRequest(pwd_1,pwd_2);
                } else if (!flag) {
                    // Reached whenever the new password and its repeat differ: both are cleared
                    // and focus returns to the new-password field, while the current password is
                    // kept.
                    Log.i("TAG", "密码错误");
                    ToastUtil.showST(mContext, R.string.pay_error1);
                    psw_text2.setText("");
                    psw_text3.setText("");
                    psw_text2.requestFocus();
                    imm.showSoftInput(psw_text2, 1);
                }
            }

        });

        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the reset screen without finishing this one and hands over the same phone
                // extra.
                Intent intent = new Intent(WalletPayPwSetActivity.this,
                        WalletPayPwResetActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("phone", phone);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {

                // 404 and 405 are both shown as a network error; 405 is also what onSuccess sets
                // when the JSON body is null.
                if (msg.what == 404 || msg.what == 405) {
                    ToastUtil.showST(mContext, R.string.netWorkError);
                } else if (msg.what == 1) {
                    // Status 1 is success and closes the screen.
                    finish();
                } else {
                    // Any other status shows the server's msg text and clears only the
                    // current-password field, so msg.obj must hold text here, as onSuccess sets it
                    // from the reply's "msg".
                    ToastUtil.showST(mContext, msg.obj.toString());
                    psw_text1.setText("");
                    psw_text1.requestFocus();
                    imm.showSoftInput(psw_text1, 1);
                }

            }
        };

    }

    /**
     * @description 初始化视图
     */
    private void initViews() {
        btn_back = (ImageButton) findViewById(R.id.btn_back);        
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_reset = (TextView) findViewById(R.id.tv_rightBtn);        
        phone_prompt = (TextView) findViewById(R.id.phone_prompt);
        psw_text1 = (PasswordInputView) findViewById(R.id.password_text1);
        psw_text2 = (PasswordInputView) findViewById(R.id.password_text2);
        psw_text3 = (PasswordInputView) findViewById(R.id.password_text3);
        //动态修改文本颜色
        String content = mContext.getString(R.string.pay_info1) + " " + phone.substring(0, 3)
                + "****" + phone.substring(7) + " " + mContext.getString(R.string.pay_info2);
        // Masks the middle of the number by keeping the first three characters and everything from
        // index 7 on, so 12345678901 shows as 123****8901; phone must have at least 7 characters.
        Spannable sp = new SpannableString(content);
        Locale locale = getResources().getConfiguration().locale;
        // Span offsets are fixed per language: [5,8) and [12,16) in Chinese, otherwise [59,62) and
        // [66,70). They only cover the digits if pay_info1 has the length these offsets assume in
        // that locale.
        if (locale.getLanguage().startsWith("zh")) {
            sp.setSpan(new ForegroundColorSpan(Color.rgb(126, 124, 124)), 5, 8,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new ForegroundColorSpan(Color.rgb(126, 124, 124)), 12, 16,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            sp.setSpan(new ForegroundColorSpan(Color.rgb(126, 124, 124)), 59, 62,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new ForegroundColorSpan(Color.rgb(126, 124, 124)), 66, 70,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        phone_prompt.setText(sp);

        // Gives each password field an orange border while it has focus.
        initEditViewBg(psw_text1);
        initEditViewBg(psw_text2);
        initEditViewBg(psw_text3);

    }

    /**
     * Switches the field's border between the orange and the default colour as focus comes and
     * goes.
     */
    private void initEditViewBg(final PasswordInputView editText) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    editText.setBorderColor(mContext.getResources().getColor(R.color.orange));
                else
                    editText.setBorderColor(mContext.getResources().getColor(R.color.default_ev_border_color));
            }
        });
    }

    /**
     * @description 请求支付密码修改接口
     * @param oldPwd 原密码
     * @param newPwd 新密码
     */
    private void PayPswChangeRequest(String oldPwd, String newPwd) {
        // Returns silently when there is no context, and in that case no message reaches the
        // handler.
        if (mContext == null) {
            return;
        }

        if (mMoreReSetPassWd == null) {
            mMoreReSetPassWd = new MoreReSetPassWd();
        }
        // Overwrites both fields of the shared bean, so each call sends only the latest digests.
        mMoreReSetPassWd.oldPwd = oldPwd;
        mMoreReSetPassWd.newPwd = newPwd;
        HttpUtil.post(mContext,
                JsonUitls.Parameters(ServiceIds.WALLET_SERVICE, More_ActionIds.CHANGEPASSWD, mMoreReSetPassWd),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        // The Message is obtained from mHandler, so the result is handled on the
                        // handler's thread.
                        Message message = mHandler.obtainMessage();
                        try {
                            Log.e("PayPswChangeActivity", "修改密码返回的JSON:" + response);

                            if (response != null) {
                                // optInt gives 0 when "status" is missing; 0 falls to the
                                // handler's generic branch, which shows msg.
                                message.what = response.optInt("status");
                                message.obj = response.optString("msg");
                            } else {
                                message.what = 405;
                            }

                        } catch (Exception e) {
                            // On an exception the message is passed to
                            // HttpUtil.httpClientExceptionMsg and is still sent afterwards.
                            HttpUtil.httpClientExceptionMsg(mContext, message);
                        }
                        mHandler.sendMessage(message);
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        // Both failure overloads, one for JSON error bodies and one for plain-text
                        // error bodies, hand the handler to HttpUtil.httpClientFailedMsg.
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
}
