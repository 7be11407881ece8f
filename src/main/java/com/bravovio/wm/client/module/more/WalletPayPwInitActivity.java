/*
 * Lets the user set a six-digit payment password. Two PasswordInputView fields collect it, and the
 * submit button checks that both entries have at least six characters and are equal. It then
 * hashes the first entry with NumberFormatUtil.md5 and posts the hash to the wallet service. The
 * HTTP callbacks turn the JSON reply into a Message for mHandler, which shows errors or, on
 * success, records the password state in UserDataMannager and closes the screen. The phone number
 * from the starting Intent is masked and shown as a prompt, and the "from" extra decides whether
 * success also opens WalletActivity.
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
import com.bravovio.wm.client.UserDataMannager;
import com.bravovio.wm.client.bean.request.MoreSetPayPassWd;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.util.NumberFormatUtil;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.bravovio.wm.client.view.PasswordInputView;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 设置支付密码界面
 */
public class WalletPayPwInitActivity extends Activity {

    private Context mContext;
    private Button btn_submit;    //提交
    private ImageButton btn_back; //返回
    private PasswordInputView psw_text1; //设置密码
    private PasswordInputView psw_text2; //再次输入密码

    /**
     * Request bean created on the first submit and reused for later submits; only its pwd field is
     * set here.
     */
    private MoreSetPayPassWd mMoreSetPayPassWd;
    /**
     * Built in initEvents without a Looper argument, so it delivers on the thread running
     * onCreate; the HTTP callbacks only post Messages to it and leave all UI work to
     * handleMessage.
     */
    private Handler mHandler;

    private TextView phone_prompt;
    /**
     * Filled from the "phone" extra in initDatas, which must run before initViews because the
     * prompt text is built from it.
     */
    private String phone = "";
    private InputMethodManager imm;
    private LoadingProgressDialog mLoadingProgressDialog;
    /**
     * Holds the MD5 hash of the entered password, not the digits; it is set just before
     * setPayPassWdRequest reads it.
     */
    private String paypass;
    /**
     * Null when the launching Intent has no "from" extra; in that case a successful save also
     * opens WalletActivity.
     */
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_pay_psw);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.pay_pwd_set);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Bundle bundle = getIntent().getExtras();
        from = bundle.getString("from");
        this.mContext = this;
        // initDatas runs first so phone is set before initViews masks it, and initEvents runs last
        // because its listeners use the views found in initViews.
        initDatas();
        initViews();
        initEvents();
    }

    private void initViews() {
        this.btn_back = (ImageButton) this.findViewById(R.id.btn_back);
        this.btn_submit = (Button) findViewById(R.id.btn_submit);
        this.psw_text1 = (PasswordInputView) this.findViewById(R.id.password_text1);
        this.psw_text2 = (PasswordInputView) this.findViewById(R.id.password_text2);
        this.phone_prompt = (TextView) this.findViewById(R.id.phone_prompt);
        // Masks the number: a number longer than three characters keeps its first three, otherwise
        // only its first one, then "****" and the last character, so "13800138000" becomes
        // "138****0"; phone must be non-empty here or substring throws.
        String str =
                mContext.getString(R.string.pay_info1) + " " + (phone.length() > 3 ? phone.substring(0, 3) : phone.substring(0, 1))
                        + "****" + phone.substring(phone.length() - 1) + " " + mContext.getString(R.string.pay_info2);
        SpannableString styledText = new SpannableString(str);
        // 默认英文
        if (getResources().getConfiguration().locale.getLanguage().startsWith("zh")) {
            // The grey spans use fixed character offsets into the combined string, one pair for
            // Chinese text and one for other languages, so they only line up while pay_info1 and
            // the masked number keep their current lengths, and setSpan throws if an offset passes
            // the end of the string.
            styledText.setSpan(new ForegroundColorSpan(Color.rgb(126, 124, 124)), 5, 8, 33);
            styledText.setSpan(new ForegroundColorSpan(Color.rgb(126, 124, 124)), 12, 16, 33);
        } else {
            styledText.setSpan(new ForegroundColorSpan(Color.rgb(126, 124, 124)), 59, 62, 33);
            styledText.setSpan(new ForegroundColorSpan(Color.rgb(126, 124, 124)), 66, 70, 33);
        }
        this.phone_prompt.setText(styledText);

        mLoadingProgressDialog = LoadingProgressDialog.createDialog(mContext, true);
    }

    private void initEvents() {
        psw_text1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("PayPswSiteActivity", "密码长度: " + s.length());
                // Hides the keyboard once six characters are typed; the before and after callbacks
                // do nothing.
                if (s.length() == 6) {
                    imm.hideSoftInputFromWindow(psw_text1.getWindowToken(), 0);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        psw_text2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 6) {
                    imm.hideSoftInputFromWindow(psw_text2.getWindowToken(), 0);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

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
                String pass1 = psw_text1.getText().toString();
                String pass2 = psw_text2.getText().toString();
                boolean strIsEqual1 = pass1.equals(pass2);
                // Cases are checked in order: a short first entry is handled before the second is
                // looked at, a short second entry alone is cleared without a toast, and only two
                // full, equal entries reach the request.
                if (pass1.length() < 6) {
                    ToastUtil.showST(mContext, mContext.getString(R.string.pay_six_error));
                    psw_text1.setText("");
                    psw_text1.requestFocus();
                    imm.showSoftInput(psw_text1, 1);
                    // Both entries short: the second field is also cleared so the user starts
                    // again from the first.
                    if (pass1.length() < 6 && pass2.length() < 6) {
                        psw_text1.setText("");
                        psw_text2.setText("");
                        psw_text1.requestFocus();
                        imm.showSoftInput(psw_text1, 1);
                    }
                } else if (pass2.length() < 6) {
                    psw_text2.setText("");
                    psw_text2.requestFocus();
                    imm.showSoftInput(psw_text2, 1);
                } else if (strIsEqual1) {
                    // Only the hash goes into the request, not the plain digits.
                    paypass = NumberFormatUtil.md5(pass1.toString());
                    setPayPassWdRequest();
                } else if (!strIsEqual1) {
                    Log.i("TAG", "密码错误");
                    ToastUtil.showST(mContext, mContext.getString(R.string.pay_error1));
                    psw_text1.setText("");
                    psw_text2.setText("");
                    psw_text1.requestFocus();
                    imm.showSoftInput(psw_text1, 1);
                }
            }
        });

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // netWorkError
                if (msg.what == 404 || msg.what == 405) {
                    ToastUtil.showST(mContext, R.string.netWorkError);
                } else if (msg.what == 1) { // 返回成功
                    UserDataMannager.getInstan(mContext).savePayPswState(true);
                    // When from is set the screen just closes back to its caller; when it is null
                    // it first starts WalletActivity with the stored state and phone.
                    if (from == null) {
                        Intent intent = new Intent(WalletPayPwInitActivity.this, WalletActivity.class);
                        Bundle bundle = new Bundle();
                        // Read back right after savePayPswState(true), so havePsw is expected to
                        // be true.
                        boolean havePsw = UserDataMannager.getInstan(mContext).getPayPswState();
                        String phone = UserDataMannager.getInstan(mContext).getUserPhone();
                        bundle.putBoolean("havePsw", havePsw);
                        bundle.putString("phone", phone);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    finish();
                } else {
                    // Other codes carry the server's msg string as obj; a reply with no status
                    // reads as 0 and lands here, with optString giving "" when msg is missing.
                    ToastUtil.showST(mContext, msg.obj.toString());
                }

                // Runs after every message, so the dialog shown in setPayPassWdRequest closes
                // whether the call succeeded or failed.
                if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
                    mLoadingProgressDialog.dismiss();
                }
            }
        };
    }

    private void initDatas() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            phone = bundle.getString("phone");
        }
        Log.e("PayPswSiteActivity", "电话号码: " + phone);
    }

    /**
     * 设置支付密码
     */
    private void setPayPassWdRequest() {
        // onCreate sets mContext before any click can reach here.
        if (mContext == null)
            return;

        // Skips show when the dialog is already up or the activity is finishing, so no dialog is
        // opened over a closing window.
        if (mLoadingProgressDialog != null && !mLoadingProgressDialog.isShowing() && !this.isFinishing()) {
            mLoadingProgressDialog.show();
        }

        if (mMoreSetPayPassWd == null) {
            mMoreSetPayPassWd = new MoreSetPayPassWd();
        }

        mMoreSetPayPassWd.pwd = paypass;
        // Wraps the request bean with JsonUitls.Parameters, using the wallet service id and
        // operation 17, and posts it; the reply arrives in the handler below.
        HttpUtil.post(mContext, JsonUitls.Parameters(ServiceIds.WALLET_SERVICE, 17, mMoreSetPayPassWd),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Message msg = mHandler.obtainMessage();
                        try {
                            Log.e("PayPswSiteActivity", "设置支付密码返回的JSON:" + response);
                            // A null body is treated like a network error by using 404.
                            if (response != null) {
                                if (response.optInt("status") == 1) {// 设置密码成功
                                    msg.what = 1;
                                } else {
                                    msg.what = response.optInt("status");
                                    msg.obj = response.optString("msg");
                                }
                            } else {
                                msg.what = 404;
                            }
                        } catch (Exception e) {
                            // Any exception while reading the reply hands msg to
                            // HttpUtil.httpClientExceptionMsg, and the message is still sent
                            // afterwards.
                            HttpUtil.httpClientExceptionMsg(mContext, msg);
                        }
                        mHandler.sendMessage(msg);
                        super.onSuccess(statusCode, headers, response);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // Both failure overloads, for JSON and for plain-text error bodies, pass
                        // mHandler to HttpUtil.httpClientFailedMsg so the error reaches
                        // handleMessage.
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
        // Dismisses a dialog that is still showing when the activity is destroyed, so its window
        // does not outlive the activity.
        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
            mLoadingProgressDialog.dismiss();
            mLoadingProgressDialog = null;
        }
    }
}
