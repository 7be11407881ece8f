/*
 * Shows one shop's position on an AMap map, with a marker and a custom info window giving the
 * shop's name, distance and address. onCreate runs four steps in a fixed order. getData fills the
 * fields from the intent extras, and initView creates and commits the MapFragment. initMap then
 * reads the map from that fragment and uses the coordinates to place the camera and marker. The
 * info window adapter renders from the same name, distance and address fields.
 */
package com.bravovio.wm.client.module.detail;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapFragment;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.third.plat.Location.LocationUtil;
import com.bravovio.wm.client.util.NumberFormatUtil;

import java.util.Locale;

public class ShopAddressMapActivity extends Activity{
	private Context mContext;
	private ImageView back;
	private AMap aMap;
	private MapFragment mMapFragment;
	private Marker mMarker;					//选中的地址定位
	private LinearLayout map;
	private com.amap.api.maps.model.LatLng sydney;
	
	private int screenWidth;				//屏幕宽度
	private double latitude;
	private double longitude;
	private String shopName;
	private String shopAddress;
	private int shopDistance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a configuration language of "en" selects English; every other language, not just
		// Chinese, falls into the zh branch.
		if(getResources().getConfiguration().locale.getLanguage().equals("en"))
		{
			Locale.setDefault(new Locale("en"));
			Log.e("ShopAddressMapActivity", "应用的语言  en");
		}else{
			Log.e("ShopAddressMapActivity", "应用的语言 zh");
			Locale.setDefault(new Locale("zh"));
		}
		setContentView(R.layout.activity_shop_address_map);
		mContext=this;
		getData();
		initView();
		initListener();
		initMap();
		
	}
	
	private void initMap()
	{
		try {
			MapsInitializer.initialize(this);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// mMapFragment must already exist, which is why initView runs before initMap in onCreate.
		aMap = mMapFragment.getMap();
		aMap.setMapLanguage(LocationUtil.initLanguage());
		aMap.getUiSettings().setCompassEnabled(false);
		aMap.getUiSettings().setZoomControlsEnabled(true);
		aMap.getUiSettings().setZoomGesturesEnabled(true);
		sydney = new com.amap.api.maps.model.LatLng(latitude, longitude);
		// Centres on the shop at zoom level 17; if the intent carried no coordinates, this is 0,0.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(sydney, 17));
		mMarker = aMap.addMarker(new MarkerOptions().position(sydney).icon(
				BitmapDescriptorFactory.fromResource(R.drawable.location_map_icon)));
		// The adapter is set before showInfoWindow so that the marker's window opens with the
		// custom layout already rendered.
		aMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
		mMarker.showInfoWindow();
	}
	
	private void getData()
	{
		// Each missing numeric extra falls back to 0, and each missing string extra stays null.
		latitude = getIntent().getDoubleExtra("latitude", 0);
		longitude = getIntent().getDoubleExtra("longitude", 0);
		shopName = getIntent().getStringExtra("shopName");
		shopAddress = getIntent().getStringExtra("shopAddress");
		shopDistance = getIntent().getIntExtra("shopDistance", 0);
		Log.e("MapCameraDemo", "目标的位置: "+latitude+" , "+longitude);
	}
	
	private void initListener() {
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	private void initView()
	{
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		Log.e("MapCameraDemo", "餐厅地图页屏幕宽度: "+screenWidth);
		map = (LinearLayout) findViewById(R.id.map);
		mMapFragment = MapFragment.newInstance();
		FragmentTransaction fragmentTransaction =
                getFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.map, mMapFragment);
		fragmentTransaction.commit();
		
		back = (ImageView) findViewById(R.id.shop_address_map_back);
	}
	
	/**
	 * One view is inflated when the adapter is built and re-filled on every getInfoWindow call.
	 * getInfoWindow supplies the whole window, so getInfoContents returns null.
	 */
	class CustomInfoWindowAdapter implements AMap.InfoWindowAdapter{
		//自定义弹出标记框。
		private final View mWindow = getLayoutInflater().inflate(R.layout.activity_shop_addressmap_mark, null);

		public View getInfoWindow(Marker marker) {
			render(mWindow);
			return mWindow;
		}

		public View getInfoContents(Marker marker) {
			return null;
		}

		private void render(View view) {
			TextView shop_address_name = (TextView)view.findViewById(R.id.shop_address_name);
			shop_address_name.setText(shopName);
			
			TextView shop_address_distance = (TextView)view.findViewById(R.id.shop_address_distance);
			// At 1000 or more the value is divided by 1000 and formatted to one decimal place, and
			// NumberFormatUtil.isInt's result fills the distance string; for example, 1500 becomes
			// 1.5 before formatting. Smaller values such as 850 go unchanged into the second
			// format string as an integer.
			if(shopDistance >= 1000)
			{
				shop_address_distance.setText(String.format(mContext.getResources().getString(R.string.shop_address_map_distance), 
						NumberFormatUtil.isInt(NumberFormatUtil.formatDoubleNumberByAccuracy(1, (double)shopDistance / 1000.0))));
			}else {
				shop_address_distance.setText(String.format(mContext.getResources().getString(R.string.shop_address_map_distance2), shopDistance));
			}
			
			TextView shop_address_details = (TextView)view.findViewById(R.id.shop_address_details);
			shop_address_details.setText(shopAddress);
		}

		
	}
}
