/*
 * Provides an email-and-password login screen plus entry points to third-party login, with all
 * taps routed through one onClick. Register swaps in RegisterFragment, and the social buttons
 * start ThirdPartyLoginActivity with a user_type code (2, 5 or 3). Login validates the fields
 * through getInputText, then LoginTask posts the credentials on a background thread. On a success
 * code, LoginTask saves each returned binding to its provider's store and the profile to
 * "user_info", notifies LoginCallback, and replaces this screen with AccountInfoFragment; any
 * other outcome reports loginError. The static shouldRegister flag is shared with LoginActivity,
 * which reads it to choose the screen.
 */
package com.obrinor.common.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrinor.common.R;
import com.obrinor.common.ui.callback.LoginCallback;
import com.obrinor.common.utils.CommonConstants;
import com.obrinor.common.utils.CommonShareConfig;
import com.obrinor.common.utils.CommonUtils;
import com.obrinor.common.utils.NetConnectionUtils;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener{

	public static boolean IS_LOGIN = false;
	
	
	public static Oauth2AccessToken accessToken;
	
	/**
	 * Static, so LoginActivity reads it without an instance; when it is true, the activity shows
	 * RegisterFragment instead of this screen.
	 */
	public static volatile boolean shouldRegister = false;
	
	private FrameLayout registButtonFL = null;
	private FrameLayout cancelButtonFL = null;
	private ImageButton backBtn = null;
	private TextView loginNowTV = null;
	private ImageView sinaLoginTV = null;
	private ImageView qzoneLoginTV = null;
	private ImageView qqweiboLoginTV = null;

	private EditText mailET = null;
	private EditText passwdET = null;
	
	/**
	 * Filled by getInputText on the UI thread and read by getUserInfo on the background thread, so
	 * validation must run before LoginTask starts.
	 */
	private String mailStr = null;
	private String passwdStr = null;
	
	/**
	 * Rebuilt against the current activity in each onCreateView and shown by UserLogin; LoginTask
	 * dismisses it.
	 */
	private ProgressDialog dialog = null;
	/**
	 * Written by LoginTask.doInBackground and reset to null on each run, so a failed request
	 * returns null rather than an earlier response.
	 */
	private JSONObject result = null;
	
	private Context mContext = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The retained instance keeps this object, its fields and any running LoginTask across
		// configuration changes, while onCreateView rebuilds the views and the progress dialog for
		// the new activity.
		super.setRetainInstance(true);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		mContext = super.getActivity();
		dialog = new ProgressDialog(mContext);
		dialog.setMessage(mContext.getResources().getString(R.string.login_please_wait));
		dialog.setIndeterminate(false);
		// Non-cancelable, so back cannot dismiss the dialog while a login is in flight.
		dialog.setCancelable(false);
		View view = inflater.inflate(R.layout.fragment_login, container, false);
		
		backBtn = (ImageButton)view.findViewById(R.id.imagebutton_back);
		registButtonFL = (FrameLayout)view.findViewById(R.id.new_user_regist_button_fl);
		cancelButtonFL = (FrameLayout)view.findViewById(R.id.settings_login_cancel_fl);
		loginNowTV = (TextView)view.findViewById(R.id.settings_login_now_tv);
		sinaLoginTV = (ImageView)view.findViewById(R.id.settings_login_sina);
		qzoneLoginTV = (ImageView)view.findViewById(R.id.settings_login_qzone);
		qqweiboLoginTV = (ImageView)view.findViewById(R.id.settings_login_qqweibo);
		
		
		// The weibo button is made visible only when the shared config enables it; otherwise the
		// layout's own visibility stands.
		if(CommonShareConfig.isUseTencentWeibo)
		{
			qqweiboLoginTV.setVisibility(View.VISIBLE);
		}
		
		mailET = (EditText)view.findViewById(R.id.settings_mail_ll_et);
		passwdET = (EditText)view.findViewById(R.id.settings_passwd_ll_et);
		
		registButtonFL.setOnClickListener(this);
		cancelButtonFL.setOnClickListener(this);
		loginNowTV.setOnClickListener(this);
		sinaLoginTV.setOnClickListener(this);
		qzoneLoginTV.setOnClickListener(this);
		qqweiboLoginTV.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	
	/**
	 * Returns an empty string when the input is usable; otherwise it returns the first error in
	 * this order: empty email, empty password, malformed email. For example, any email with an
	 * empty password yields password_not_null before the format check runs. It also stores the raw
	 * field texts for getUserInfo.
	 */
	private String getInputText(){
		String rs = "";
		mailStr = mailET.getEditableText().toString();
		passwdStr = passwdET.getEditableText().toString();
		
		if(mailStr == null || mailStr.equals(""))
		{
			rs = mContext.getResources().getString(R.string.email_not_null);
		}
		else if(passwdStr == null || passwdStr.equals(""))
		{
			rs = mContext.getResources().getString(R.string.password_not_null);
		}
		else if(!CommonUtils.getEmailCorrect(mailStr))
		{
			rs = mContext.getResources().getString(R.string.mail_is_wrong);
		}
		return rs;		
	}
	
	@Override
	public void onClick(View v) {
		if(v == null)
			return ;
		// Opens register with tag "regist" but leaves shouldRegister false; LoginActivity's back
		// handler relies on that to return to login.
		if(v == registButtonFL)
		{
			FragmentManager fm = super.getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.setting_framelayout, new RegisterFragment(),"regist");
			ft.commitAllowingStateLoss();
		}
		else if(v == cancelButtonFL)
		{
		}
		else if(v == loginNowTV)
		{
			// The keyboard is hidden before validating, so it is down whether a toast or the
			// progress dialog follows.
			InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(mailET.getWindowToken(), 0);
	        
			String result = getInputText();
			// An empty string means no validation error was found.
			if(result.length() == 0)
			{
				try
				{
					UserLogin();
				}
				catch(JSONException e){e.printStackTrace();}				
			}
			else
			{
				Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
			}
		}
		else if(v == sinaLoginTV)
		{
			Intent intentSina = new Intent(mContext,ThirdPartyLoginActivity.class);
			intentSina.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Codes 2, 5 and 3 are the same provider codes that LoginActivity and the login
			// response's bound list use.
			intentSina.putExtra("user_type", 2);
			mContext.startActivity(intentSina);
		}
		else if(v == qzoneLoginTV)
		{
			Intent intentQQzone = new Intent(mContext,ThirdPartyLoginActivity.class);
			intentQQzone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentQQzone.putExtra("user_type", 5);
			mContext.startActivity(intentQQzone);
		}
		else if(v == qqweiboLoginTV)
		{
			Intent intentQQweibo = new Intent(mContext,ThirdPartyLoginActivity.class);
			intentQQweibo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentQQweibo.putExtra("user_type", 3);
			mContext.startActivity(intentQQweibo);
		}
		else if(v == backBtn)
		{
			// Finishes the host directly, bypassing LoginActivity.onBackPressed and its tab
			// switching.
			getActivity().finish();
		}
	}
	
	/**
	 * Shows the progress dialog on the UI thread before LoginTask starts; the task's onPostExecute
	 * dismisses it.
	 */
	private void UserLogin() throws JSONException
	{
		dialog.show();
		new LoginTask().execute();
	}
	
	/**
	 * Builds the request body. userType 1 is the code this screen sends for email login, and
	 * LoginTask also passes 1 to LoginCallback.
	 */
	private JSONObject getUserInfo() throws JSONException
	{
		JSONObject registJS = new JSONObject();
		registJS.put("userType", 1);
		registJS.put("name", mailStr);
		registJS.put("passwd", passwdStr);
		registJS.put("outerId", "");
		registJS.put("key", "");
		return registJS;
	}	
	
	private class LoginTask extends AsyncTask<Void, Void, JSONObject>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params)
		{
			// Headers carry the phone type, the app version (empty if the lookup fails) and the
			// app constant; the body is getUserInfo's JSON encoded as UTF-8.
			HttpPost request = new HttpPost("https://sportsapp.example/commInterface/v1/user/login");
			request.addHeader("PhoneType", "2");
			String version = "";
			try{
				version = mContext.getPackageManager().getPackageInfo( 
				mContext.getPackageName(), 0).versionName;
			}catch(PackageManager.NameNotFoundException e){}
			request.addHeader("AppVersion", version);
			request.addHeader("App", CommonConstants.APP_VALUE);
			result = null;
			try
			{
				JSONObject registJS = getUserInfo();
				StringEntity se = new StringEntity(registJS.toString(), "UTF-8");
				request.setEntity(se);
				// A new DefaultHttpClient is used for each call. Any encoding, protocol, I/O or
				// parse error is only logged, leaving result null.
				HttpResponse httpResponse = new DefaultHttpClient().execute(request);
				String retSrc = EntityUtils.toString(httpResponse.getEntity());
				result = new JSONObject(retSrc);
			}
			catch (UnsupportedEncodingException e){e.printStackTrace();}
			catch (ClientProtocolException e){e.printStackTrace();}
			catch (IOException e){e.printStackTrace();}
			catch (JSONException e){e.printStackTrace();}
			return result;
		}

		/**
		 * resultJS is null after any failure in doInBackground, so getInt throws and the catch
		 * reports loginError(1) with the generic failure toast.
		 */
		@Override
		protected void onPostExecute(final JSONObject resultJS)
		{
			if((dialog != null) && (dialog.isShowing()))
				dialog.dismiss();
			try
			{
				int succeed = resultJS.getInt("code");
				if(succeed == NetConnectionUtils.CODE_SUCCESS)
				{
					Toast.makeText(mContext, mContext.getResources().getString(R.string.login_succeed), Toast.LENGTH_SHORT).show();					
					JSONObject message = resultJS.getJSONObject("message");
					String authCode = message.getString("authCode");
                    String uName = message.getString("uName");
					int sex = message.getInt("sex");
					String headPic = message.getString("headPic");
					String nickName = message.getString("nickName");
					int height = message.getInt("height");
					// A zero height or weight is replaced with a default before saving. For
					// example, height 0 and weight 70 store 165 and 70.
					if(height == 0){height = 165;}
					int weight = message.getInt("weight");
					if(weight == 0){weight = 55;}
					int areaId = message.getInt("areaid");
					String mobile = message.getString("mobile");
					// Each bound entry's userType arrives as a string and is parsed; codes other
					// than 2, 3 and 5 are skipped.
					JSONArray bounds = message.getJSONArray("bound");
					for(int i = 0 ; i < bounds.length() ; i ++)
					{
						int type = Integer.parseInt(bounds.getJSONObject(i).getString("userType"));
						String outerId = bounds.getJSONObject(i).getString("outerId");
						switch (type)
						{

						case 2 :
							SharedPreferences userInfo = mContext.getSharedPreferences("sp_sina", 0);
							SharedPreferences.Editor editor = userInfo.edit();
							editor.putString("sina_uid", outerId);
							editor.commit();
							break;

						case 3 :
							// Code 3 stores the outer id through the SDK's Util persistence under
							// "uname", not in a named preferences file like the other two codes.
							Util.saveSharePersistent(mContext, "uname", outerId);
							break;

						case 5 :
							SharedPreferences qqInfo = mContext.getSharedPreferences("sp_qq", 0);
							SharedPreferences.Editor qqeditor = qqInfo.edit();
							qqeditor.putString("qq_openid", outerId);
							qqeditor.commit();
							break;
						}
					}
					
					// The profile is committed only after every field has been read, so a missing
					// key aborts before anything is written to user_info. Bound entries handled
					// above may already be saved.
					SharedPreferences userInfo = mContext.getSharedPreferences("user_info", 0);
					SharedPreferences.Editor editor = userInfo.edit();
					editor.putString("authCode", authCode);
					editor.putString("uName", uName);
					editor.putInt("sex", sex);
					editor.putString("headPic", headPic);
					editor.putString("nickName", nickName);
					editor.putInt("height", height);
					editor.putInt("weight", weight);
					editor.putInt("areaid", areaId);
					editor.putString("mobile", mobile);
					editor.commit();
					// Listeners are notified before the fragment swap; 1 is the email-login code.
					LoginCallback.getInstance().loginSuccess(1);
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					// The tag "account" matches the one LoginActivity checks, so its next
					// onPostResume leaves the account screen in place.
					ft.replace(R.id.setting_framelayout, new AccountInfoFragment(), "account");
					ft.commitAllowingStateLoss();
				}
				else
				{
					LoginCallback.getInstance().loginError(1);
					// The server's "result" text is appended to the failure toast; if it is
					// missing, the catch shows the generic message instead.
					String result = resultJS.getString("result");
					Toast.makeText(mContext,mContext.getResources().getString(R.string.login_failed) + " " + result,Toast.LENGTH_SHORT).show();
				}
			}catch(Exception e)
			{
				LoginCallback.getInstance().loginError(1);
				Toast.makeText(mContext, mContext.getResources().getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
			}	
		}
	}
}
