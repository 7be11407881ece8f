/*
 * Lets the user enter an invitation code and submit it to the user-center service, and closes the
 * screen when the server reports status 1. A non-blank code is trimmed, placed in a JSON object
 * under "invitationedCode" and posted with the loading dialog shown. The HTTP callback turns the
 * reply into a Message whose what is the status and whose obj is the server's text. mHandler then
 * hides the dialog and shows that text as a toast.
 */
package com.bravovio.wm.client.module.more;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.constant.UserCencter_ActionIds;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.util.TimeStringUtil;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请码界面
 */
public class UInviteCodeActivity extends Activity {
    private Context mContext;
    private EditText edt_invitation;
    private LoadingProgressDialog loadingDialoag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_invitation_code);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.invitation_title);
        findViewById(R.id.tv_rightBtn).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_rightBtn)).setText(R.string.tijiao);
        // Created before initEvent wires up the submit button, so postInvitation always has a
        // dialog to show.
        loadingDialoag = LoadingProgressDialog.createDialog(mContext,false);
        initView();
        initEvent();
    }

    private void initView() {
        edt_invitation = (EditText) findViewById(R.id.edt_invitation);
    }

    private void initEvent() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_rightBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dataCheck()){
                    postInvitation(edt_invitation.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Blank input is rejected silently, with no toast and no request.
     */
    private boolean dataCheck() {
        if(TimeStringUtil.isBlank(edt_invitation.getText().toString())){
            return false;
        }
        return true;
    }

    private void postInvitation(String invitationCode) {
        // The dialog is not shown once the activity is finishing, so it is never shown on a
        // closing window.
        if(!UInviteCodeActivity.this.isFinishing())
            loadingDialoag.show();
        JSONObject jsonObject = new JSONObject();
        // If put throws, the trace is printed and the object is posted without the code.
        try {
            jsonObject.put("invitationedCode",invitationCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtil.post(mContext, JsonUitls.Parameters( ServiceIds.USER_CENTER, UserCencter_ActionIds.INVITATION_CODE, jsonObject),new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {
                Message message = mHandler.obtainMessage();
                try {
                    // getInt and getString throw when a key is missing or status is not numeric;
                    // that path goes to httpClientExceptionMsg, and the message is sent either
                    // way.
                    message.what = response.getInt("status");
                    message.obj = response.getString("msg");
                } catch (Exception e) {
                    HttpUtil.httpClientExceptionMsg(mContext, message);
                }
                mHandler.sendMessage(message);
                super.onSuccess(statusCode, headers, response);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                HttpUtil.httpClientFailedMsg(mContext, mHandler);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                HttpUtil.httpClientFailedMsg(mContext, mHandler);
            }
        });
    }

    /**
     * Built as a field initializer, so it exists before onCreate and before any callback; it is
     * bound to the looper of the main thread, where the activity is constructed.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (loadingDialoag != null && loadingDialoag.isShowing() && !UInviteCodeActivity.this.isFinishing()) {
                loadingDialoag.dismiss();
            }
            // Status 1 shows the server's text and closes the screen; any other status shows the
            // text and leaves the code in place for editing.
            if (msg.what == 1) {
                ToastUtil.showST(mContext, (String) msg.obj);
                finish();
            }else {
                ToastUtil.showST(mContext, (String) msg.obj);
            }
        }
    };

}
