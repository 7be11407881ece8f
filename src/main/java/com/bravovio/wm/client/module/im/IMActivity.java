/*
 * Runs the customer-service chat screen: every request goes through request(), whose reply handler
 * turns the JSON into a Message for mHandler, which then drives the next step. Each resume first
 * asks for the unread count, and that reply sets pageSize and loads page 1. A page-1 reply
 * replaces the list, an older page is put in front, and a successful send reloads page 1. The
 * messages list is shared by the adapter, the send button and the handler, and a send changes
 * flags on the very ImMessageInfo that is on screen.
 */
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.request.ImMessageReqBean;
import com.bravovio.wm.client.bean.request.SendImOutReqBean;
import com.bravovio.wm.client.bean.result.ImMessageInfo;
import com.bravovio.wm.client.bean.result.NuReadInfo;
import com.bravovio.wm.client.constant.IM_ActionIds;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.third.plat.baidu.notify.IMNotify;
import com.bravovio.wm.client.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线客服聊天：6/3 取未读条数和每页条数，6/1 分页取消息（data 为 ImMessageInfo 数组，旧的在前；
 * 第 1 页最新，下拉取更早的一页），6/2 发送一条文字（发送中 / 发送失败显示在该条，点失败的一条重发）。
 * 页面显示时 IMNotify 不再弹通知，改发 UI 消息 2，这里收到就重新加载。
 */
public class IMActivity extends Activity {

    private Context mContext;
    private PullToRefreshListView lv_refresh;
    private ListView lv_messages;
    private EditText et_input;
    private final List<ImMessageInfo> messages = new ArrayList<ImMessageInfo>();
    private MessageAdapter adapter;
    /** 每页条数：6/3 的 perTime，至少是未读条数，使未读都在第 1 页 */
    private int pageSize = 20;
    /**
     * Set only from a list reply's arg1, so a pull asks for the page after the last one that
     * arrived.
     */
    private int pageNow = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_im);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.im_title);
        lv_refresh = (PullToRefreshListView) findViewById(R.id.lv_im_messages);
        // Pulling stays off until a list reply comes back with a full page.
        lv_refresh.setMode(PullToRefreshBase.Mode.DISABLED);
        lv_refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down from the top asks for the next, older page.
                loadMessages(pageNow + 1);
            }
        });
        lv_messages = lv_refresh.getRefreshableView();
        et_input = (EditText) findViewById(R.id.et_im_input);
        adapter = new MessageAdapter();
        lv_messages.setAdapter(adapter);
        lv_messages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImMessageInfo info = (ImMessageInfo) parent.getItemAtPosition(position);
                // Only a failed message is resent on tap, and it reuses the same object, so it
                // keeps its place in the list.
                if (info != null && info.isFailure) {
                    send(info);
                }
            }
        });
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
                    ImMessageInfo info = new ImMessageInfo();
                    info.content = text;
                    // Added to the list before send so it shows at once, in its sending state, at
                    // the bottom.
                    messages.add(info);
                    et_input.setText("");
                    send(info);
                }
            }
        });
        // Each create registers again and replaces the earlier callback for what 2; returning
        // false reports the message as not handled.
        UiUpdateHandlerUtil.registerCallback(2, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                loadMessages(1);
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the unread request so that, while this screen is shown, IMNotify posts what 2
        // rather than a notification.
        IMNotify.instance.imResumed = true;
        IMNotify.instance.clearImNotify(this);
        // Unread is zeroed here and what 1 is posted so that any screen registered for it can
        // update; nothing is posted when there was no unread.
        if (IMNotify.instance.unread > 0) {
            IMNotify.instance.unread = 0;
            UiUpdateHandlerUtil.updateHandler.sendEmptyMessage(1);
        }
        request(IM_ActionIds.IM_MSG_UNREAD, null, null);
    }

    @Override
    protected void onPause() {
        // Cleared on every pause, so notifications come back while the screen is hidden.
        IMNotify.instance.imResumed = false;
        super.onPause();
    }

    private void loadMessages(int page) {
        ImMessageReqBean bean = new ImMessageReqBean();
        bean.pageNow = page;
        bean.pageSize = pageSize;
        request(IM_ActionIds.IM_MSG_LIST, bean, null);
    }

    private void send(ImMessageInfo info) {
        // Flags are set and the list redrawn before the request, so the row at once reads as
        // sending and the list scrolls to it.
        info.isSending = true;
        info.isFailure = false;
        adapter.notifyDataSetChanged();
        lv_messages.setSelection(adapter.getCount());
        SendImOutReqBean bean = new SendImOutReqBean();
        bean.content = info.content;
        // Passing info lets the reply set its sending and failed flags; other requests pass null.
        request(IM_ActionIds.SEND_IM, bean, info);
    }

    /**
     * what = 动作号（成功），失败为 0 / 404 / 405，obj 为提示文字；取消息时 arg1 = 页码。
     * 发送的一条（sent）在回应时就改掉发送中 / 失败的状态（回调在主线程）。
     */
    private void request(final int actionId, final Object body, final ImMessageInfo sent) {
        HttpUtil.post(mContext, JsonUitls.Parameters(ServiceIds.IM_SERVICE, actionId, body), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Message msg = mHandler.obtainMessage();
                try {
                    // A status other than 1 becomes what 0, with the server's msg text as obj for
                    // the toast.
                    if (response.getInt("status") == 1) {
                        msg.what = actionId;
                        if (actionId == IM_ActionIds.IM_MSG_LIST) {
                            // The page asked for rides in arg1; body is always an ImMessageReqBean
                            // for this action, because loadMessages built it.
                            msg.arg1 = ((ImMessageReqBean) body).pageNow;
                            msg.obj = new Gson().fromJson(response.optString("data"),
                                    new TypeToken<List<ImMessageInfo>>() {}.getType());
                        } else if (actionId == IM_ActionIds.IM_MSG_UNREAD) {
                            msg.obj = new Gson().fromJson(response.optString("data"), NuReadInfo.class);
                        }
                    } else {
                        msg.what = 0;
                        msg.obj = response.getString("msg");
                    }
                } catch (Exception e) {
                    HttpUtil.httpClientExceptionMsg(mContext, msg);
                }
                // The flags are set before the message is posted, so the handler's redraw shows
                // the final state; a send counts as delivered only if what ended as the action id.
                sent(msg.what == actionId);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Both failure callbacks mark the send as failed, then let HttpUtil post the
                // failure message to mHandler.
                sent(false);
                HttpUtil.httpClientFailedMsg(mContext, mHandler);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                sent(false);
                HttpUtil.httpClientFailedMsg(mContext, mHandler);
            }

            private void sent(boolean ok) {
                if (sent != null) {
                    sent.isSending = false;
                    sent.isFailure = !ok;
                }
            }
        });
    }

    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after the screen started finishing are dropped.
            if (isFinishing()) return;
            // Called for every reply, errors included, so the pull spinner never stays up.
            lv_refresh.onRefreshComplete();
            if (msg.what == IM_ActionIds.IM_MSG_UNREAD) {
                NuReadInfo unread = (NuReadInfo) msg.obj;
                // With no unread data the old pageSize stays; page 1 is loaded either way.
                if (unread != null) pageSize = Math.max(unread.count, unread.perTime);
                loadMessages(1);
            } else if (msg.what == IM_ActionIds.IM_MSG_LIST) {
                // A missing data array counts as an empty page, which turns pulling off and, on
                // page 1, leaves only the unsent rows.
                List<ImMessageInfo> page = msg.obj == null ? new ArrayList<ImMessageInfo>() : (List<ImMessageInfo>) msg.obj;
                // Example with pageSize 20: a page of 20 turns on the pull from the top, and a
                // page of 12 turns it off.
                pageNow = msg.arg1;
                // 满页时可能还有更早的消息
                lv_refresh.setMode(page.size() < pageSize ? PullToRefreshBase.Mode.DISABLED : PullToRefreshBase.Mode.PULL_FROM_START);
                if (pageNow == 1) {
                    // 未发出的（发送中、失败）留在最后
                    List<ImMessageInfo> unsent = new ArrayList<ImMessageInfo>();
                    for (ImMessageInfo info : messages) {
                        if (info.isSending || info.isFailure) unsent.add(info);
                    }
                    // Sent messages are dropped here and come back inside the server's page, so a
                    // row never appears twice.
                    messages.clear();
                    messages.addAll(page);
                    messages.addAll(unsent);
                    adapter.notifyDataSetChanged();
                    lv_messages.setSelection(adapter.getCount());
                } else {
                    // Example: 20 older rows put in front make setSelection(20) land on the row
                    // that was first before, so the view does not jump.
                    messages.addAll(0, page);
                    adapter.notifyDataSetChanged();
                    lv_messages.setSelection(page.size());
                }
            } else if (msg.what == IM_ActionIds.SEND_IM) {
                // A successful send reloads page 1, which swaps the local copy for the server's
                // copy.
                loadMessages(1);
            } else {
                // Redraws so that a failed send shows its failed state, then shows the error text
                // as a toast.
                adapter.notifyDataSetChanged();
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
            // Ids are plain positions and change whenever older rows are put in front.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field below is set again for each position.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_im_message, parent, false);
            }
            ImMessageInfo info = messages.get(position);
            // from 0 is drawn right-aligned in orange; any other value is drawn left-aligned in
            // dark text.
            boolean mine = info.from == 0;
            ((LinearLayout) convertView).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
            TextView content = (TextView) convertView.findViewById(R.id.tv_im_content);
            content.setText(info.content);
            content.setTextColor(mContext.getResources().getColor(mine ? R.color.orange : R.color.black_33));
            ((TextView) convertView.findViewById(R.id.tv_im_time)).setText(info.isSending ? getString(R.string.im_sending)
                    : info.isFailure ? getString(R.string.im_failed) : info.getCreateTime());
            return convertView;
        }
    }
}
