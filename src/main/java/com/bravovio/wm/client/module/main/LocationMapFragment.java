/*
 * Shows a map centred on the device's last fix, or on fixed fallback coordinates when both values
 * are 0.0, and keeps the centre reached after each camera move in backLatLng. Tapping save
 * reverse-geocodes that centre. On success it sends LocationActivity.CALLCODE with address,
 * latitude and longitude strings to the handler set through setHandler. initView reads the start
 * coordinates and then calls initMap, which adds a MapFragment into the R.id.map container.
 */
package com.bravovio.wm.client.module.main;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapFragment;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.result.LocationInfo;
import com.bravovio.wm.client.third.plat.Location.LocationUtil;

import java.util.HashMap;

public class LocationMapFragment extends Fragment implements AMap.OnCameraChangeListener {


    private View allView;

    private MapFragment mMapFragment;

    private TextView saveImg;//保存地图按钮

    private Handler responseHandler;
    /**
     * Null until onCameraChangeFinish has run, and until then the save button does nothing.
     */
    private LatLng backLatLng;
    /**
     * Starting centre of the camera, read once in initView.
     */
    private double Latitude;
    private double longitude;
    private LatLng sydney;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        allView = inflater.inflate(R.layout.fragment_location_map, null, false);

        initView();
        initEvent();
        return allView;
    }

    private void initEvent() {
        saveImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both coordinates are copied out so the async callback sends the exact point that
                // was geocoded.
                if (backLatLng != null) {
                    final double latitude = backLatLng.latitude;
                    final double longitude = backLatLng.longitude;

                    getAddressByPoint(latitude, longitude);
                }

            }
        });
    }

    /**
     * Asynchronous reverse geocoding; the address comes from the result, while latitude and
     * longitude are the captured inputs, not coordinates returned by the geocoder.
     */
    private void getAddressByPoint(final double latitude, final double longitude) {
        GeocodeSearch geocodeSearch = new GeocodeSearch(getActivity());
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {

                // 1000 表示逆地理编码成功
                if (rCode == 1000) {
                    regeocodeResult.getRegeocodeAddress().getFormatAddress();// 逆转地址

                    HashMap<String, String> result = new HashMap<String, String>();
                    result.put("address", regeocodeResult.getRegeocodeAddress().getFormatAddress());
                    result.put("latitude", latitude + "");
                    result.put("longitude", longitude + "");

                    Message msg = new Message();
                    msg.what = LocationActivity.CALLCODE;
                    msg.obj = result;
                    responseHandler.sendMessage(msg);

                } else {
                    // Any non-1000 code only shows a toast; the handler gets no message.
                    Toast.makeText(getActivity(), R.string.location_no_address, Toast.LENGTH_LONG).show();
                }


            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
        LatLonPoint point = new LatLonPoint(latitude, longitude);
        // Searches within a radius of 200 around the point, using the AMAP coordinate type.
        RegeocodeQuery query = new RegeocodeQuery(point, 200, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    private void initView() {
        Latitude = LocationInfo.instan.getLatitude();
        longitude = LocationInfo.instan.getLongitude();
        // 没有有效定位时使用默认坐标
        if (Latitude == 0.0 && longitude == 0.0) {
            // Both values at exactly 0.0 count as "no fix"; a real fix at 0,0 would also be
            // replaced.
            Latitude = 22.299303;
            longitude = 114.178811;
        }
        Log.e("LocationMapFragment", "进入地图的Google位置信息: " + Latitude + " , " + longitude);

        saveImg = (TextView) allView.findViewById(R.id.location_map_save);

        initMap();
    }


    private void initMap() {
        try {
            // Initialised before the MapFragment is created; a RemoteException is only printed.
            MapsInitializer.initialize(getActivity());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        mMapFragment = MapFragment.newInstance();
        FragmentTransaction fragmentTransaction =
                getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.map, mMapFragment);
        fragmentTransaction.commit();

        AMap aMap = mMapFragment.getMap();

        aMap.setMapLanguage(LocationUtil.initLanguage());

        LatLng location = new LatLng(Latitude, longitude);

        // Jumps straight to the start point at zoom 17, with no animation.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 17.0f));

        // Registers this fragment so onCameraChangeFinish records each new centre.
        aMap.setOnCameraChangeListener(this);


    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // target is the point at the centre of the map, which is what save will geocode.
        backLatLng = cameraPosition.target;
        Log.e("LocationFragment", "移动的坐标: " + backLatLng.toString());

    }

    public void setHandler(Handler responseHandler) {
        this.responseHandler = responseHandler;
    }

}
