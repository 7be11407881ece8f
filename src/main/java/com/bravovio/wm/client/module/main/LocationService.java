/*
 * Singleton that obtains one AMap location fix at a time and passes it to a Callback as a
 * LocationBean holding longitude, latitude and, on success, a filtered address. Starting a fix
 * sets isLoacting and arms an 18-second timeout on timeoutHandler; a received fix posts message
 * 100 there. Both messages lead to finishLocate, which clears isLoacting and calls the callback
 * once. A request made while a fix is running is queued by reposting message 202 on waitLoaction
 * until isLoacting turns false; a new attempt then starts if the last fix failed. mContext must be
 * set by init before the first requestLocate.
 */
package com.bravovio.wm.client.module.main;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bravovio.wm.client.GlobalValues;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.result.LocationBean;
import com.bravovio.wm.client.util.AddressUtil;
import com.bravovio.wm.client.util.ToastUtil;

import java.util.concurrent.TimeUnit;

public class LocationService {

    /**
     * The constructor creates Handlers with no looper argument, so the class must first be loaded
     * on a thread with a Looper, normally the main thread.
     */
    public final static LocationService instance = new LocationService();

    /**
     * 定位超时时间
     */
    private static final long LOCATION_TIMESOUT = TimeUnit.SECONDS.toMillis(18);//十八秒
    /**
     * Rebuilt on each init; the previous client is stopped and destroyed first.
     */
    public AMapLocationClient mlocationClient;

    /**
     * True from startLocationUpdate until finishLocate; decides whether a request starts a fix or
     * is queued.
     */
    public boolean isLoacting = false;


    /**
     * what 100 means a fix was received; what 0 is the delayed timeout.
     */
    private static Handler timeoutHandler;
    private Context mContext;

    public AMapLocationClientOption mLocationOption = null;

    /**
     * 设置异步回调，用来返回地址
     */
    private Callback locateCallback;


    /**
     * Replaced both when a fix starts and when one arrives, so callers get a new object each time.
     */
    public LocationBean locationBean = new LocationBean();


    /**
     * 是否得到了定位信息
     */
    private boolean isGetLocationDataOk;


    private boolean isNeedAddress;

    /**
     * Reset to false when a fix starts; removerAllLocationListener sets it once.
     */
    private boolean isCloseLocationService;

    private LocationService(){
        timeoutHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 100 comes from the location listener; any other value is the timeout.
                if(msg.what == 100){
                    finishLocate("正常");
                }else{
                    if(isLoacting){
                        // The timeout toast is skipped while a queued request is waiting, since
                        // that request will retry.
                        if(waitLoaction != null && !waitLoaction.hasMessages(202)){
                            ToastUtil.showST(mContext, R.string.request_timeout);
                        }
                        finishLocate("超时");
                    }
                }
            }
        };
    }

    /**
     * Configures a single high-accuracy fix that includes an address; langType 2 selects English
     * address text and any other value selects Chinese.
     */
    private void initLocationClient(Context context) {

        //声明AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否gps优先
        mLocationOption.setGpsFirst(false);
        //设置网络请求超时时间
        mLocationOption.setHttpTimeOut(30000);
        //设置定位间隔
        mLocationOption.setInterval(2000);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(false);
        //设置定位协议
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        //设置是否使用传感器
        mLocationOption.setSensorEnable(true);
        //设置是否开启wifi扫描
        mLocationOption.setWifiScan(true);
        //设置是否开启定位缓存机制
        mLocationOption.setLocationCacheEnable(true);


        if(GlobalValues.instans.langType == 2){
            mLocationOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.EN);
        }else{
            mLocationOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.ZH);
        }

        // Stops and destroys the old client so that two clients never report at once.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = new AMapLocationClient(context);

        mlocationClient.setLocationOption(mLocationOption);

    }

    /**
     * Stores the context, rebuilds the client and attaches a new listener; mLocationListener sets
     * isGetLocationDataOk and posts the finish message.
     */
    public void init(Context context) {
        this.mContext = context;
        initLocationClient(context);
        //声明定位回调监听器
        AMapLocationListener mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                removerAllLocationListener();
                locationBean = new LocationBean();
                lon = aMapLocation.getLongitude();
                lat = aMapLocation.getLatitude();
                locationBean.longitude = lon;
                locationBean.latitude = lat;
                // Error code 0 means success; any other code marks the fix as failed.
                isGetLocationDataOk = aMapLocation.getErrorCode() == 0;
                //获取地址 (a failed fix gives no address, so it counts as a failure)
                locationBean.address = aMapLocation.getErrorCode() != 0 ? "" : AddressUtil.getFilterAddress(aMapLocation.getAddress());
                // Finishing goes through timeoutHandler, so it runs on that handler's thread.
                timeoutHandler.sendEmptyMessage(100);
            }

        };
        //设置定位监听
        mlocationClient.setLocationListener(mLocationListener);
    }

    //开始定位
    public void requestLocate(Callback locateCallback) {
        // Builds a fresh client and listener on every request, releasing the previous client. A
        // request made while locating keeps the running client, whose fix it then waits for.
        if (!isLoacting)
            init(mContext);
        requestLocate(locateCallback, true);
    }

    /**
     * Replaces any callback that has not been called yet, so only the latest requester is
     * answered.
     */
    private void requestLocate(Callback locateCallback, boolean isNeedAddress) {
        this.locateCallback = locateCallback;
        this.isNeedAddress = isNeedAddress;
        if (!isLoacting) {
            startLocationUpdate();
        } else {
            Log.e("LocationService","排队等待定位");
            // Starts the polling loop in waitLoaction.
            waitLoaction.sendEmptyMessage(202);
        }
    }

    private void startLocationUpdate() {
        Log.e("LocationService","开始定位");
        // Set before startLocation so that a request arriving meanwhile is queued.
        isLoacting = true;
        locationBean = new LocationBean();
        isGetLocationDataOk = false;
        isCloseLocationService = false;
        //启动定位
        mlocationClient.startLocation();
        timeoutHandler.removeMessages(0);
        // Re-arms the timeout: a start at time t gives a timeout at t + 18000 ms unless message
        // 100 arrives first.
        timeoutHandler.sendEmptyMessageDelayed(0, LOCATION_TIMESOUT);

    }
    //结束定位
    private void finishLocate(String msg) {
        Log.e("LocationService",msg+"结束定位");
        timeoutHandler.removeMessages(0);
        // Amounts to "a callback exists and either the fix succeeded or nothing is queued". A
        // failed fix with a queued request keeps the callback for the retry.
        if (locateCallback != null && (isGetLocationDataOk || !isGetLocationDataOk && !waitLoaction.hasMessages(202))) {
            isLoacting = false;
            removerAllLocationListener();
            locateCallback.handle(locationBean);
            locateCallback = null;
        }
        // Cleared in every case so the next waitLoaction pass sees the client as free.
        isLoacting = false;
    }


    /**
     * Only sets isCloseLocationService on its first call after a fix starts; later calls return at
     * once.
     */
    private void removerAllLocationListener() {
        if (isCloseLocationService) {
            return;
        }
        isCloseLocationService = true;
    }


    /**
     * Called at most once per request, with the current locationBean.
     */
    public interface Callback {
        public void handle(LocationBean mLocationBean);
    }


    private Handler waitLoaction = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 200 + 2 is the queued-request code 202.
            if (msg.what == 200 + 2) {
                boolean val = isLoacting;

                if (!val) {
                    Log.e("LocationService","排队等待定位解除");
                    if (isGetLocationDataOk) {
                        // The last fix succeeded and has already gone to the latest callback, so
                        // the queue is just dropped.
                        waitLoaction.removeMessages(202);
                    } else {
                        waitLoaction.removeMessages(202);
                        // The last fix failed, so a new attempt starts and reports to the stored
                        // callback.
                        startLocationUpdate();
                    }
                } else {
                    // Still locating: reposts itself and checks again on the next pass of the
                    // looper.
                    waitLoaction.sendEmptyMessage(202);
                }
            }
        }
    };

    /**
     * Coordinates of the last fix received, written by the location listener.
     */
    private double lon;
    private double lat;

}
