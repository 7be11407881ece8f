/*
 * Shows the web address passed in the "result" intent extra inside a WebView, with a progress bar
 * that is visible while a page loads. init configures the WebView (JavaScript on, no cache, pinch
 * zoom) and attaches clients that keep link clicks in this view and report load progress. initData
 * then starts the first load, so init must run before it. A Handler switches the bar: message 0
 * shows it before each load, and message 1 hides it once progress reaches 100. The back key steps
 * through WebView history first, and only then clears history and cache and closes the activity.
 */
package com.bravovio.wm.client.module.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bravovio.wm.client.R;

public class WebBrowserActivity extends Activity {
	private WebView showWV = null;
	private ProgressBar pd;
	private final String mimeType = "text/html";  
	private final String encoding = "utf-8"; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_browser);
		// init must come first because initData uses showWV and pd, which init looks up.
		init();
		
		initData();
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void init(){
		pd = (ProgressBar) findViewById(R.id.pb_progress);
		showWV = (WebView) this.findViewById(R.id.showWV);
		
		WebSettings wSet = showWV.getSettings();
        wSet.setJavaScriptEnabled(true);
        //设置网页不支持弹出窗口，新窗口链接在当前页面打开
        wSet.setSupportMultipleWindows(false);
        //设置网页不加载缓存
        wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
        
        //设置缩放
        wSet.setSupportZoom(true);
        // Built-in zoom allows pinch gestures, and the next line hides the on-screen zoom buttons
        // that would otherwise appear.
        wSet.setBuiltInZoomControls(true);
        wSet.setDisplayZoomControls(false);
        showWV.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        showWV.setVerticalScrollBarEnabled(false); //垂直不显示小方块
        showWV.setFocusable(true);
        showWV.requestFocus();
        showWV.setWebViewClient(new WebViewClient(){
            @Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e("webBrowserActivity", "onReceivedError");
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// Shows the progress bar, loads the link in this same WebView and returns true, so
            	// clicked links never leave the activity.
            	handler.sendEmptyMessage(0);
                view.loadUrl(url);
                return true;
            }
        });
        showWV.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// newProgress runs from 0 to 100, and only the value 100 hides the bar again.
				pd.setProgress(newProgress);
				if(newProgress == 100)
				{
					handler.sendEmptyMessage(1);
				}
    		    super.onProgressChanged(view, newProgress);

			}
        });
	}
	// 0: 显示进度条, 1: 隐藏进度条
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// what 0 makes the bar visible, what 1 removes it from the layout, and any other value
			// is ignored.
			switch(msg.what)
			{
			case 0:
				pd.setVisibility(View.VISIBLE);
				break;
			case 1:
				pd.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	
	private void initData(){
		// Surrounding spaces are trimmed so that they cannot make the network URL check below
		// fail.
		String url = getIntent().getStringExtra("result").trim();
		Log.e("WebBrowserActivity", "-----web页面： " + url);
		if(URLUtil.isNetworkUrl(url)){
			handler.sendEmptyMessage(0);
			showWV.loadUrl(url);
		}else{
			Toast.makeText(this, "Can't open web pages", 2*1000).show();
		}
	}
	// 监听back键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Branch order matters: a back press goes back one page while history exists, and only on
		// the first page does it fall through to confirmExit.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && showWV.canGoBack()) { // 表示按返回键 webView处于不是第一页时
			showWV.goBack(); // 后退
			return true; // 已处理
		}else if(keyCode == KeyEvent.KEYCODE_BACK){
			confirmExit();
			return true;
		}else if(keyCode==KeyEvent.KEYCODE_MENU){
		   	// The menu key shows the bar, drops history and cached data, then reloads the current
		   	// page from the network.
		   	handler.sendEmptyMessage(0);
		       showWV.clearHistory();
			   showWV.clearCache(true);
			   showWV.reload();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	public void confirmExit(){
		
		// Clears history and cache, then finishes the activity directly.
		showWV.clearHistory();
		showWV.clearCache(true);
		finish();
	}

}
