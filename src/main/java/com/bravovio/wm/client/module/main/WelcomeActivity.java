/*
 * Shows the splash screen, fills GlobalValues from the device and from stored user data, and asks
 * for location, storage and phone-state permissions. Locating starts from the permission callback,
 * which either uses a cached address or asks LocationService to locate. Separately, a message
 * delayed by 3000 ms leads to the guide page or the main screen; onStop cancels it and onRestart
 * posts it again.
 */
package com.bravovio.wm.client.module.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.TextView;

import com.bravovio.wm.client.GlobalValues;
import com.bravovio.wm.client.MainActivity;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.UserDataMannager;
import com.bravovio.wm.client.bean.result.LocationInfo;
import com.bravovio.wm.client.third.plat.google.map.GoogleUtils;
import com.bravovio.wm.client.util.CommonUtil;
import com.bravovio.wm.client.util.SPUtil;
import com.bravovio.wm.client.util.TimeStringUtil;
import com.bravovio.wm.client.util.ToastUtil;

/**
 * 内容:欢迎页面
 */
public class WelcomeActivity extends Activity {
	
	private static boolean isInited=false;
	private Handler nextHandler; 
	private TextView version;
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		mContext = this;
		Log.e("WelcomeActivity","欢迎页");
		// The request is asynchronous; its result arrives later in onRequestPermissionsResult,
		// after onCreate has finished.
		requestPermission5();
		initValues();
		initView();
		initData();  
	}  
	 
	//初始化全局变量
	private void initValues() { 
		GlobalValues.instans.machineId = CommonUtil.getUUID(mContext);
		// No device identifier is read. The first run stores the current millisecond count as a
		// string under "imie_key", and later runs return that same stored string.
		GlobalValues.instans.imei=getPhoneImei(mContext);
		GlobalValues.instans.APP_VERSION = CommonUtil.getAppVersionName(mContext);
		GlobalValues.instans.phoneDesc = Build.MODEL + "#" + Build.VERSION.RELEASE;
		
		GlobalValues.instans.isLogin = UserDataMannager.getInstan(mContext).getLoginState();
		GlobalValues.instans.lastUserName = UserDataMannager.getInstan(mContext).getLastUserName();
		GlobalValues.instans.secretKey = UserDataMannager.getInstan(mContext).getSecretKey();
		GlobalValues.instans.lastPhone = UserDataMannager.getInstan(mContext).getLastPhone();
		GlobalValues.instans.lastAddress = UserDataMannager.getInstan(mContext).getLastAddress();
		GlobalValues.instans.lastAppendAddress = UserDataMannager.getInstan(mContext).getLastAppendAddress();
	}
	
	private String getPhoneImei(Context context) {
		if (!TimeStringUtil.isBlank(SPUtil.getString("imie_key",""))) {
			String string = SPUtil.getString("imie_key","");
			return string;
		} else {
			String encode = String.valueOf(System.currentTimeMillis());
			SPUtil.storeData("imie_key", encode); 
			return encode;
		}
	}
	 
	/**
	 * 请求权限
	 */
	private void requestPermission5() {
		// The request is only made while fine location is not granted, so
		// onRequestPermissionsResult and startLocation run only in that case.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			// Code 1005 is the value doNext checks; fine location is first in the array, which is
			// why doNext reads grantResults[0].
			ActivityCompat.requestPermissions(this, new String[]{
							Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE},
					1005);
		}
	}

	/**
	 * 获取权限回调方法
	 */
	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		doNext(requestCode, grantResults);
	}

	private void doNext(int requestCode, int[] grantResults) {
		if (requestCode == 1005) {
			// Only the fine location result decides; the storage and phone-state answers are
			// ignored.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startLocation();
			} else {
				ToastUtil.showST(mContext,R.string.permission_denied);
			}
		}
	}

	private void initView() {
		version = (TextView) findViewById(R.id.welcome_version);
		// When getFirstOpenApp is false the guide page opens, otherwise MainActivity opens. finish
		// removes the splash from the back stack.
		nextHandler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				Intent intent;
				if (!UserDataMannager.getInstan(mContext).getFirstOpenApp()) {
					intent = new Intent(WelcomeActivity.this, GuidePageActivity.class);
				}else{
					intent = new Intent(WelcomeActivity.this, MainActivity.class); 
				}
				startActivity(intent);
				overridePendingTransition(R.anim.show, R.anim.hide);
				finish();
			};
		};
	}

	private void initData() {   
		//设置版本号
		if(GlobalValues.instans.APP_VERSION != null && GlobalValues.instans.APP_VERSION.trim().length()>0){
			version.setText(GlobalValues.instans.APP_VERSION);
		}else{
			version.setText(CommonUtil.getAppVersionName(this));
		}
		Message nextMessage=Message.obtain();
		nextHandler.sendMessageDelayed(nextMessage, 3000);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removing the pending message keeps a stopped splash from opening the next screen;
		// onRestart then starts a fresh 3000 ms wait.
		nextHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		nextHandler.sendMessageDelayed(Message.obtain(), 3000);
	}
	//开始定位
	private void startLocation() {
		// When the stored flag allows GPS, locating always starts. Otherwise a cached location
		// with a non-blank address is copied into LocationService, and a missing cache or blank
		// address falls back to locating.
		if(UserDataMannager.getInstan(mContext).getLocationChaceState()){
			//许可GPS定位调用GPS定位
			Log.e("WelcomeActivity","APP允许GPS定位,使用GPS定位");
			locationWrok();
				}else{//不用GPS定位
					Object locationInfo = UserDataMannager.getInstan(mContext).getLocationInfo();
					if(locationInfo!=null) {
						Log.e("WelcomeActivity","APP不允许GPS定位,开始使用缓存中的定位");
						LocationInfo locationInfo2 = (LocationInfo)locationInfo;
						if(locationInfo2 == null || locationInfo2.getAddress() == null || locationInfo2.getAddress().trim().length()<=0 ){
							Log.e("WelcomeActivity","APP不允许GPS定位,但缓存定位数据无效,使用GPS定位");
							locationWrok();
						}
						else {
							LocationService.instance.locationBean.address = locationInfo2.getAddress();
							LocationService.instance.locationBean.latitude =	locationInfo2.getLatitude();
							LocationService.instance.locationBean.longitude = locationInfo2.getLongitude();
						}
					}
					else{
						Log.e("WelcomeActivity","APP不允许GPS定位,但没有缓存,使用GPS定位");
						locationWrok();
					}
				}
	}
	private void locationWrok() {
		//判断网络是否可用以及GPS设备是否打开
				if(CommonUtil.checkNetState(this) && GoogleUtils.isOPenGPS(this)){
					Log.e("WelcomeActivity","欢迎页定位(需要地址)");
					LocationService.instance.requestLocate(null);
				}else{
					Log.e("WelcomeActivity","网络或设备的定位服务没开启");
				}
	}
	
	

}
