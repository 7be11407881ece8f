package com.bravovio.wm.client.module.im;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.request.ImMessageReqBean;
import com.bravovio.wm.client.bean.request.SendImOutReqBean;
import com.bravovio.wm.client.bean.result.ImMessageInfo;
import com.bravovio.wm.client.constant.IM_ActionIds;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.third.plat.baidu.notify.IMNotify;
import com.bravovio.wm.client.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线客服聊天：6/1 取最近的消息（data 为 ImMessageInfo 数组，旧的在前），6/2 发送一条文字。
 * 页面显示时 IMNotify 不再弹通知，改发 UI 消息 2，这里收到就重新加载。
 */
public class IMActivity extends Activity {

    private static final int PAGE_SIZE = 50;

    private Context mContext;
    private ListView lv_messages;
    private EditText et_input;
    private final List<ImMessageInfo> messages = new ArrayList<ImMessageInfo>();
    private MessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_im);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.im_title);
        lv_messages = (ListView) findViewById(R.id.lv_im_messages);
        et_input = (EditText) findViewById(R.id.et_im_input);
        adapter = new MessageAdapter();
        lv_messages.setAdapter(adapter);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_im_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = et_input.getText().toString().trim();
                if (text.length() > 0) {
                    SendImOutReqBean bean = new SendImOutReqBean();
                    bean.content = text;
                    request(IM_ActionIds.SEND_IM, bean);
                }
            }
        });
        UiUpdateHandlerUtil.registerCallback(2, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                loadMessages();
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        IMNotify.instance.imResumed = true;
        IMNotify.instance.clearImNotify(this);
        if (IMNotify.instance.unread > 0) {
            IMNotify.instance.unread = 0;
            UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(1);
        }
        loadMessages();
    }

    @Override
    protected void onPause() {
        IMNotify.instance.imResumed = false;
        super.onPause();
    }

    private void loadMessages() {
        ImMessageReqBean bean = new ImMessageReqBean();
        bean.pageNow = 1;
        bean.pageSize = PAGE_SIZE;
        request(IM_ActionIds.IM_MSG_LIST, bean);
    }

    /**
     * what = 动作号（成功），失败为 0 / 404 / 405，obj 为提示文字。
     */
    private void request(final int actionId, Object body) {
        HttpUtil.post(mContext, JsonUitls.Parameters(6, actionId, body), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Message msg = mHandler.obtainMessage();
                try {
                    if (response.getInt("status") == 1) {
                        msg.what = actionId;
                        if (actionId == IM_ActionIds.IM_MSG_LIST) {
                            msg.obj = new Gson().fromJson(response.optString("data"),
                                    new TypeToken<List<ImMessageInfo>>() {}.getType());
                        }
                    } else {
                        msg.what = 0;
                        msg.obj = response.getString("msg");
                    }
                } catch (Exception e) {
                    HttpUtil.httpClientExceptionMsg(mContext, msg);
                }
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                HttpUtil.httpClientFailedMsg(mContext, mHandler);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                HttpUtil.httpClientFailedMsg(mContext, mHandler);
            }
        });
    }

    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) return;
            if (msg.what == IM_ActionIds.IM_MSG_LIST) {
                messages.clear();
                if (msg.obj != null) messages.addAll((List<ImMessageInfo>) msg.obj);
                adapter.notifyDataSetChanged();
                if (!messages.isEmpty()) lv_messages.setSelection(messages.size() - 1);
            } else if (msg.what == IM_ActionIds.SEND_IM) {
                et_input.setText("");
                loadMessages();
            } else {
                ToastUtil.showST(mContext, String.valueOf(msg.obj));
            }
        }
    };

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_im_message, parent, false);
            }
            ImMessageInfo info = messages.get(position);
            boolean mine = info.from == 0;
            ((LinearLayout) convertView).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
            TextView content = (TextView) convertView.findViewById(R.id.tv_im_content);
            content.setText(info.content);
            content.setTextColor(mContext.getResources().getColor(mine ? R.color.orange : R.color.black_33));
            ((TextView) convertView.findViewById(R.id.tv_im_time)).setText(info.getCreateTime());
            return convertView;
        }
    }
}
