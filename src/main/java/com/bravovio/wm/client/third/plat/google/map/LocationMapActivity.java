/*
 * Lets the user pick a location by panning an AMap map, starting from the latitude, longitude and
 * address in the launching intent's extras. Each finished camera move that shifts the center
 * records it in backLatLng and sets isChange. On OK, an unmoved map returns the original address
 * and coordinates at once. A moved map disables OK and reverse-geocodes the center through AMap's
 * GeocodeSearch, returning the formatted address on success. Results go back as RESULT_OK on the
 * launching intent, while the back button closes without a result.
 */
package com.bravovio.wm.client.third.plat.google.map;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.third.plat.Location.LocationUtil;

import java.util.Locale;

/**
 * 位置定位地图选择地址
 *
 */
@SuppressWarnings("deprecation")
public class LocationMapActivity extends FragmentActivity implements OnCameraChangeListener {

    private AMap aMap;
    private TextView addresstv, btnOk;
    /**
     * Becomes true at the first camera move that shifts the center and is never reset to false.
     */
    private boolean isChange;// 是否改变位置
    /**
     * Starts as the passed-in point and then follows the latest camera target. It stays null when
     * the intent has no extras, so OK then does nothing and camera moves go unrecorded.
     */
    private LatLng backLatLng;// 回退的
    private Context mContext;
    private double latitude;
    private double longitude;
    private String address;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Changes the default locale for the whole process, which also affects the platform
        // Geocoder that GoogleUtils builds with Locale.getDefault().
        Locale.setDefault(new Locale("zh"));// 设置默认为中文
        setContentView(R.layout.activity_location_map);
        mContext = this;
        // Order matters: initView finds the views that initEvent and initDate use, and initDate
        // fills latitude and longitude before initMap centers the camera on them.
        initView();
        initEvent();
        initDate();
        initMap();
    }

    private void initDate() {
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            // Missing keys read as 0.0. A missing address leaves the text empty and is returned as
            // null if the map is not moved.
            latitude = extras.getDouble("latitude");
            longitude = extras.getDouble("longitude");
            backLatLng = new LatLng(latitude, longitude);
            address = extras.getString("address");
            addresstv.setText(address);
        }
    }

    private void initView() {
        addresstv = (TextView) findViewById(R.id.location_map_save);
        btnOk = (TextView) findViewById(R.id.btn_ok);
    }

    private void initMap() {
        // The SDK is initialized before the map is read from the fragment; when there were no
        // extras, latitude and longitude are still 0.0 and the camera centers there at zoom 17.
        try {
            MapsInitializer.initialize(LocationMapActivity.this);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        aMap.setMapLanguage(LocationUtil.initLanguage());// 设置语言
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 17));
        aMap.setOnCameraChangeListener(this);
    }


    private void initEvent() {
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backLatLng != null) {
                    if (isChange) {
                        Log.e("LocationMapActivity", "地址改变返回");
                        changeGoBack(mContext, btnOk, backLatLng);
                    } else {
                        Log.e("LocationMapActivity", "地址不变返回");
                        Bundle bund = new Bundle();
                        bund.putString("address", address);
                        bund.putDouble("longitude", backLatLng.longitude);
                        bund.putDouble("latitude", backLatLng.latitude);
                        // The result reuses the launching intent, whose extras are overwritten
                        // with the same three keys the reverse-geocode path sets.
                        setResult(RESULT_OK, getIntent().putExtras(bund));
                        finish();
                    }
                }
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Required by OnCameraChangeListener; only the finished move matters here.
     */
    @Override
    public void onCameraChange(CameraPosition arg0) {
    }

    // 地图缩放移动结束
    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        LatLng target = position.target;
        double gloavalLatitude = target.latitude;
        double gloavalLongitude = target.longitude;

        // Exact double comparison, so any change at all in the camera target counts as a move.
        // Once set, backLatLng follows the latest target.
        if (backLatLng != null && (gloavalLatitude != backLatLng.latitude || gloavalLongitude != backLatLng.longitude)) {
            backLatLng = target;
            isChange = true;
            Log.e("LocationActivity", target.toString());
        }
    }

    private void changeGoBack(Context mContext, View v, LatLng latlng) {
        // Disabling the button blocks further taps while the asynchronous query is pending; only a
        // failed lookup enables it again.
        v.setEnabled(false);
        // 逆地址解析
        getAddressByPoint(latlng.latitude, latlng.longitude);
    }

    private void getAddressByPoint(final double latitude, final double longitude) {
        //  逆地址解析
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(new OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // On success the returned coordinates are the ones that were queried, not any from
                // the reply, and the screen closes. Other codes show a toast and leave the screen
                // open with OK usable again.
                if (rCode == 1000) {// 编译成功
                    result.getRegeocodeAddress().getFormatAddress();
                    Bundle bund = new Bundle();
                    bund.putString("address", result.getRegeocodeAddress().getFormatAddress());
                    bund.putDouble("latitude", latitude);
                    bund.putDouble("longitude", longitude);
                    setResult(RESULT_OK, getIntent().putExtras(bund));
                    finish();
                } else {
                    Toast.makeText(LocationMapActivity.this, R.string.location_no_address, Toast.LENGTH_LONG).show();
                    btnOk.setEnabled(true);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
            }
        });
        LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
        // Searches within 200 meters of the point, with coordinates given in AMap's "autonavi"
        // type. getFromLocationAsyn returns at once, and the listener above receives the reply.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }

}
