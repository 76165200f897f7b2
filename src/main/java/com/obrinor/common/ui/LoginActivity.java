/*
 * Hosts the account screen in one frame container and decides after each resume which fragment
 * fills it. If CommonUtils.isLogin reports a session, the account info fragment is shown;
 * otherwise the register or login fragment is chosen from the static LoginFragment.shouldRegister
 * flag, which both classes read and this class clears. Back presses either swap the register
 * screen back to login or leave, switching an enclosing TabActivity to its first tab instead of
 * finishing. Three public View handlers either launch ThirdPartyLoginActivity with a user_type
 * code (2, 5 or 3) or, when already bound, show a bottom dialog offering unbind, authorize or
 * cancel. Unbind runs UnboundTask, which posts the code to the server and, on code "0", clears
 * that provider's local data and refreshes the account fragment.
 */
package com.obrinor.common.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obrinor.common.R;
import com.obrinor.common.utils.CommonUtils;
import com.obrinor.common.utils.NetConnectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LoginActivity extends FragmentActivity {

	/**
	 * The activity itself, captured in onCreate; the dialogs, intents and UnboundTask all use it.
	 */
	private Context mContext;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		mContext = this;		
	}


	@Override
	public void onResume() {
		super.onResume();
		
	}   
	
	/**
	 * Runs after the fragments have resumed. Each branch checks its tag first, so a fragment
	 * already on screen is not replaced on every resume. commitAllowingStateLoss lets the commit
	 * go through even after state is saved, but such a transaction is not restored if the activity
	 * is recreated.
	 */
	@Override
	protected void onPostResume() {		
		super.onPostResume();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();				
		// A session takes priority over the register flag: a logged-in user sees account info even
		// while shouldRegister is still true.
		if(CommonUtils.isLogin(this))
		{
			if(fm.findFragmentByTag("account")==null)
			{					
			  	ft.replace(R.id.setting_framelayout, new AccountInfoFragment(),"account");
				ft.commitAllowingStateLoss();				
			} 			
		}
		else
		{
			// Because the flag is static, it is read here without any LoginFragment instance
			// existing.
			if(LoginFragment.shouldRegister)
			{
				if(fm.findFragmentByTag("regist")==null)
				{
					ft.replace(R.id.setting_framelayout, new RegisterFragment(),"regist");
					ft.commitAllowingStateLoss();
				}
			}
			else
			{
				// Also checking "regist" keeps a register screen opened from LoginFragment's
				// button, which does not set shouldRegister, from being replaced by login on the
				// next resume.
				if(fm.findFragmentByTag("login")==null && fm.findFragmentByTag("regist")==null)
				{
					ft.replace(R.id.setting_framelayout, new LoginFragment(),"login");
					ft.commitAllowingStateLoss();
				}				
			}					
		}		
	}

	@Override
	public void onPause() {
		super.onPause();		
	}

	
	/**
	 * A logged-out back press on a register screen opened by tapping register (shouldRegister
	 * false) returns to login instead of leaving. That LoginFragment is added without a tag, so
	 * the next onPostResume finds neither "login" nor "regist" and replaces it with a fresh tagged
	 * one.
	 */
	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();		
		if(fm.findFragmentByTag("regist")!=null && !LoginFragment.shouldRegister && !CommonUtils.isLogin(this))
		{
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.setting_framelayout, new LoginFragment());
			ft.commitAllowingStateLoss();
		}
		else
		{
			// Any other back press clears shouldRegister, so the next visit opens on login. It
			// then either switches an enclosing TabActivity to tab 0, keeping this activity alive,
			// or falls through to the default back handling.
			LoginFragment.shouldRegister = false;
			if(super.getParent() instanceof TabActivity)
			    ((TabActivity)super.getParent()).getTabHost().setCurrentTab(0);
			else
				super.onBackPressed();
		}
	}
	
	/**
	 * isSinaWebsiteBound selects between the options dialog and a fresh authorize-and-bind launch.
	 * Code 2 identifies this provider to both ThirdPartyLoginActivity and UnboundTask.
	 */
	public void onSinaConnect(View view)
	{	
		if(CommonUtils.isSinaWebsiteBound(mContext))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			final LayoutInflater inflater = this.getLayoutInflater();
			final  View v = inflater.inflate(R.layout.dialog_bound_options, null);
			final AlertDialog dialog = builder.create();			
			// Zero view spacing, BOTTOM gravity and the cleared FLAG_DIM_BEHIND bit place the
			// dialog at the bottom edge without dimming the activity behind it.
			dialog.setView(v, 0, 0, 0, 0);
			Window window=dialog.getWindow();
			WindowManager.LayoutParams wlp=window.getAttributes();
			wlp.gravity=Gravity.BOTTOM;
			wlp.flags &= (~WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setAttributes(wlp);
			v.findViewById(R.id.unbound).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The dialog closes first; UnboundTask clears local data only after the server
					// answers code "0".
					new UnboundTask(2).execute();
				}
			});
			v.findViewById(R.id.authorize).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intentX = new Intent(mContext,ThirdPartyLoginActivity.class);
					// Authorize keeps the binding and passes INTENT_TYPE_AUTH_ONLY, unlike the
					// not-bound branch below, which passes INTENT_TYPE_AUTH_AND_BOUND.
					intentX.putExtra("bound_type", ThirdPartyLoginActivity.INTENT_TYPE_AUTH_ONLY);
					intentX.putExtra("user_type", 2);
					startActivity(intentX);
				}
			});
			v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					dialog.dismiss();					
				}
			});
			
			// isSinaWebsiteBound can be true while isSinaBound is false. In that case, or when
			// isSinaExpired is true, Authorize stays visible.
			if(CommonUtils.isSinaBound(mContext) && (!CommonUtils.isSinaExpired(mContext)))
				v.findViewById(R.id.authorize).setVisibility(View.GONE);
			dialog.show();
		}
		else
		{
			Intent intentx = new Intent(mContext,ThirdPartyLoginActivity.class);
			intentx.putExtra("bound_type", ThirdPartyLoginActivity.INTENT_TYPE_AUTH_AND_BOUND);
			intentx.putExtra("user_type", 2);
			startActivity(intentx);
		}
	}
	/**
	 * Same flow with code 5, except that the dialog depends on isQQBound alone and Authorize is
	 * hidden whenever isQQExpired is false, with no separate bound check.
	 */
	public void onQQConnect(View view)
	{
		if(CommonUtils.isQQBound(mContext))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			final LayoutInflater inflater = this.getLayoutInflater();
			final  View v = inflater.inflate(R.layout.dialog_bound_options, null);
			final AlertDialog dialog = builder.create();			
			dialog.setView(v, 0, 0, 0, 0);
			Window window=dialog.getWindow();
			WindowManager.LayoutParams wlp=window.getAttributes();
			wlp.gravity=Gravity.BOTTOM;
			wlp.flags &= (~WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setAttributes(wlp);
			v.findViewById(R.id.unbound).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					new UnboundTask(5).execute();
				}
			});
			v.findViewById(R.id.authorize).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intentX = new Intent(mContext,ThirdPartyLoginActivity.class);
					intentX.putExtra("bound_type", ThirdPartyLoginActivity.INTENT_TYPE_AUTH_ONLY);
					intentX.putExtra("user_type", 5);
					startActivity(intentX);
				}
			});
			v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					dialog.dismiss();					
				}
			});
			
			if(!CommonUtils.isQQExpired(mContext))
				v.findViewById(R.id.authorize).setVisibility(View.GONE);
			dialog.show();
		}
		else
		{
			Intent intentx = new Intent(mContext,ThirdPartyLoginActivity.class);
			intentx.putExtra("bound_type", ThirdPartyLoginActivity.INTENT_TYPE_AUTH_AND_BOUND);
			intentx.putExtra("user_type", 5);
			startActivity(intentx);
		}
	}
	/**
	 * Same flow with code 3. The dialog depends on isTencentWeiboWebsiteBound, and Authorize is
	 * hidden under the same bound-and-not-expired rule as the Sina handler.
	 */
	public void onTencentConnect(View view)
	{
		if(CommonUtils.isTencentWeiboWebsiteBound(mContext))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			final LayoutInflater inflater = this.getLayoutInflater();
			final  View v = inflater.inflate(R.layout.dialog_bound_options, null);
			final AlertDialog dialog = builder.create();			
			dialog.setView(v, 0, 0, 0, 0);
			Window window=dialog.getWindow();
			WindowManager.LayoutParams wlp=window.getAttributes();
			wlp.gravity=Gravity.BOTTOM;
			wlp.flags &= (~WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setAttributes(wlp);
			v.findViewById(R.id.unbound).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					new UnboundTask(3).execute();
				}
			});
			v.findViewById(R.id.authorize).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intentX = new Intent(mContext,ThirdPartyLoginActivity.class);
					intentX.putExtra("bound_type", ThirdPartyLoginActivity.INTENT_TYPE_AUTH_ONLY);
					intentX.putExtra("user_type", 3);
					startActivity(intentX);
				}
			});
			v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					dialog.dismiss();					
				}
			});
			
			if(CommonUtils.isTencentWeiboBound(mContext) && (!CommonUtils.isTencentWeiboExpired(mContext)))
				v.findViewById(R.id.authorize).setVisibility(View.GONE);
			dialog.show();
		}
		else
		{
			Intent intentx = new Intent(mContext,ThirdPartyLoginActivity.class);
			intentx.putExtra("bound_type", ThirdPartyLoginActivity.INTENT_TYPE_AUTH_AND_BOUND);
			intentx.putExtra("user_type", 3);
			startActivity(intentx);
		}
		
	}
	
	
	/**
	 * Removes one provider binding. A non-cancelable spinner blocks the screen while
	 * doInBackground posts {"userType": code} with the app version and stored auth code.
	 * onPostExecute clears local data for codes 2, 3 and 5 only. Each instance can execute once,
	 * as AsyncTask requires.
	 */
	private class UnboundTask extends AsyncTask<Void, Void, String>
	{	
		ProgressDialog dialog;
		int userType = 0;
		
		public UnboundTask(int usertype)
		{
			userType = usertype;
		}
	
		@Override
		protected void onPreExecute()
		{
			dialog = new ProgressDialog(mContext);
			dialog.setCancelable(false);
			dialog.setIndeterminate(true);
			dialog.setMessage(mContext.getResources().getString(R.string.loading));
			dialog.show();
		}
		
		@Override
		protected String doInBackground(Void... params) 
		{
			JSONObject requestJson = new JSONObject();
			try
			{
				requestJson.put("userType", userType);
			}
			catch(JSONException e)
			{
				
			}
			// Version stays empty if the package lookup fails, and the request is still sent.
			String version = "";
			try {
				version = mContext.getPackageManager().getPackageInfo(
						mContext.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				
			}
			// Runs off the main thread; whatever callPost returns goes unchanged to onPostExecute.
			String result = NetConnectionUtils.callPost("https://sportsapp.example/commInterface/v1/user/unbound", requestJson.toString(), version,
					CommonUtils.getAuthCode(mContext));
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			// The spinner is dismissed before parsing, so it closes even when the response cannot
			// be read.
			if(dialog != null)
			{
				if(dialog.isShowing())
					dialog.dismiss();
			}
			try
			{
				// A response that fails to parse or lacks "code" falls into the empty catch, so
				// nothing is cleared and no message is shown.
				JSONObject resultObject = new JSONObject(result);
				String code = resultObject.getString("code");
				if(code.equals("0"))
				{
					switch (userType)
					{
						case 2:
							CommonUtils.clearSinaUserInfo(mContext);
						break;
						case 3:
							CommonUtils.clearTencentWeiboUserInfo(mContext);
						break;
						case 5:
							CommonUtils.clearQQUserInfo(mContext);
						break;
					}
					// Calling onResume directly lets the account fragment re-read the cleared
					// state; this is a plain method call, not a lifecycle transition.
					FragmentManager fm = getSupportFragmentManager();
					if(fm.findFragmentByTag("account")!=null)
						fm.findFragmentByTag("account").onResume();
				}
			}
			catch(Exception e)
			{
				
			}
		}
	}
}
