/*
 * Resolves a coordinate to a readable address off the UI thread and hands it to a Handler as a
 * Message whose obj is a String. getAddressFrom starts a thread running GoogleGeocoder, which
 * fetches Google's geocode JSON through HttpUtils and parses it with JSONUtlis. On any exception
 * it falls back to the platform Geocoder on another thread. Also provides a spherical distance in
 * meters and a check that GPS or network location is enabled, through a lazily created shared
 * instance.
 */
package com.bravovio.wm.client.third.plat.google.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amap.api.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

public class GoogleUtils {
    public static GoogleUtils mGoogleUtils;

    private GoogleUtils() {
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static GoogleUtils getIntans() {
        if (mGoogleUtils == null) {
            mGoogleUtils = new GoogleUtils();
        }
        return mGoogleUtils;
    }

    /**
     * Spherical law of cosines with a 6378.137 km radius, so the result is in meters. The clamp
     * keeps acos from returning NaN when rounding pushes the cosine past ±1. Points one degree of
     * longitude apart on the equator give about 111319 m.
     */
    public double getDistance(LatLng mLatLng1, LatLng mLatLng2) {

        double latitude1 = mLatLng1.latitude * (Math.PI / 180);
        double latitude2 = mLatLng2.latitude * (Math.PI / 180);
        double hd1 = mLatLng1.longitude * (Math.PI / 180);
        double hd2 = mLatLng2.longitude * (Math.PI / 180);
        double cha1 = hd1 - hd2;
        double x = Math.sin(latitude1) * Math.sin(latitude2) + Math.cos(latitude1) * Math.cos(latitude2) * Math.cos(cha1);
        double r = Math.acos(Math.max(-1.0, Math.min(1.0, x))) * 6378.137 * 1000;
        return r;
    }

    /**
     * 通过经纬度获取位置信息
     *
     * @param mContext
     * @param latLng
     * @param handler
     */
    public void getAddressFrom(final Context mContext, LatLng latLng, final Handler handler) {
        // The coordinates are copied into final locals so the anonymous Runnable can read them;
        // the Handler then receives the message from the new thread.
        final double aLatitude = latLng.latitude;
        final double aLongitude = latLng.longitude;
        new Thread(new Runnable() {
            @Override
            public void run() {
                GoogleGeocoder(mContext, aLatitude, aLongitude, handler);
            }
        }).start();
    }

    /**
     * Blocks on network I/O, so it must not run on the UI thread. On success it sends exactly one
     * Message whose obj is a String, with null turned into "". On any exception it instead starts
     * the system Geocoder on a new thread, which sends the message. A non-OK status yields "".
     */
    public void GoogleGeocoder(Context mContext, double latitude, double longitude, Handler mHandler) {

        try {

            // The reply language follows the language of the app's current configuration locale.
            String u = "http://maps.google.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude + "&language=" + mContext.getResources().getConfiguration().locale.getLanguage();
            // getBytes returns null for a non-200 reply, and new String then throws
            // NullPointerException into the catch below, so HTTP errors reach the same fallback as
            // network errors.
            byte[] bs = HttpUtils.getBytes(u);
            String inputStringFromInputStream = new String(bs, "utf-8");
            String address = JSONUtlis.getAddressFromJsonStr(inputStringFromInputStream);
            Log.e("GoogleUtils", "地图页编译获取的地址: " + address);
            if (address == null) {
                address = "";
            }
            Message msg = new Message();
            msg.obj = address;
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            Log.e("LocationDemo", "反编译出错 " + e.toString());
            // The fallback runs on a further thread, so this method returns before that message is
            // sent.
            getAddressWrok(mContext, latitude, longitude, mHandler);
        }
    }

    private void getAddressWrok(final Context mContext, final double matitude, final double mLongitude,
                                final Handler mHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getLocationAddress(mContext, matitude, mLongitude, mHandler);
            }
        }).start();
    }

    private void getLocationAddress(Context mContext, double aLatitude, double aLongitude, Handler mHandler) {

        String adressLine = "";

        // 使用系统 Geocoder 获取地址
        Geocoder mGeocoder = new Geocoder(mContext, Locale.getDefault());

        List<Address> addresses;

        try {

            // At most one result is requested.
            addresses = mGeocoder.getFromLocation(aLatitude, aLongitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address mAddress = addresses.get(0);
                int limit = mAddress.getMaxAddressLineIndex();
                if (1 <= limit) {
                    adressLine = mAddress.getAddressLine(0) + mAddress.getAddressLine(1);
                } else if (0 == limit) {
                    adressLine += mAddress.getAddressLine(0);
                }
            }
            Log.e("GoogleLocation", "系统获取得到的地址: " + adressLine);
            if (adressLine == null) {
                adressLine = "";
            }
            Message msg = new Message();
            msg.obj = adressLine;
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            Log.e("LocationDemo", "系统反编译异常  " + e.toString());
            Message msg = new Message();
            msg.obj = "";
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 判断GPS或网络定位是否开启
     *
     * @param mContext
     * @return
     */
    public static boolean isOPenGPS(Context mContext) {
        // A null context reports false without touching LocationManager; otherwise either provider
        // being enabled is enough.
        if (mContext == null) {
            return false;
        }
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkOn = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return isGPSOn || isNetworkOn;
    }
}
