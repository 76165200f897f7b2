/*
 * Displays a web page in a WebView, taking the URL from the intent extra "aduri" and the title
 * from "adtitle", with a title-bar button that closes the screen. BaseActivity calls
 * loadViewLayout before findViewById, so the intent extras are already read when the page is
 * loaded.
 */
package com.obrinor.run.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrinor.cycling.R;
import com.obrinor.run.widget.TitleView;

@SuppressLint("SetJavaScriptEnabled")
public class AdWebActivity extends BaseActivity{

	private TitleView mTitleView;
	private WebView mWebView;
	private String url;
	private String adtitle;
	
	@Override
	public void onClick(View v) {

		
	}

	@Override
	protected void onClickEvent(View view) {
		
	}

	@Override
	protected void findViewById() {

		mWebView = (WebView) findViewById(R.id.wv_ad);
		mTitleView = (TitleView) findViewById(R.id.title);
		
		setWebView();
		// url was filled in by loadViewLayout, which runs before this hook.
		mWebView.loadUrl(url);
	}

	private void setWebView() {
		
		WebSettings webSettings = mWebView.getSettings();
		  webSettings.setJavaScriptEnabled(true);  
		  webSettings.setUseWideViewPort(true);
		  webSettings.setLoadWithOverviewMode(true);
		  webSettings.setBuiltInZoomControls(false);
		  webSettings.setUseWideViewPort(true);
				// Returning true after loading the URL in the same view keeps link navigation
				// inside this WebView instead of handing it to another app.
				mWebView.setWebViewClient(new WebViewClient()  
				  { 
				      @Override  
				      public boolean shouldOverrideUrlLoading(WebView view, String url)  
				      {  
				          view.loadUrl(url);  
				          return true;  
				      }  
				  });  
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_adweb_layout);
		// Both extras are read here because findViewById and setTitleView run later and rely on
		// these fields.
		url = getIntent().getStringExtra("aduri");
		adtitle = getIntent().getStringExtra("adtitle");
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {
		
		mTitleView.setLeftButtonBackgroud(R.drawable.icon_cancel, new TitleView.OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View button) {
					finish();
			}
		});
	}

	@Override
	protected void setTitleView() {
		mTitleView.setTitle(adtitle);
	}

}
