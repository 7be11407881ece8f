/*
 * Runs an Octopus payment as an activity that returns a result to its caller. It checks the order
 * passed in the launching intent, asks a payment server through AsyncHandler for a token and
 * launch details, then opens an installed Octopus app by a deep link carrying that token. Server
 * results are kept in the PayDetails singleton so that a later start with pay_retry can relaunch
 * the app without a new request. When no fitting app or only too old a version is found, a dialog
 * offers the app store, and coming back from the store restarts the request. Outcomes go back
 * through setResult before finish: RESULT_OK with the payment reference after the Octopus app
 * returns, RESULT_CANCELED with an error message otherwise.
 */
package com.bravovio.wm.client.third.plat.pay.octopus.octopus_lib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.bravovio.wm.client.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class PaymentActivity extends Activity {

	/**
	 * Deep-link value from the server reply, kept here undecoded; its decoded form goes to
	 * PayDetails.
	 */
	private String uriString;
	/**
	 * payRef is sent back to the caller on success; token is appended to the deep link in
	 * launchComponent.
	 */
	String payRef = "";
	String token = "";
	/**
	 * Lowest accepted versionCode of the Octopus app, kept as a string and parsed in
	 * launchComponent.
	 */
	private String minVersion;
	/**
	 * Package of the Octopus app that is checked, launched and linked to in the store.
	 */
	public String packageName;

	/**
	 * Order fields from the launching intent, kept so that startPayment can run again after a
	 * store visit.
	 */
	private String merchantId;
	private String currCode;
	private String amount;
	private String orderRef;
	private String remark;
	private String timeoutValue;

	private ProgressDialog progdialog;
	
	/**
	 * Request codes compared in onActivityResult; ERROR_APP_NOT_FOUND picks the not-found dialog
	 * text, and any other type gives the update text.
	 */
	private static final int PAYMENT_REQUEST = 1;
	private static final int REDIRECT_TO_MARKET = 2;
	private static final int ERROR_APP_NOT_FOUND = 100;
	/**
	 * Amounts with this many decimal digits or more are rejected in onCreate, so at most one
	 * decimal digit passes.
	 */
	private static final int MAX_DECIMALDIGIT = 2;

	/**
	 * Echoed back in the error result so the caller gets its own flag back.
	 */
	boolean tokenFlag = false;  //是否已经支付
	
    /**
     * Kept in a field so that onDestroy can dismiss it if it is still showing.
     */
    AlertDialog dialog = null;
	
    @Override
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.e(""," ");
		Log.e("PaymentActivity", "==========进入八达通核心操作 ===========" );
		
        //设定主题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			progdialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		} else {
			progdialog = new ProgressDialog(this);
		}
        // Retry path: reuses what a successful earlier request stored in PayDetails and goes
        // straight to launching the app, with no new server request.
        boolean doPaymentComplete = getIntent().getBooleanExtra("pay_retry", false);
        if (doPaymentComplete) {
            Intent paymentIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(uriString + token));
            packageName = PayDetails.getInstance().getmPackageName();
            minVersion = PayDetails.getInstance().getmPackageVersion();
            payRef = PayDetails.getInstance().getPayRef();
            token = PayDetails.getInstance().getToken();
            // The stored URI was already URL-decoded when the server reply was handled.
            Uri uri = Uri.parse(PayDetails.getInstance().getUriString());
            Log.e("PaymentActivity", "开始执行 重新支付 操作 ..."+uri);
            if(!startApplication(uri.toString(),packageName)){
            		displayAlertDialog(ERROR_APP_NOT_FOUND, packageName);
            }
            
        } else {
        	Log.e("PaymentActivity", "开始执行支付操作... ");
        	Intent intent = getIntent();
        	merchantId = intent.getStringExtra("pay_merchantId");
        	currCode = intent.getStringExtra("pay_currCode");
        	amount = intent.getStringExtra("pay_amount");
        	orderRef = intent.getStringExtra("pay_orderRef");
        	remark = intent.getStringExtra("pay_remark");
        	timeoutValue = intent.getStringExtra("pay_timeoutValue");
        	
        	tokenFlag = intent.getBooleanExtra("pay_genTokenFlag",false);
        	
        	
            //如果已经支付，则直接返回客户端，不再调用支付系统
        	if(tokenFlag){
        		displayError(getString(R.string.octopus_payAlready));
        		return;
        	}
        	
        	// 验证金额小数位
            if(getDoubleDigitLength(amount) >= MAX_DECIMALDIGIT){
	        	displayError(getString(R.string.octopus_payFormatInvalid));
	        	return;
        	}
            
        	
            // Only an unpaid order with a valid amount reaches the server request.
            startPayment(merchantId,currCode,amount,orderRef,remark,timeoutValue);
        }
    }
    
    
    /**
     * 
     *  获取金额小数位
     * 
     */
    private static int getDoubleDigitLength(String amt) {
		// amt must not be null; indexOf on a null reference throws NullPointerException.
		int signposition = amt.indexOf('.');							// 查找小数点
		
		// 无小数点，则为整数
		if (signposition == -1) {
			return 0;
		}
		
		// 获取小数位数
    	int doubleLen = (amt.length()-signposition)-1; 
		
		// 小数位达到2位及以上时记录日志
    	if (doubleLen >= 2) {
    		Log.e("PaymentActivity", "金额 小数位不支持2位及2位以上");  
    	}
		
		return doubleLen;
	}


	
    /**
     * Shows a blocking progress dialog, then hands the order to AsyncHandler; onResponse below
     * either launches the Octopus app or ends the activity with an error. Only displayAlertDialog
     * and onDestroy dismiss the progress dialog.
     */
    private void startPayment(String merchantId,String currCode,String amount,String orderRef,final String remark,String timeoutValue) {
		Log.e("PaymentActivity", "开始请求支付系统... ");
		progdialog.setMessage("Loading");
		// Neither a touch outside nor the back key can dismiss it, so the user cannot act while
		// the request runs.
		progdialog.setCanceledOnTouchOutside(false);
		progdialog.setCancelable(false);
		progdialog.show();
		
		AsyncHandler handler = new AsyncHandler() {
			
			@Override
			public void onResponse(String response) {
				Log.e("PaymentActivity", "返回支付系统的请求结果： "+response);
				// A null or empty reply counts as a failed request.
				if (response != null && !response.equals("")) {
					
					HashMap<String, String> hashMap = split(response);
				    String resultCode = hashMap.get("resultCode");
				    
				    //请求成功
			    	if(resultCode != null && resultCode.equals("0")){
			    		payRef = hashMap.get("payRef");
			    		token = hashMap.get("token");
			    		
			    		//对uri的参数进行解码
			    		uriString = hashMap.get("uriString");
			    		String decodedUri;
			    		try {
			    			decodedUri = URLDecoder.decode(uriString, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            decodedUri = null;
                        }
			    		
			    		minVersion = hashMap.get("minVersion");
			    		packageName = hashMap.get("packageName");
			    		
			    		// Stored in PayDetails so that a pay_retry start can relaunch with the
			    		// same token and package details.
			    		PayDetails.getInstance().setPayRef(payRef);
			    		PayDetails.getInstance().setToken(token);
			    		PayDetails.getInstance().setmPackageVersion(minVersion);
			    		PayDetails.getInstance().setmPackageName(packageName);
			    		
			    		Log.e("PaymentActivity", "请求成功,其中uri参数: "+decodedUri);
			    		
			    		PayDetails.getInstance().setUriString(decodedUri);
			    		
			    		if(!startApplication(decodedUri,packageName)){
			    			displayAlertDialog(ERROR_APP_NOT_FOUND, packageName);
			    		}
			    		
			    	}else{
			    		// Clears the stored payRef and token so that no earlier token is left for
			    		// a retry.
			    		PayDetails.getInstance().setPayRef(null);
			    		PayDetails.getInstance().setToken(null);
			    		String msg = hashMap.get("errMsg");
			    		
			    		// When the reply has no errMsg, the generic HTTP error text is used.
			    		if(msg==null){
			    			msg = getString(R.string.octopus_payHttpError);
			    		}
			    		
			    		Log.e("PaymentActivity", "请求失败,msg: "+msg);
			    		
			    		displayError(msg);
			    		return;
			    	}
				}else{
					PayDetails.getInstance().setPayRef(null);
		    		PayDetails.getInstance().setToken(null);
		    		
		    		Log.e("PaymentActivity", "请求失败,返回结果为空");
					displayError(getString(R.string.octopus_payHttpError));
		    		return;
				}
			}
		};
		handler.executePayment(merchantId,currCode,amount,orderRef,remark,timeoutValue);
    }
	
	/**
	 * Parses a reply such as "resultCode=0&token=abc" into the map {resultCode=0, token=abc}.
	 */
	private static HashMap<String, String> split(String str) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
        String[] varArray = str.split("&");
		for (int i = 0; i < varArray.length; i++) {
			String strArray[] = varArray[i].split("=");
			for (int j = 0; j < strArray.length; j++) {
				// Only pairs that split into exactly two parts are kept: "a=b=c" and "flag" are
				// dropped, and so is "x=" because split drops trailing empty strings. A repeated
				// key keeps its last value.
				if(strArray.length == 2){
					hashMap.put(strArray[0], strArray[1]);
				}
			}
		}
		
		Log.e("PaymentActivity", "拆分结果,map： "+hashMap.toString()); 
		return hashMap;
    }
	
    /**
     * Picks a deep-link scheme from how many installed packages contain com.octopuscards and
     * whether the device has NFC. It launches only if packagename has a launcher activity. It
     * returns false when nothing matches, when the count is neither 1 nor 2, or on any exception,
     * and callers then show the not-found dialog.
     */
    private boolean startApplication(String uri, String packagename) {
    	Log.e("PaymentActivity", "检测支付环境："); 
    	try {
    		// Launcher intent used only to list launchable activities when matching packagename.
    		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        	mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        	mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        	
        	NfcManager nfcManager = (NfcManager) this.getSystemService(Context.NFC_SERVICE);
        	NfcAdapter nfcAdapter = nfcManager.getDefaultAdapter();
        	// NFC presence is only logged here; it picks the scheme further down.
        	if (nfcAdapter != null) {
        		Log.e("PaymentActivity", "设配有NFC"); 
        	}else{
        		Log.e("PaymentActivity", "适配没有NFC"); 
        	}
        	
        	List<String> packList = new ArrayList<String>();
             List<PackageInfo> packInfos = this.getPackageManager().getInstalledPackages(0);
           	int len = packInfos.size();
             for(int i = 0; i < len; i++) {
                 PackageInfo packInfo = packInfos.get(i);
                 String pName = packInfo.packageName;
                 if(pName.contains("com.octopuscards")){
                 	packList.add(pName);
                 	Log.e("PaymentActivity", "已装有八达通APP,包名："+pName); 
                 }
             }
             
             int l = packList.size();
             Log.e("PaymentActivity", "已装有八达通APP,个数："+l); 
             if(l == 2){
            	 if (nfcAdapter != null) {
            		 for (ResolveInfo resolveInfo : this.getPackageManager().queryIntentActivities(mainIntent, 0)) {
                          if (resolveInfo.activityInfo.packageName.equalsIgnoreCase(packagename)) {
                              this.launchComponent("octopus://payment?token=");
                              return true;
                          }
                      }
                      return false;
                 }
            	 
            	 for (ResolveInfo resolveInfo : this.getPackageManager().queryIntentActivities(mainIntent, 0)) {   
                     if (resolveInfo.activityInfo.packageName.equalsIgnoreCase(packagename)) {
                         this.launchComponent("octopus1://payment?token=");   
                         return true;   
                     }   
                 }   
                 return false;
            	 
             }
             if(l == 1){
            	 String packName = packList.get(0);
        		
            	 if(packName.equals("com.octopuscards.nfc_reader")){
            		 //系统适配是否支持NFC   
                     if (nfcAdapter != null) {   
                         for (ResolveInfo resolveInfo : this.getPackageManager().queryIntentActivities(mainIntent, 0)) {   
                             if (resolveInfo.activityInfo.packageName.equalsIgnoreCase(packagename)) {   
                                 this.launchComponent("octopus://payment?token=");   
                                 return true;   
                             }   
                         }   
                         return false;
                     }
                     for (ResolveInfo resolveInfo : this.getPackageManager().queryIntentActivities(mainIntent, 0)) {   
                         if (resolveInfo.activityInfo.packageName.equalsIgnoreCase(packagename)) {   
                             this.launchComponent("octopus://payment?token=");   
                             return true;   
                         }   
                     }   
                     return false;
            	 }
            	 for (ResolveInfo resolveInfo : this.getPackageManager().queryIntentActivities(mainIntent, 0)) {
                     if (resolveInfo.activityInfo.packageName.equalsIgnoreCase(packagename)) {
                         this.launchComponent("octopus1://payment?token=");
                         return true;
                     }
                 }
                 return false;
             }
             // Zero, or three or more, matching packages launch nothing.
             return false;
		} catch (Exception e) {
			return false;
		}
         
    }

    /**
     * Appends the server token to the scheme prefix and opens it with PAYMENT_REQUEST. The version
     * check uses the packageName field, and getVersion returns -1 for a missing package, so a
     * missing app also leads to the store dialog. A null or non-numeric minVersion throws here,
     * and the catch in startApplication then returns false.
     */
    private void launchComponent(String str) {
		int ver = this.getVersion(packageName);
    	if(ver >= Integer.parseInt(minVersion)){
            String launchUri = str + token;
            Log.e("PaymentActivity", "开始开启八达通APP( "+launchUri+" )"); 
            startActivityForResult(new Intent("android.intent.action.VIEW", Uri.parse(launchUri)), PAYMENT_REQUEST);
    	}else{
    		Log.e("PaymentActivity", "当前八达通APP版本低"); 
    		// Clears the stored payRef and token before offering the store.
    		PayDetails.getInstance().setPayRef(null);
    		PayDetails.getInstance().setToken(null);
    		displayAlertDialog(REDIRECT_TO_MARKET, packageName);
		}
    		
    }
    
    /**
     * Returns the installed versionCode, or -1 when the package is not installed.
     */
    private int getVersion(String packagename) {   
        int versionCode;
        try {   
            versionCode = this.getPackageManager().getPackageInfo(packagename, 128).versionCode;   
        }   
        catch (PackageManager.NameNotFoundException ex) {   
            Log.e("PaymentActivity", "getVersion()", ex);   
            versionCode = -1;   
        }   
        Log.e("PaymentActivity", "当前八达通APP的版本: " + versionCode);
        return versionCode;
    }
    
    /**
     * Replaces the progress dialog with a choice. The positive button opens the store page of
     * packageName with REDIRECT_TO_MARKET, and the negative button ends the activity with
     * RESULT_CANCELED.
     */
    private void displayAlertDialog(final int type, final String packageName){   
    	if(progdialog != null && progdialog.isShowing()){
    		progdialog.dismiss();
    	}
    	dialog = new AlertDialog.Builder(PaymentActivity.this).create();   
    	dialog.setTitle(PaymentActivity.this.getString(R.string.octopus_LaunchErrorAPP));
    	
    	if(type==ERROR_APP_NOT_FOUND){  //没有找到八达通APP
    		Log.e("PaymentActivity", "调用弹窗提示 没找到八达通APP");
    		dialog.setMessage(PaymentActivity.this.getString(R.string.octopus_notFoundAPP));
    	}else{  //八达通APP版本低
    		Log.e("PaymentActivity", "调用弹窗提示 八达通APP版本低");
    		dialog.setMessage(PaymentActivity.this.getString(R.string.octopus_updateAPP));
    	}
    	
    	dialog.setButton(DialogInterface.BUTTON_POSITIVE,   
    			PaymentActivity.this.getString(R.string.octopus_okButton), new DialogInterface.OnClickListener() {   
            public void onClick(DialogInterface dialog , int which) {   
                Log.e("PaymentActivity", "开始进行 市场查找 八达通APP...");
            	try {   
                    PaymentActivity.this.startActivityForResult(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)), REDIRECT_TO_MARKET);   
                }   
                catch (ActivityNotFoundException e) {   
                	PaymentActivity.this.startActivityForResult(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)), REDIRECT_TO_MARKET);   
                }   
            }   
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,   
        		PaymentActivity.this.getString(R.string.octopus_noButton), new DialogInterface.OnClickListener() {   
            public void onClick(DialogInterface dialog, int id) {   
                dialog.dismiss();   
                PaymentActivity.this.displayError(PaymentActivity.this.getString(R.string.octopus_noInstanll));   
            }   
        });   
        dialog.show();   
    }

        
    /**
     * Only the request code is checked; the resultCode and data from the Octopus app are not read.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PAYMENT_REQUEST) {
        	Log.e("PaymentActivity", "八达通APP回调"); 
        	
            Log.e("PaymentActivity", "==========八达通核心操作结束===========" );
            Log.e(""," ");
            // Any return from the Octopus app yields RESULT_OK with payRef and pay_genTokenFlag
            // set to true.
            Intent dataIntent = new Intent();  
            dataIntent.putExtra("pay_payRef", payRef);
            dataIntent.putExtra("pay_genTokenFlag", true);
            setResult(RESULT_OK, dataIntent);
            finish();
        }else if (requestCode == REDIRECT_TO_MARKET) {
    		Log.e("PaymentActivity", "市场查找APP回调");
    		// Coming back from the store restarts the server request with the saved order fields.
    		startPayment(merchantId,currCode,amount,orderRef,remark,timeoutValue);
    	}
    }
    
    /**
     * Ends the activity with RESULT_CANCELED, the message in pay_errMsg and the current tokenFlag
     * in pay_genTokenFlag.
     */
    private void displayError(String msg) {
    	Log.e("PaymentActivity", "支付环境失败(已支付、缺省APP、金额格式错误...)"); 
        
        Log.e("PaymentActivity", "==========八达通核心操作结束===========" );
        Log.e(""," ");
        Intent dataIntent = new Intent();  
        dataIntent.putExtra("pay_genTokenFlag", tokenFlag);
        dataIntent.putExtra("pay_errMsg", msg);
        setResult(RESULT_CANCELED, dataIntent);
        finish();
    }
    
    /**
     * Dismisses any dialog still showing when the activity is destroyed.
     */
    public void onDestroy(){
    	super.onDestroy();
    	if(dialog != null && dialog.isShowing()){
    		dialog.dismiss();
    	}
    	
        if(progdialog != null && progdialog.isShowing()){
			progdialog.dismiss();
        }
    }
}
