/*
 * Shows the "url" intent extra in a WebView under a title taken from the "title" extra. Addresses
 * ending in .jpg or .png are wrapped in a small HTML page that stretches the image to full width,
 * and all other addresses are loaded directly. A loading dialog opens in initView and closes in
 * onPageFinished. An error, or a finished page with no network, hides the WebView and shows
 * errorView instead. The reload listener on errorView resets that state and calls initData again,
 * and the isEorr flag is shared by the client callbacks and that listener.
 */
package com.bravovio.wm.client.module.more;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.util.CommonUtil;
import com.bravovio.wm.client.view.ErrorUtil;
import com.bravovio.wm.client.view.LoadingProgressDialog;

import java.util.Locale;

/**
 * 
 * Simple browser 
 */
public class WebViewActivity extends Activity {
	
    private WebView webView;
	private Context context;
	private View errorView;
	private LoadingProgressDialog loadingDialog;
	private String title;
	private TextView tvTitle;
	/**
	 * Set by onReceivedError and cleared only by the reload listener, so a later onPageFinished
	 * leaves the error view on screen.
	 */
	private boolean isEorr=false;
	private String wbUrl;
	private boolean isImg;
	private final static String TAG=WebViewActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_webview);
		context=this;
		title=getIntent().getStringExtra("title");
		wbUrl=getIntent().getStringExtra("url");
		
		// A missing title becomes an empty string, so the title view shows nothing rather than
		// receiving null.
		title=title==null?"":title;
		
		if (wbUrl!=null&&wbUrl.length()>0&&(wbUrl.toLowerCase(Locale.ENGLISH).endsWith(".jpg")||wbUrl.toLowerCase(Locale.ENGLISH).endsWith(".png"))) {
            isImg=true;
		}

		// initView must run before the other two, because both use the views, the WebView and the
		// dialog that it creates.
		initView();
		initListener();
		initData();
	}

	private void initView() {
		tvTitle=(TextView)findViewById(R.id.tv_title);
		errorView=findViewById(R.id.error_view);
		errorView.setVisibility(View.GONE);
		webView=(WebView)findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);// 可用JS
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不用缓存
		webView.setWebViewClient(new MyWebViewClient());
		loadingDialog=LoadingProgressDialog.createDialog(this, true);
		loadingDialog.show();
	}
	private void initData() {
		tvTitle.setText(title);
		if (isImg) {
			// 转义后放入src属性，防止注入
			String safeUrl=wbUrl.replace("&", "&amp;").replace("\"", "&quot;");
			String data="<!DOCTYPE html><html><head>" +
					"<title>test</title></head>" +
					"<style type=\"text/css\">*{border: 0;padding: 0;margin: 0;}" +
					"img{width: 100%;height:auto;}</style><body>" +
					"<img src=\""+safeUrl+"\"/></body></html>";
			webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
		}else {
			Log.e(TAG, "load url:"+wbUrl);
			webView.loadUrl(wbUrl);
		}
	}
	
	private void initListener() {
		ErrorUtil.registerReloadLinster(errorView,
				new View.OnClickListener() {
					@Override
					public void onClick(View v){
						// Hides the WebView until the next onPageFinished shows it, and clears
						// isEorr before reloading so that callback can show the page again.
						loadingDialog.show();
						webView.setVisibility(View.GONE);
						webView.clearHistory();
						errorView.setVisibility(View.GONE);
						isEorr=false;
						initData();
					}
				});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 
	 * 自定义WebViewClient
	 */
	private class MyWebViewClient extends WebViewClient
	{

		@Override
		public void onPageFinished(WebView view, String url) {
			// The dialog is dismissed whether or not the page failed.
			loadingDialog.dismiss();
			if (!isEorr) {
				webView.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
				// A page can finish without a reported error while the device is offline; this
				// routes that case to the same error display.
				if (!CommonUtil.checkNetState(context)) {
					onReceivedError(null, 0, null, null);
				}
			}

			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			// Whatever the error code, the WebView is hidden and errorView shows the no-network
			// message.
			isEorr=true;
			webView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
			ErrorUtil.showError(errorView, ErrorUtil.NO_NETWORK);
		}
}


}
