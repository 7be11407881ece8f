/*
 * Builds a bottom popup with three wheels for picking a delivery type, a date and a quarter-hour
 * time slot, and reports the choice through a Handler. The label on the type wheel decides the
 * date list: one blank entry for takeaway, the appointment dates or the self-pickup dates. Picking
 * a date rebuilds the hour list from that date's business-hour ranges and caches the result on the
 * PointTime. Wheel moves arrive in onChanged, which calls initChange and initHours, and each
 * adapter rebind redraws the highlighted row. The buttons send message 1 with the filled
 * DeliveryTypeBean or message 2, and a date with no slot can send message 3.
 */
package com.bravovio.wm.client.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.detail.DeliveryTypeBean;
import com.bravovio.wm.client.bean.detail.PointTime;
import com.bravovio.wm.client.util.TimeStringUtil;
import com.bravovio.wm.client.view.wheelview.AbstractWheelTextAdapter;
import com.bravovio.wm.client.view.wheelview.OnWheelChangedListener;
import com.bravovio.wm.client.view.wheelview.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * The same instance is registered as the change listener on all three wheels and as the click
 * listener on both buttons.
 */
public class TimeWindow implements OnWheelChangedListener, android.view.View.OnClickListener
{
    private WheelView mType;
    private WheelView mDate;
    private WheelView mHours;
    private TextView btn_ok;
    private TextView btn_close;
    private Context mContext;
    private StringDataAdapter typeAdapter;
    /**
     * Quarter-hour marks tried for each hour; a slot is offered only if isBusinessHours accepts
     * it.
     */
    private String[] mAllMintues = new String[] { "00", "15", "30", "45" };
    /**
     * Shared HH:mm parser whose Dates fall on the epoch day in the default zone, so they only mean
     * something when compared with each other, as in serverTimeMap.
     */
    SimpleDateFormat housFormat = new SimpleDateFormat("HH:mm");

    /**
     * Type labels in the fixed order takeaway, self pickup, appointment, holding only the types
     * found in deliveryTypeList. The wheel index therefore differs from the type code: codes [2,
     * 4] give index 0 for self pickup and index 1 for appointment.
     */
    private List<String> typeList = new ArrayList<String>();

    /**
     * Dates now on the date wheel, refilled in place by initChange from appointTimes or
     * takeSelfTimes.
     */
    private List<PointTime> dateList = new ArrayList<PointTime>();

    /**
     * Slots on the hour wheel as HH:mm text. initChange may replace this with a new list object,
     * so adapters are rebuilt over the current field.
     */
    private List<String> hoursList = new ArrayList<String>();
    public View parentView = null;
    private PopupWindow pop;
    private View view;
    private String[] typeArray;
    private List<PointTime> appointTimes;
    private List<PointTime> takeSelfTimes;
    private List<Integer> deliveryTypeList;
    /**
     * Index the type wheel is moved to each time PopShow runs; 0 unless setType changes it.
     */
    private int type;

    /**
     * Hour of the first range's start and hour of the last range's end, set by getHousMap; they
     * bound the hour loop in initHours.
     */
    private int startHous;
    private int lastHous;
    private String currentTime;
    /**
     * End text of the last range, added as a final slot when the quarter-hour grid stops short of
     * it.
     */
    private String lastStr;

    int readTime;
    /**
     * Receives what 1 (confirm, obj is typeBean), 2 (close, also sent on a malformed range) and 3
     * (no slot for the chosen date).
     */
    private Handler mHandler = null;
    private String newTime;
    /**
     * Maps each range's start to its end, both as HH:mm millis on the epoch day. It is rebuilt by
     * every getHousMap call and read by isBusinessHours, so it must be set before any slot is
     * checked.
     */
    private Map<Long, Long> serverTimeMap;
    Date lastTime;
    /**
     * Carries the selection both ways: initData restores the wheels from its saved indexes, and
     * onClick writes the new indexes, type code, date and hour back into it.
     */
    private DeliveryTypeBean typeBean;

    public TimeWindow(Context mContext, String currentTime, int readTime, List<PointTime> appointTimes,
                      List<PointTime> takeSelfTimes, List<Integer> deliveryTypeList, Handler mHandler, DeliveryTypeBean typeBean)
    {
        this.mContext = mContext;
        this.mHandler = mHandler;
        view = LayoutInflater.from(this.mContext).inflate(R.layout.dialog_time, null);
        this.appointTimes = appointTimes;
        this.takeSelfTimes = takeSelfTimes;
        this.deliveryTypeList = deliveryTypeList;
        this.currentTime = currentTime;
        this.readTime = readTime;
        this.typeBean = typeBean;
        type = 0;

        // initView must run first because initEvent and initData use the wheel and button fields
        // it fills.
        initView();
        initEvent();
        initData();

        // The popup fills the screen, and its content is the layout whose wheels were prepared
        // above.
        pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void initView()
    {
        mHours = (WheelView) view.findViewById(R.id.id_hours); // 时
        mType = (WheelView) view.findViewById(R.id.id_type); // 类型
        mDate = (WheelView) view.findViewById(R.id.id_date); // 日期
        btn_ok = (TextView) view.findViewById(R.id.btn_ok);
        btn_close = (TextView) view.findViewById(R.id.btn_no);
    }

    /**
     * 监听事件
     */
    private void initEvent()
    {
        mHours.addChangingListener(this);
        mDate.addChangingListener(this);
        mType.addChangingListener(this);
        btn_ok.setOnClickListener(this);
        btn_close.setOnClickListener(this);


        mType.setVisibleItems(3);
        mDate.setVisibleItems(5);
        mHours.setVisibleItems(5);

    }

    private void initData()
    {
        // This label order fixes the index mapping; onClick maps back by comparing the selected
        // label with the same string resources.
        typeList.clear();
        if (deliveryTypeList.contains(1))
        {
            typeList.add(mContext.getString(R.string.takeaway));
        }
        if (deliveryTypeList.contains(2))
        {
            typeList.add(mContext.getString(R.string.self_get));
        }
        if (deliveryTypeList.contains(4))
        {
            typeList.add(mContext.getString(R.string.appoint));
        }
        typeAdapter = new StringDataAdapter(mContext, typeList, mType);
        StringDataAdapter hAdapter = new StringDataAdapter(mContext, hoursList, mHours);

        mType.setViewAdapter(typeAdapter);
        // With no supported type the wheels stay empty, and the confirm button later returns
        // early.
        if (typeList.size() > 0)
        {
            // A saved index of 0 runs initChange directly on the first label. A nonzero index only
            // moves the wheel, so the date and hour lists are filled when onChanged handles that
            // move.
            if (typeBean.typeValue > 0)
            {
                mType.setCurrentItem(typeBean.typeValue);
            } else
            {
                initChange(typeList.get(0));
            }
        }
        // Saved date and hour indexes are restored only if they fall inside the freshly built
        // lists; for example, a saved hour index of 6 with 4 slots is ignored.
        if (typeBean.dateValue < dateList.size())
        {
            mDate.setCurrentItem(typeBean.dateValue);
        }
        if (typeBean.hourValue < hoursList.size())
        {
            mHours.setCurrentItem(typeBean.hourValue);
        }

    }

    /**
     * Fills hoursList for one date and caches it on the PointTime. A non-empty cache is copied
     * instead of rebuilt, while an empty one is rebuilt on every call.
     */
    private void initHours(PointTime time)
    {
        this.hoursList.clear();
        if (time.getHoursList() == null || time.getHoursList().size() == 0)
        {
            // Sets serverTimeMap, startHous, lastHous and lastStr from ranges such as 10:00~14:00;
            // the loop below depends on all four.
            getHousMap(time.getTimes());
            int maxHour = startHous;
            // Example: the ranges 10:00~14:00 and 17:00~21:20 give hours 10 to 21. 10:00 to 14:00
            // pass because both ends are inclusive, 14:15 to 16:45 fail, 17:00 to 21:15 pass and
            // 21:30 fails.
            for (int i = startHous; i <= lastHous; i++)
            {
                newTime = "" + i;
                // Pads single-digit hours so slots read like 09:15, matching the HH:mm form.
                if (i < 10)
                {
                    newTime = "0" + i;
                }

                if (i == maxHour)
                {
                    for (int j = 0; j < 4; j++)
                    {
                        // With a four-element minute array the index length - 4 + j equals j, so
                        // this branch tries the same four marks as the other branch.
                        String timeStr = newTime + ":" + mAllMintues[mAllMintues.length - 4 + j];
                        if (isBusinessHours(timeStr))
                        {
                            hoursList.add(timeStr);
                        }
                    }
                } else
                {
                    for (int j = 0; j < mAllMintues.length; j++)
                    {
                        String timeStr = newTime + ":" + mAllMintues[j];
                        if (isBusinessHours(timeStr))
                        {
                            hoursList.add(timeStr);
                        }
                    }
                }
            }

            // No grid slot fits. If the current clock time, built unpadded such as 9:5, lies in a
            // range, only the last range's end is offered. Otherwise message 3 is sent and the
            // hour wheel keeps its old adapter.
            if (hoursList.size() == 0)
            {
                Date now = Calendar.getInstance().getTime();
                String timeStr = now.getHours() + ":" + now.getMinutes();
                if (isBusinessHours(timeStr))
                {
                    hoursList.add(lastStr);
                    updateHours(0);
                } else
                {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 3;
                    mHandler.sendMessage(msg);
                }
            } else if (isTure(hoursList.get(hoursList.size() - 1), lastStr))
            {
                // Reached when the last grid slot is earlier than lastStr. In the example, 21:15
                // is before 21:20, so 21:20 becomes the final slot; an end of 21:30 adds nothing
                // because it is already listed.
                hoursList.add(lastStr);
                updateHours(0);
            } else
            {
                updateHours(0);
            }
            // The result is stored on the PointTime, creating its list if absent, so returning to
            // this date reuses it.
            if (time.getHoursList() == null)
            {
                time.setHoursList(new ArrayList<String>());
            }
            time.getHoursList().clear();
            time.getHoursList().addAll(hoursList);
        } else
        {
            hoursList.addAll(time.getHoursList());
            updateHours(0);
        }

    }

    /**
     * Always selects row 0 whatever value is passed, then binds a new adapter so the rows reflect
     * the current hoursList and highlight.
     */
    private void updateHours(int value)
    {
        mHours.setCurrentItem(0);
        StringDataAdapter hAdapter = new StringDataAdapter(mContext, hoursList, mHours);
        mHours.setViewAdapter(hAdapter);
    }

    @Override
    public void onClick(View arg0)
    {
        if (arg0.getId() == R.id.btn_ok)
        {
            // With no type label there is nothing to report, so no message is sent.
            if (typeList == null || typeList.size() == 0)
            {
                return;
            }
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            // Stored as wheel indexes, which initData reads back when a window is built with this
            // bean.
            typeBean.typeValue = mType.getCurrentItem();
            typeBean.dateValue = mDate.getCurrentItem();
            typeBean.hourValue = mHours.getCurrentItem();

            // The type code comes from matching the label rather than the index, because the label
            // list skips unsupported types.
            String type = typeList.get(typeBean.typeValue);
            if (type.equals(mContext.getString(R.string.takeaway)))
            {
                typeBean.type = 1;
                // Takeaway has no date or hour, so both are cleared.
                typeBean.date = "";
                typeBean.hour = "";
            } else if (type.equals(mContext.getString(R.string.appoint)))
            {
                typeBean.type = 4;
                // If a list is empty, the date or hour already in the bean is left as it was.
                if (dateList != null && dateList.size() > 0)
                {
                    typeBean.date = dateList.get(typeBean.dateValue).getDate();
                }
                if (hoursList != null && hoursList.size() > 0)
                {
                    typeBean.hour = hoursList.get(typeBean.hourValue);
                }

            } else if (type.equals(mContext.getString(R.string.self_get)))
            {
                typeBean.type = 2;
                if (dateList != null && dateList.size() > 0)
                {
                    typeBean.date = dateList.get(typeBean.dateValue).getDate();
                }
                if (hoursList != null && hoursList.size() > 0)
                {
                    typeBean.hour = hoursList.get(typeBean.hourValue);
                }
            }

            msg.obj = typeBean;
            mHandler.sendMessage(msg);
            return;
        } else if (arg0.getId() == R.id.btn_no)
        {
            // Close does not dismiss the popup here; it only sends message 2.
            Message msg = mHandler.obtainMessage();
            msg.what = 2;
            mHandler.sendMessage(msg);
            return;
        }
    }

    @Override
    public void onChanged(WheelView wv, int oldValue, int newValue)
    {
        try
        {
            // A type change reloads the dates and hours for the new label. Rebinding the same
            // adapter redraws which row is white.
            if (wv == mType)
            {
                initChange(typeList.get(newValue));
                wv.setViewAdapter(typeAdapter);
            } else if (wv == mDate)
            {
                // A date change rebuilds the hours for that date, and updateHours puts the hour
                // wheel back on row 0.
                initHours(dateList.get(newValue));
                DateListAdapter dateAdapter = new DateListAdapter(mContext, dateList, mDate);
                wv.setViewAdapter(dateAdapter);
            } else if (wv == mHours)
            {
                // An hour change only rebinds the adapter, so the highlight follows the new row.
                StringDataAdapter hAdapter = new StringDataAdapter(mContext, hoursList, mHours);
                wv.setViewAdapter(hAdapter);
            }
        } catch (Exception e)
        {
            // Any exception here, such as an index past the end of a list, is caught.
            // getStackTrace only reads the trace, so nothing is printed.
            e.getStackTrace();
        }

    }

    private void initChange(String str)
    {
        // Chooses the date source by label text; a label matching none of the three strings
        // changes nothing.
        if (str.equals(mContext.getString(R.string.takeaway)))
            {
                PointTime time = new PointTime();
                time.setDate("");
                // The hour wheel gets a new one-element list holding an empty string, and the date
                // wheel gets one PointTime with an empty date, so each shows a single blank row.
                hoursList = new ArrayList<String>();
                hoursList.add("");
                dateList.clear();
                dateList.add(time);
                DateListAdapter dateAdapter = new DateListAdapter(mContext, dateList, mDate);
                mDate.setViewAdapter(dateAdapter);
                StringDataAdapter hAdapter = new StringDataAdapter(mContext, hoursList, mHours);
                mHours.setViewAdapter(hAdapter);
            } else if (str.equals(mContext.getString(R.string.appoint)))
            {
                // As with self pickup, an empty list leaves the hour wheel as it was.
                dateList.clear();
                // Only the references are copied, so clearing dateList later leaves appointTimes
                // intact.
                dateList.addAll(appointTimes);
                if (dateList.size() > 0)
                {
                    initHours(dateList.get(0));
                }
                DateListAdapter dateAdapter = new DateListAdapter(mContext, dateList, mDate);
                mDate.setViewAdapter(dateAdapter);
                // Moves the date wheel back to the first date, which matches the hours just built.
                mDate.setCurrentItem(0);

            } else if (str.equals(mContext.getString(R.string.self_get)))
                {
                    dateList.clear();
                    dateList.addAll(takeSelfTimes);
                    if (dateList != null && dateList.size() > 0)
                    {
                        initHours(dateList.get(0));
                    }

                    DateListAdapter dateAdapter = new DateListAdapter(mContext, dateList, mDate);
                    mDate.setViewAdapter(dateAdapter);
                    mDate.setCurrentItem(0);
                }
    }

    public String nHoursAftertoday(int n)
    {
        // Adds n hours to now and formats with a 12-hour hh field and a hyphen before the minutes,
        // so 15:30 prints as 03-30 after the date.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh-mm");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, n);
        Date d = c.getTime();
        String dayAfter = dateFormat.format(d);
        return dayAfter;
    }

    @SuppressLint("SimpleDateFormat")
    public Date nHoursAfterNowDate(int n)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh-mm");
        // Returns now plus n hours as a Date; a negative n moves back in time.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, n);
        return c.getTime();
    }

    public String nDaysAftertoday(int n)
    {
        // Adds n calendar days to today and rolls over months and years; for example, n = 1 on a
        // month's last day gives the first day of the next month.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, n);
        Date d = c.getTime();
        String dayAfter = dateFormat.format(d);
        return dayAfter;
    }

    public Date nDaysAfterNowDate(int n)
    {
        // Same shift as nDaysAftertoday, but returned as a Date that keeps the current time of
        // day.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, n);
        return c.getTime();
    }

    /**
     * The date is parsed in the local zone and n calendar days are added, so the result is D plus
     * n days. Unparseable input leaves dt null, and the setTime call below throws
     * NullPointerException.
     */
    public String nDaysAfterOneDateString(String basicDate, int n)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date dt = null;
        try
        {
            dt = sdf.parse(basicDate);
        } catch (Exception e)
        {
        }

        Calendar c = Calendar.getInstance();
        c.setTime(dt);
        c.add(Calendar.DAY_OF_MONTH, n);
        dt = c.getTime();
        return sdf.format(dt);
    }

    public Date nDaysAfterOneDate(Date dt, int n)
    {
        // Writes the shifted time back into the passed Date and returns that same object, so the
        // caller's Date changes too.
        Calendar c = Calendar.getInstance();
        c.setTime(dt);
        c.add(Calendar.DAY_OF_MONTH, n);
        dt.setTime(c.getTimeInMillis());
        return dt;
    }

    public void setContent(String content)
    {
    }

    public void setType(int type)
    {
        this.type = type;
    }

    @SuppressWarnings("deprecation")
    public void PopShow(View v)
    {
        try
        {
            // Keeps the anchor so PopClose can drop it, and shows the popup at the bottom of the
            // anchor's window.
            parentView = v;

            int[] location = new int[2];
            parentView.getLocationOnScreen(location);

            pop.setBackgroundDrawable(new BitmapDrawable());
            // 设置点击外面区域即可关闭
            pop.setOutsideTouchable(true);

            pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            // Each showing moves the type wheel to the index set through setType.
            mType.setCurrentItem(type);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public boolean IsShow()
    {
        return pop.isShowing();
    }

    public void PopClose()
    {

        if (pop != null)
        {
            // Focus is cleared before dismissing. The window object is kept, so PopShow can show
            // it again.
            pop.setFocusable(false);
            pop.dismiss();
            parentView = null;
        }
    }

    /**
     * True only if nowTime is strictly earlier than lastTime, both read as HH:mm; equal times or
     * unparseable text give false. For example, 21:15 against 21:20 is true and 21:30 against
     * 21:30 is false.
     */
    private boolean isTure(String nowTime, String lastTime)
    {

        boolean f = false;
        try
        {
            Date date1 = housFormat.parse(nowTime);
            Date date2 = housFormat.parse(lastTime);
            if (date1.getTime() < date2.getTime())
            {
                f = true;
            }
        } catch (ParseException e)
        {
            e.printStackTrace();
        }

        return f;
    }

    /**
     * True if the slot lies in any range, with both ends inclusive; unparseable text gives false.
     * serverTimeMap must already be built by getHousMap.
     */
    private boolean isBusinessHours(String busiTime)
    {
        try
        {
            Date date1 = housFormat.parse(busiTime);
            long dateTime = date1.getTime();
            Iterator<Entry<Long, Long>> it = serverTimeMap.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry<Long, Long> entry = it.next();
                System.out.println("key= " + entry.getKey() + " and value= " + entry.getValue());

                if (dateTime >= entry.getKey() && dateTime <= entry.getValue())
                {
                    return true;
                }
            }

        } catch (ParseException e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Each entry must look like start~end in HH:mm. The first entry sets startHous, and the last
     * sets lastHous, lastTime and lastStr; for example, 10:00~14:00 and 17:00~21:20 give 10, 21
     * and 21:20. Equal starts overwrite each other in the map, and an empty array leaves those
     * fields as they were.
     */
    private void getHousMap(String[] timeArray)
    {
        serverTimeMap = new HashMap<Long, Long>();
        String[] times = null;
        try
        {
            for (int i = 0; i < timeArray.length; i++)
            {
                times = timeArray[i].split("~");

                Date date1 = housFormat.parse(times[0]);
                Date date2 = housFormat.parse(times[1]);
                serverTimeMap.put(date1.getTime(), date2.getTime());

                if (i == 0)
                {
                    startHous = date1.getHours();
                }
                if (i == timeArray.length - 1)
                {
                    lastHous = date2.getHours();
                    lastTime = date2;
                    lastStr = times[1];
                }
            }

        } catch (ParseException e)
        {
            // A parse error stops the loop and keeps the ranges read so far, but sends no message.
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e)
        {
            e.printStackTrace();
            Message msg = mHandler.obtainMessage();
            msg.what = 2;
            mHandler.sendMessage(msg);
        }

    }

    /**
     * 字符串列表的适配器
     */
    private class StringDataAdapter extends AbstractWheelTextAdapter
    {
        /**
         * Shows a string list on one wheel, painting the current row white and the other rows with
         * the unread-text colour resource. Because the colour is chosen when a row is bound, the
         * adapter is rebound after every change.
         */
        private List<String> items;
        private Context mContext;
        private WheelView weelView;

        public StringDataAdapter(Context context, List<String> items, WheelView weelView)
        {
            super(context, R.layout.timedialog_item, 0);
            setItemTextResource(R.id.country_name);
            this.weelView = weelView;
            this.mContext = context;
            this.items = items;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent)
        {
            View view = super.getItem(index, cachedView, parent);
            TextView textView = (TextView) view.findViewById(R.id.country_name);
            if (weelView.getCurrentItem() == index)
            {
                textView.setTextColor(Color.WHITE);
            } else
            {
                textView.setTextColor(mContext.getResources().getColor(R.color.individualCenter_promptUnread_textColor));
            }
            return view;
        }

        @Override
        public int getItemsCount()
        {
            // Reads the list object it was given, so its rows follow later changes to that same
            // list.
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index)
        {
            return items.get(index);
        }

        @Override
        public String getItem(int index)
        {
            return null;
        }

    }

    /**
     * 日期列表的适配器
     */
    private class DateListAdapter extends AbstractWheelTextAdapter
    {

        /**
         * Highlights rows the same way as the string adapter and shows each PointTime's date
         * through TimeStringUtil.stringTostring.
         */
        private List<PointTime> items;
        private Context mContext;
        private WheelView weelView;

        public DateListAdapter(Context context, List<PointTime> items, WheelView mHours2)
        {
            super(context, R.layout.timedialog_item, 0);
            setItemTextResource(R.id.country_name);
            this.weelView = mHours2;
            this.mContext = context;
            this.items = items;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent)
        {
            View view = super.getItem(index, cachedView, parent);
            TextView textView = (TextView) view.findViewById(R.id.country_name);
            if (weelView.getCurrentItem() == index)
            {
                textView.setTextColor(Color.WHITE);
            } else
            {
                textView.setTextColor(mContext.getResources().getColor(R.color.individualCenter_promptUnread_textColor));
            }
            return view;
        }

        @Override
        public int getItemsCount()
        {
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index)
        {
            return TimeStringUtil.stringTostring(items.get(index).getDate());
        }

        @Override
        public String getItem(int index)
        {
            return null;
        }
    }

    /**
     * Array-backed variant that marks the current row with the time_text_orange colour.
     */
    private class DateArrayAdapter extends AbstractWheelTextAdapter
    {

        private String items[];
        private Context mContext;
        private WheelView weelView;

        public DateArrayAdapter(Context context, String[] items, WheelView weelView)
        {
            super(context, R.layout.timedialog_item, 0);
            setItemTextResource(R.id.country_name);
            this.weelView = weelView;
            this.mContext = context;
            this.items = items;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent)
        {
            View view = super.getItem(index, cachedView, parent);
            TextView textView = (TextView) view.findViewById(R.id.country_name);
            if (weelView.getCurrentItem() == index)
            {
                textView.setTextColor(mContext.getResources().getColor(R.color.time_text_orange));
            } else
            {
                textView.setTextColor(mContext.getResources().getColor(R.color.individualCenter_promptUnread_textColor));
            }
            return view;
        }

        @Override
        public int getItemsCount()
        {
            return items.length;
        }

        @Override
        protected CharSequence getItemText(int index)
        {
            return items[index];
        }

        @Override
        public String getItem(int index)
        {
            return null;
        }

    }

}
