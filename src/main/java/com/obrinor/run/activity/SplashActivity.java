/*
 * Shows a full-screen splash image for one second and then replaces itself with MainActivity. It
 * also installs an app-wide handler for uncaught exceptions. The image resource comes from
 * SwitchApp.
 */
package com.obrinor.run.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.obrinor.cycling.R;
import com.obrinor.run.utils.MyUncaughtExceptionHandler;
import com.obrinor.run.utils.SwitchApp;
import com.obrinor.run.vo.CheckVersion;

public class SplashActivity extends BaseActivity {

	ImageView spImage;

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void onClickEvent(View paramView) {
	}

	@Override
	protected void findViewById() {
		spImage=(ImageView) findViewById(R.id.splash);
		spImage.setBackgroundResource(SwitchApp.getSpImg());
	}

	@Override
	protected void loadViewLayout() {
		// requestWindowFeature must run before setContentView, because Android rejects window
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash_layout);
		// The Handler is bound to the main looper, so the switch happens on the UI thread after
		// 1000 ms; finish() keeps Back from returning to the splash.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent i=new Intent(SplashActivity.this,MainActivity.class);
				startActivity(i);
				finish();
			}
		}, 1000);
	}

	@Override
	protected void processLogic() {
		// Replaces the default handler for every thread in the process, not only this activity's
		// thread.
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(getApplicationContext()));
	}

	@Override
	protected void setListener() {
		
	}
	private DataCallback<CheckVersion> requestUserCallBack=new DataCallback<CheckVersion>() {
		@Override
		public void processData(CheckVersion returnObj, boolean paramBoolean) {
		}
		
	};
	@Override
	protected void setTitleView() {
		
	}
}
