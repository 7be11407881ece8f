/*
 * Lets the user choose an address, either by typing a keyword or by tapping a remembered entry,
 * and passes the choice to the handler given through setHandler. The choice is sent as a map of
 * address, latitude and longitude strings. Each text change cancels any pending search and
 * schedules a new one 500 ms later through startSearchHandler. That search runs an asynchronous
 * POI query that fills searchAdderess, and replies for a key that is no longer current are
 * ignored. A picked result moves to the front of a history list capped at five, which is saved as
 * JSON and reloaded by initData. initView must run before initListener and initData, because both
 * use the views and adapters it creates.
 */
package com.bravovio.wm.client.module.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.bravovio.wm.client.GlobalValues;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.UserDataMannager;
import com.bravovio.wm.client.adapter.main.LocationEditHistoryAdapter;
import com.bravovio.wm.client.adapter.main.LocationEditSearchAdapter;
import com.bravovio.wm.client.bean.result.SearchAddressBean;
import com.bravovio.wm.client.util.CommonUtil;
import com.bravovio.wm.client.util.GsonUtil;
import com.bravovio.wm.client.util.SPUtil;
import com.bravovio.wm.client.util.ToastUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class LocationEditFragment extends Fragment {


    /**
     * Root of the inflated layout; every findViewById in initView searches inside it, so it must
     * be set first.
     */
    private View allView ;


    private EditText mEditText;
    private TextView searchButton;
    private ImageView editTextClear;


    private ListView historyList;
    private LocationEditHistoryAdapter historyAdapter;
    /**
     * Backing list of historyAdapter, newest first; after each change the adapter is notified, and
     * listRefresh keeps it at five entries or fewer.
     */
    private ArrayList<SearchAddressBean> historyAddress = new ArrayList<SearchAddressBean>();
    private LinearLayout historyListEmptyView;


    private ListView searchList;
    private LocationEditSearchAdapter searchAdapter;
    /**
     * Backing list of searchAdapter; each map holds "name", "address", "latitude" and "longitude"
     * as strings, written in onPoiSearched and read by the searchList click listener.
     */
    private ArrayList<HashMap<String, String>> searchAdderess = new ArrayList<HashMap<String, String>>();
    /**
     * Header row of searchList; it contains searchLoading, and a tap on it cancels the current
     * search.
     */
    private View searchCancle;
    /**
     * Last text seen in the edit box; it lets unchanged text be skipped and stale search replies
     * be discarded.
     */
    private String searchKey;

    private LinearLayout searchLoading;

    /**
     * Debounce timer: message 0 is posted with a 500 ms delay, and removing it before it fires
     * cancels that search.
     */
    private Handler startSearchHandler;
    /**
     * Receives LocationActivity.CALLCODE messages carrying the chosen address map; it must be set
     * before any list item is tapped.
     */
    private Handler responseHandler;


    private Context mContext;

    /**
     * Only used for the log line below.
     */
    private String lng;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Mapping: 0 gives zh_CN, 2 gives en, and 1 or any other value gives zh_TW, because
        // default falls through into case 1.
        switch (GlobalValues.instans.langType) {
            case 0:
                lng = "zh_CN";
                break;
            default:
            case 1:
                lng = "zh_TW";
                break;
            case 2:
                lng = "en";
                break;
        }
        Log.e("LocationSearchAcitivty", "应用的语言: " + lng);
        // Inflated before initView, since the view lookups depend on allView.
        allView = inflater.inflate(R.layout.fragment_location_edit, container, false);

        mContext = getActivity();

        initView();
        initListener();
        initData();
        return allView;
    }

    /**
     * Loads the saved history JSON into historyAddress and hides the "no data" header once at
     * least one entry exists.
     */
    private void initData() {
        SPUtil.init(getActivity());
        String json = UserDataMannager.getInstan(mContext).getSearchAddressHistory();
        if (json != null && json.trim().length() > 0) {
            // The null and size checks skip a JSON value that parses to null or to an empty array.
            ArrayList<SearchAddressBean> temp = (ArrayList<SearchAddressBean>) GsonUtil.getGson().fromJson(json, new TypeToken<List<SearchAddressBean>>() {
            }.getType());
            if(temp != null && temp.size()>0){
                historyAddress.addAll(temp);
                historyAdapter.notifyDataSetChanged();
            }

        }
        if(historyAddress.size() > 0){
            historyListEmptyView.setVisibility(View.GONE);
        }

        Log.e("locationEditFragment" , "历史地址个数  "+historyAddress.size());
    }


    private void initListener() {

        // Clearing the text fires onTextChanged with an empty string, which hides this icon and
        // stops the search.
        editTextClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setText("");
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                editTextClear.setVisibility(s.length() > 0 ? View.VISIBLE: View.GONE);

                String key = s.toString();
                // Identical text returns early, so a repeated setText of the same value schedules
                // nothing.
                if (key.equals(searchKey))
                    return;
                searchKey = key;
                // Cancels the pending search before the new one is scheduled; typing "a" and then
                // "ab" within 500 ms sends only one query, for "ab".
                startSearchHandler.removeMessages(0);
                if (searchKey.length() > 0) {
                    startSearchWork();
                } else {
                    // Empty text hides the loading row and empties and hides the result list.
                    stopSearchWork(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("LocationEditFramgent", "searchKey " + searchKey);
                // searchKey is null before anything has been typed; null or whitespace-only text
                // shows a hint instead of searching.
                if (searchKey == null || searchKey.trim().length() <= 0) {
                    ToastUtil.showST(mContext, R.string.search_input_tips);
                } else {
                    // Goes through the same 500 ms delayed message rather than querying at once.
                    startSearchWork();
                }
            }
        });

        searchCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearchHandler.removeMessages(0);
                stopSearchWork(true);
            }
        });


        // Created on the thread running onCreateView, so handleMessage runs on that thread's
        // looper.
        startSearchHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                searchLoading.setVisibility(View.VISIBLE);
                searchList.setVisibility(View.VISIBLE);
                // Reads the field at the moment the message fires, so the query always uses the
                // latest text, not the text from when it was scheduled.
                initGeoFenceClicent(searchKey);
            }
        };

        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header added in initView, so the first result arrives as 1 and
                // maps to index 0.
                position--;
                SearchAddressBean bean = new SearchAddressBean();
                HashMap<String, String> temp = searchAdderess.get(position);
                String name = temp.get("name");
                String address = temp.get("address");
                // The place name is appended with no separator when the address does not already
                // include it, e.g. "Nathan Road" + "Tower A" gives "Nathan RoadTower A".
                if(!address.contains(name)){
                    address+=name;
                }

                bean.name = name;
                bean.address = address;
                String lon = temp.get("longitude");
                // These strings were built from doubles in onPoiSearched, so they parse back to
                // the same values.
                bean.longitude = Double.parseDouble(lon);
                String lat = temp.get("latitude");
                bean.latitude = Double.parseDouble(lat);

                // Updates and saves the history and hides the result list before the choice is
                // sent on.
                listRefresh(bean);



                HashMap<String, String> result = new HashMap<String, String>();
                result.put("address", address);
                result.put("latitude", lat);
                result.put("longitude", lon);

                // Uses the same key set as the map and history paths, so the receiver handles all
                // three the same way.
                Message msg = new Message();
                msg.what = LocationActivity.CALLCODE;
                msg.obj = result;
                responseHandler.sendMessage(msg);
            }
        });

        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same header offset as in the search list.
                position--;
                SearchAddressBean bean = historyAddress.get(position);

                HashMap<String, String> temp = new HashMap<>();
                temp.put("address", bean.address);
                // Doubles are turned into strings by concatenation to match the format of the
                // search branch.
                temp.put("latitude", bean.latitude + "");
                temp.put("longitude", bean.longitude + "");

                Message msg = new Message();
                msg.what = LocationActivity.CALLCODE;
                msg.obj = temp;
                Log.e("edit", "historyList");
                responseHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Moves bean to the front of the history, removing any entry with an equal address, and keeps
     * at most five entries. Example: [A,B,C,D,E] with C picked gives [C,A,B,D,E]; with a new F it
     * gives [F,A,B,C,D,E], and E is then dropped.
     */
    private void listRefresh(SearchAddressBean bean){

        if(historyAddress.size() > 0){
            int index = -1;
            for (SearchAddressBean node : historyAddress) {
                // Entries are matched on address alone, so two places with the same address
                // collapse into one.
                if(bean.address.equals(node.address)){
                    index = historyAddress.indexOf(node);
                    break;
                }
            }
            if(index > -1){
                historyAddress.remove(index);
            }
            historyAddress.add(0 , bean);
            int size = historyAddress.size();
            if (size > 5){
                historyAddress.remove(size - 1);
            }
            historyAdapter.notifyDataSetChanged();
        }else{

            historyAddress.add(bean);
            historyAdapter.notifyDataSetChanged();
        }
        historyList.setVisibility(View.VISIBLE);
        historyListEmptyView.setVisibility(View.GONE);

        searchAdderess.clear();
        searchAdapter.notifyDataSetChanged();
        searchList.setVisibility(View.GONE);

        // The whole list is written as JSON after every pick; initData reads it back.
        UserDataMannager.getInstan(mContext).saveSearchAddressHistory(GsonUtil.getGson().toJson(historyAddress));
    }


    private void initView() {
        // 查询
        mEditText = (EditText) allView.findViewById(R.id.location_editbar_edittv);  //第二个布局输入框
        editTextClear = (ImageView) allView.findViewById(R.id.location_editbar_clear);
        searchButton = (TextView) allView.findViewById(R.id.location_editbar_searchbtn);   //第二个布局查询按钮
        //历史记录
        historyList = (ListView) allView.findViewById(R.id.location_editbar_hisrotylist);  //第二个布局list
        View header = getActivity().getLayoutInflater().inflate(R.layout.location_edit_historylisthead, null);
        historyListEmptyView = (LinearLayout) header.findViewById(R.id.location_edit_historylisthead_nodata);
        // Passing false makes the header unclickable as a list item, but it still takes position
        // 0, which is why both item listeners subtract one.
        historyList.addHeaderView(header, null, false);
        historyAdapter = new LocationEditHistoryAdapter(getActivity(), historyAddress);
        historyList.setAdapter(historyAdapter);
        //搜索结果
        searchList = (ListView) allView.findViewById(R.id.location_editbar_searchlist);
        searchCancle = getActivity().getLayoutInflater().inflate(R.layout.location_edit_searchlisthead, null);
        searchLoading = (LinearLayout) searchCancle.findViewById(R.id.location_editbar_loadtv);
        // Same arrangement as the history header; as an item it is unclickable, yet its own click
        // listener still cancels the search.
        searchList.addHeaderView(searchCancle, null, false);
        searchAdapter = new LocationEditSearchAdapter(getActivity(), searchAdderess);
        searchList.setAdapter(searchAdapter);
    }


    private void startSearchWork() {
        // A 500 ms delay, so a burst of keystrokes leads to a single query.
        startSearchHandler.sendEmptyMessageDelayed(0, 500);
    }

    //取消按钮显示不显示的方法
    private void stopSearchWork(boolean isClear) {
        // Always hides the loading row; with isClear it also empties the result list and hides it.
        searchLoading.setVisibility(View.GONE);
        searchList.setVisibility(View.VISIBLE);
        if (isClear) {
            searchAdderess.clear();
            searchAdapter.notifyDataSetChanged();
            searchList.setVisibility(View.GONE);
        }

    }

    //搜索
    private void initGeoFenceClicent(final String searchKey) {
        // Guards against a delayed message that fires after the text has been emptied.
        if (searchKey.isEmpty())
            return;

        // Keyword query with an empty category, limited to a fixed city string.
        PoiSearch.Query query = new PoiSearch.Query(searchKey , "" , "香港特别行政区");

        // langType 2 asks for English results; every other value, including the zh_TW case chosen
        // in onCreateView, asks for zh-CN.
        if(GlobalValues.instans.langType == 2){
            ServiceSettings.getInstance().setLanguage("en");
        }else{
            ServiceSettings.getInstance().setLanguage("zh-CN");
        }
        query.setPageSize(5);// 设置每页最多返回多少条poiitem
        query.setPageNum(1);// 设置查第一页

        // The final parameter searchKey shadows the field; the reply check compares this captured
        // key with the field's current value.
        PoiSearch poiSearch = new PoiSearch(getActivity(), query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {

            @Override
            public void onPoiItemSearched(PoiItem item , int rCode) {
            }

            @Override
            public void onPoiSearched(PoiResult result , int rCode) {
                // Each reply for the current key replaces the whole result list. A null or empty
                // reply leaves the list empty and shows a toast.
                if (!searchKey.equals(LocationEditFragment.this.searchKey))
                    return;
                // Runs only for the current key, so a slow reply for older text cannot overwrite
                // newer results.
                searchLoading.setVisibility(View.GONE);
                searchAdderess.clear();
                searchAdapter.notifyDataSetChanged();
                if (result != null && result.getPois() != null && !result.getPois().isEmpty()) {
                    for (PoiItem item : result.getPois()) {
                        HashMap<String, String> temp = new HashMap<>();
                        temp.put("name" , item.getTitle());
                        // District name and snippet are joined with no separator to form the
                        // displayed address.
                        temp.put("address", item.getAdName()+item.getSnippet());
                        temp.put("latitude", item.getLatLonPoint().getLatitude() + "");
                        temp.put("longitude", item.getLatLonPoint().getLongitude() + "");
                        searchAdderess.add(temp);
                    }
                    searchAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showST(mContext, R.string.lenovo_no);
                }
            }
        });
        // Returns at once; the results arrive through onPoiSearched.
        poiSearch.searchPOIAsyn();
    }

    public void setHandler(Handler responseHandler) {
        this.responseHandler = responseHandler;
    }

    private void hiddeKeyPass() {
        // The cast works because mContext holds getActivity() from onCreateView.
        CommonUtil.closeKeyboard((Activity) mContext);
    }
}
