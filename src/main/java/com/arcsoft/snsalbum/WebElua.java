/*
 * Shows a web page in a WebView, with a back button that closes the activity. The page is loaded
 * once in onCreate with JavaScript enabled. onStart and onStop open and close a Flurry analytics
 * session around the visible period.
 */
package com.arcsoft.snsalbum;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.arcsoft.snsalbum.common.Common;
import com.flurry.android.FlurryAgent;

public class WebElua extends BaseActivity{

	private static final String strElua="http://www.eula-host.example/app/eula.html";
	private static final String strEluaCN="http://www.eula-host-cn.example/eula.html";
	
	WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Common.setLanguage(this);
		setContentView(R.layout.webelua);
		
		View v=findViewById(R.id.btn_back);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WebElua.this.finish();
			}
		});
		
		webView=(WebView)findViewById(R.id.webelua);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		// If loadUrl throws, the exception is printed and the activity stays open with an empty
		// view.
		try {
		webView.loadUrl(strEluaCN);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		
		
	}
	
	public void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, BaseActivity.getFlurryAppKey(this));
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
