/*
 * Shows a registration form for email, nickname and password and, once the input passes local
 * checks, posts it to the server in UserRegistTask. A click on the register text runs
 * getInputText, which both validates the input and copies the fields into mailStr, nickNameStr and
 * passwdStr. getRegistInfo later reads those copies on the background thread, so the validation
 * call has to come first. On a successful reply the returned account details go into the
 * "user_info" preferences, LoginCallback is told, and the container switches to
 * AccountInfoFragment; each failure path reports registerError(1) and shows a toast.
 */
package com.obrinor.common.ui;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obrinor.common.R;
import com.obrinor.common.ui.callback.LoginCallback;
import com.obrinor.common.utils.CommonConstants;
import com.obrinor.common.utils.CommonUtils;
import com.obrinor.common.utils.NetConnectionUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends Fragment implements View.OnClickListener {
	private ImageButton backBtn = null;
	private TextView registTV = null;

	/**
	 * Set from getActivity() in onCreateView; the task and the toasts use it as their context.
	 */
	private Context mContext = null;
	
	/**
	 * Copies of the form input taken by getInputText and read by getRegistInfo.
	 */
	private String mailStr = null;
	private String nickNameStr = null;
	private String passwdStr = null;
	
	private EditText mailET = null;
	private EditText nickNameET = null;
	private EditText passwdET = null;
	
	/**
	 * Built in onCreateView, shown by UserRegist and dismissed in onPostExecute.
	 */
	private ProgressDialog dialog = null; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this fragment instance across configuration changes, so fields such as the input
		// copies survive; the view, context and dialog are rebuilt in onCreateView.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		dialog = new ProgressDialog(mContext); 
		dialog.setMessage(mContext.getResources().getString(R.string.registing_please_wait)); 
		dialog.setIndeterminate(false); 
		dialog.setCancelable(false);
		View view = inflater.inflate(R.layout.fragment_register, container, false);
		
		backBtn = (ImageButton)view.findViewById(R.id.imagebutton_back);
		registTV = (TextView)view.findViewById(R.id.settings_regist_tv);
		mailET = (EditText)view.findViewById(R.id.settings_regist_mail_ll_et);
		nickNameET = (EditText)view.findViewById(R.id.settings_regist_nick_name_ll_et);
		passwdET = (EditText)view.findViewById(R.id.settings_regist_passwd_ll_et);
		
		backBtn.setOnClickListener(this);
		registTV.setOnClickListener(this);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Returns an empty string when the input is acceptable, otherwise the message for the first
	 * failed check, in this order: empty email, empty nickname, empty password, then email format.
	 * For example, "abc" as the email with both other fields filled gives the mail_is_wrong
	 * message. As a side effect it stores all three fields.
	 */
	private String getInputText() {
		String result = "";
		
		mailStr = mailET.getEditableText().toString();
		nickNameStr = nickNameET.getEditableText().toString();
		passwdStr = passwdET.getEditableText().toString();
		
		if(mailStr == null || mailStr.equals("")) {
			result = mContext.getResources().getString(R.string.email_not_null);
		} else if(nickNameStr == null || nickNameStr.equals("")) {
			result = mContext.getResources().getString(R.string.nick_name_not_null);
		} else if(passwdStr == null || passwdStr.equals("")) {
			result = mContext.getResources().getString(R.string.password_not_null);
		} else if(!CommonUtils.getEmailCorrect(mailStr)) {
			result = mContext.getResources().getString(R.string.mail_is_wrong);
		} 
		
		return result;
	}

	@Override
	public void onClick(View v) {
		if (null == v)
			return;

		FragmentManager fm = null;
		FragmentTransaction ft = null;

		if (v == registTV) {
			String result = getInputText();
			
			// An empty result means every check passed; any other value is the error shown in the
			// toast.
			if(result.length() == 0) {
				try {
					UserRegist();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
			}
		} else if (v == backBtn) {
			fm = getFragmentManager();
			ft = fm.beginTransaction();

			ft.replace(R.id.setting_framelayout, new LoginFragment());
			// commitAllowingStateLoss lets the replace go through even after the activity has
			// saved its state, though that change can be lost when the state is restored.
			ft.commitAllowingStateLoss();
		}
	}
	
	private void UserRegist() throws JSONException {
		// The dialog is shown on the UI thread before the task starts, so it covers the whole
		// request.
		dialog.show();
		new UserRegistTask().execute();
	}
	
	/**
	 * Builds the request body from the stored input copies; userType is fixed at 1 and the
	 * remaining fields are sent as empty strings.
	 */
	private JSONObject getRegistInfo() throws JSONException {
		JSONObject registJS = new JSONObject();
		
		registJS.put("email", mailStr);
		registJS.put("nickName", nickNameStr);
		registJS.put("passwd", passwdStr);
		registJS.put("userType", 1);
		registJS.put("outerId", "");
		registJS.put("key", "");
		registJS.put("outerName", "");
		registJS.put("sex", "");
		registJS.put("logoUrl", "");
		
		return registJS;
	}
	
	/**
	 * Written by doInBackground and returned from it; it stays null when sending the request or
	 * parsing the reply fails.
	 */
	private JSONObject result = null;
	
	private class UserRegistTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Runs off the UI thread. Any failure while building, sending or parsing is swallowed
			// so that null is returned, and the finally block shuts the client's connection
			// manager down in every case.
			HttpPost request = new HttpPost("https://api.example/commInterface/v1/user/register");

			request.addHeader("PhoneType", "2");
			// If the package lookup fails, the AppVersion header is sent as an empty string.
			String appVersion = "";
			try {
				appVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
			} 
			request.addHeader("AppVersion", appVersion);
			request.addHeader("App", CommonConstants.APP_VALUE);

			result = null;
			DefaultHttpClient client = new DefaultHttpClient();
			// 封装参数
			try {
				JSONObject registJS = getRegistInfo();
				StringEntity se = new StringEntity(registJS.toString(), "UTF-8");
				request.setEntity(se);

				// 发送命令并获取返回数据
				HttpResponse httpResponse = client.execute(request);
				String retSrc = EntityUtils.toString(httpResponse.getEntity());
				result = new JSONObject(retSrc);
			} catch (Exception e) {
			} finally {
				client.getConnectionManager().shutdown();
			}

			return result;
		}

		@Override
		protected void onPostExecute(JSONObject resultJS) {
			// Runs on the UI thread and dismisses the dialog first. A null reply, a code other
			// than CODE_SUCCESS, or any exception while reading the reply each call
			// registerError(1) and show the failure toast; only the non-success code path appends
			// the server's "result" text.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			if (resultJS != null) {
				try {
					int succeed = resultJS.getInt("code");

					if (succeed == NetConnectionUtils.CODE_SUCCESS) {
						Toast.makeText(mContext, mContext.getResources().getString(R.string.registing_succeed), Toast.LENGTH_SHORT).show();
						
						// A success reply must carry a message object with all five fields; a
						// missing one throws and falls into the catch below.
						JSONObject message = resultJS.getJSONObject("message");
						String authCode = message.getString("authCode");
						String uName = message.getString("uName");
						int sex = message.getInt("sex");
						String headPic = message.getString("headPic");
						String nickName = message.getString("nickName");
						
						SharedPreferences userInfo = mContext.getSharedPreferences("user_info", 0);
						SharedPreferences.Editor editor = userInfo.edit();
						editor.putString("authCode", authCode);
						editor.putString("uName", uName);
						editor.putInt("sex", sex);
						editor.putString("headPic", headPic);				
						editor.putString("nickName", nickName);	
						editor.commit();
						
						LoginCallback.getInstance().registered(1);
						
						FragmentManager fm = getFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						// Replaces the form with AccountInfoFragment under the tag "account", in
						// the same container that the back button uses.
						ft.replace(R.id.setting_framelayout, new AccountInfoFragment(),
						 "account");
						ft.commitAllowingStateLoss();
					} else {
						LoginCallback.getInstance().registerError(1);
						
						String result = resultJS.getString("result");
						Toast.makeText(mContext, mContext.getResources().getString(R.string.registing_failed) + " " + result, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					LoginCallback.getInstance().registerError(1);
					
					Toast.makeText(mContext, mContext.getResources().getString(R.string.registing_failed), Toast.LENGTH_SHORT).show();
				}
			} else {
				LoginCallback.getInstance().registerError(1);
				
				Toast.makeText(mContext, mContext.getResources().getString(R.string.registing_failed), Toast.LENGTH_SHORT).show();
			}
		}
		
	}
}
