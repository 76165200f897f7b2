/*
 * Runs a third-party sign-in with Sina Weibo, Tencent Weibo or QQ, then logs in, binds the account
 * or only authorizes, depending on the mode in the launching intent. onCreate reads the platform
 * and mode, and startLogin hands control to that platform's SDK. Each SDK callback, or
 * onActivityResult when the SDK ran another activity, stores the tokens in SharedPreferences and
 * calls UserLogin. UserLogin starts LoginTask or BoundTask, or just returns RESULT_OK; LoginTask
 * moves on to UserRegistTask when the server answers code 8. The tasks share the activity's fields
 * (loginType, ids, tokens, nickName, sex, headIcon) and its progress dialog. Each task outcome
 * ends by finishing the activity with RESULT_OK, on failure as well as success.
 */
package com.obrinor.common.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.obrinor.common.R;
import com.obrinor.common.ui.callback.LoginCallback;
import com.obrinor.common.utils.CommonConstants;
import com.obrinor.common.utils.CommonShareConfig;
import com.obrinor.common.utils.CommonUtils;
import com.obrinor.common.utils.NetConnectionUtils;
import com.obrinor.run.utils.ELog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class ThirdPartyLoginActivity extends Activity {
	
	private static final String LOG_TAG = ThirdPartyLoginActivity.class.getSimpleName();
	public  static final String INTENT_LOGIN_TYPE = "user_type";
	public static final String INTENT_AUTH_TYPE = "bound_type";
	// When true, this forces authType to INTENT_TYPE_AUTH_ONLY whatever bound_type says, so the
	// flow only authorizes and then returns.
	public static final String INTENT_IS_BOUND = "is_bound";
	
	// These are the values of authType, read from bound_type. UserLogin maps 0 to a server login
	// or registration, 1 to binding for a user who is already logged in, and anything else to
	// returning RESULT_OK without a server call.
	public static final int INTENT_TYPE_LOGIN_OR_REGISTER = 0;
	public static final int INTENT_TYPE_AUTH_AND_BOUND = 1;
	public static final int INTENT_TYPE_AUTH_ONLY = 2;
	
	// Public and static, so it outlives this activity. MyWeiboAuthListener.onComplete sets it from
	// the Sina result bundle.
	public static Oauth2AccessToken accessToken;
	
	private Context mContext = null;
	// Set by onAuthPassed or, after the web fallback, from the Util store's OPEN_ID. getRegistInfo
	// uses it as the Tencent Weibo outerId, while the login and bind tasks use tencent_uname
	// instead.
	private String tencent_weibo_openid = null;
	// Tencent Weibo account name fetched by LoginTask or BoundTask. For type 3 it becomes both the
	// outerId and the input of the key hash.
	private String tencent_uname = null;
	// Set by getQQzoneToken, together with qq_access_token. Both feed the request payloads and the
	// QQ profile query in UserRegistTask.
	private String qzone_openid = null;
	private String qq_access_token = null;
	// Set only when the Sina token passes isSessionValid. Until then both stay null.
	private String mSinaUid = null;
	private String mSinaToken = null;
	// UserLogin shows it before a task starts, and each task's onPostExecute dismisses it. For
	// code 8 it stays up while UserRegistTask runs.
	private ProgressDialog dialog = null;
	// These hold profile values for registration. getRegistInfo replaces a null nickName, headIcon
	// or sex with "", "" and "0", and sex is "1" or "2" when a gender was recognised.
	private String nickName = null;
	private String headIcon = null;
	private String sex = null;
	// Read from user_type, with 0 as the default. Callbacks and tasks branch on this field, and
	// UserLogin's parameter of the same name shadows it.
	private int loginType;
	private int authType = INTENT_TYPE_LOGIN_OR_REGISTER;

	// Kept so onActivityResult can pass the Sina SSO result back to the SDK. It stays null until
	// loginSina runs.
	private SsoHandler mWeiboSsoHandler;
	private Weibo weibo;

	// Only thirdPatryLoginCallback uses this, as the parameter name for getUrlParam.
	private static final String CODE = "code";
	private static final String NAME = "name";
	
	
	// qq
	private Tencent mTencent;
	// Passed to Tencent.login as the requested permission scope.
	private static final String SCOPE = "all";

	// tencent weibo
	private AccountModel mTencentWeiboAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_third_party_login);
		dialog = new ProgressDialog(this);
		dialog.setIndeterminate(false);
		// Not cancelable, so the user cannot close it while a task runs. Only the tasks'
		// onPostExecute methods dismiss it.
		dialog.setCancelable(false);
		Intent intent = getIntent();
		if (intent != null) {
			loginType = intent.getIntExtra(INTENT_LOGIN_TYPE, 0);
			authType = intent.getIntExtra(INTENT_AUTH_TYPE, INTENT_TYPE_LOGIN_OR_REGISTER);
			boolean isBound = intent.getBooleanExtra(INTENT_IS_BOUND, false);
			// The is_bound flag wins over bound_type. The mode is settled here, before the dialog
			// message and before startLogin.
			if (isBound) {
				authType = INTENT_TYPE_AUTH_ONLY;
			}
			// Login mode shows the login wait text, and both other modes show the generic loading
			// text.
			if (authType == INTENT_TYPE_LOGIN_OR_REGISTER) {
				dialog.setMessage(getResources().getString(
						R.string.login_please_wait));
			} else {
				dialog.setMessage(getResources().getString(R.string.loading));
			}
			startLogin();
		}
		// Finishes at once when loginType is 0, which is also its value when the intent is null or
		// lacks user_type. startLogin has no branch for 0, so no SDK was started.
		if (loginType == INTENT_TYPE_LOGIN_OR_REGISTER) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// login types: 2 sina weibo, 3 tencent weibo, 5 qq
		if (2 == loginType) {
			// The SsoHandler needs the activity result to complete Sina authorization, and then it
			// reports to MyWeiboAuthListener.
			if (mWeiboSsoHandler != null) {
				mWeiboSsoHandler.authorizeCallBack(requestCode, resultCode,
						data);
			}
		} else if (5 == loginType) {
			// mTencent.onActivityResult returns false when the SDK does not handle the request,
			// and the activity then closes. When data is null, nothing happens here.
			if (mTencent != null && data != null) {
				if (!mTencent.onActivityResult(requestCode, resultCode, data)) {
					finish();
				}
			}
		} else if (3 == loginType) {
			// Reached when the Authorize page started with request code 2 returns. The outcome is
			// judged only from the stored binding and expiry state, not from requestCode,
			// resultCode or data.
			if (CommonUtils.isTencentWeiboBound(mContext)
					&& !CommonUtils.isTencentWeiboExpired(mContext)) {
				// Read from the same Util store that onAuthPassed writes.
				tencent_weibo_openid = Util.getSharePersistent(mContext,
						"OPEN_ID");
				UserLogin(3);
			} else {
				try {
					// Exceptions from unregister are ignored, so finish still runs.
					AuthHelper.unregister(mContext);
				} catch (Exception e) {

				}
				finish();
			}
		}
	}

	private void startLogin() {
		if (3 == loginType) {
				// The listener must be registered before AuthHelper.auth runs, because auth
				// reports through it.
				AuthHelper.register(mContext, Long.parseLong(CommonShareConfig.TENCENT_WEIBO_KEY),
						CommonShareConfig.TENCENT_WEIBO_SECRET,
					new OnAuthListener() {

				@Override
				public void onWeiBoNotInstalled() {
					// Without the client app, authorization falls back to the Authorize activity
					// with request code 2. Its result comes back through onActivityResult's type 3
					// branch.
					Intent i = new Intent(mContext, Authorize.class);
					startActivityForResult(i, 2);
					AuthHelper.unregister(mContext);
				}

				@Override
				public void onWeiboVersionMisMatch() {
					// Same fallback as when the client is not installed: web authorization with
					// request code 2.
					Intent i = new Intent(mContext, Authorize.class);
					startActivityForResult(i, 2);
					AuthHelper.unregister(mContext);
				}

				@Override
				public void onAuthFail(int result, String err) {
					AuthHelper.unregister(mContext);
					finish();
				}

				@Override
				public void onAuthPassed(String name, WeiboToken token) {
					// The token is written to two places: "sp_tencent_weibo" with the auth time in
					// milliseconds, and the SDK's Util store with AUTHORIZETIME in seconds. For
					// example, 123456789 ms is stored as "123456".
					SharedPreferences userInfo = mContext.getSharedPreferences(
							"sp_tencent_weibo", 0);
					SharedPreferences.Editor tencent_editor = userInfo.edit();
					tencent_editor.putString("tencent_weibo_openid",
							token.openID);
					tencent_weibo_openid = token.openID;
					tencent_editor.putString("tencent_weibo_token",
							token.accessToken);
					tencent_editor.putString("tencent_weibo_expiring",
							String.valueOf(token.expiresIn));
					ELog.Logd(LOG_TAG, token.expiresIn + " "
							+ System.currentTimeMillis() + "");
					tencent_editor.putLong("tencent_weibo_auth_time",
							System.currentTimeMillis());
					tencent_editor.putString("tencent_weibo_refresh_token",
							token.refreshToken);
					tencent_editor.commit();
					Util.saveSharePersistent(mContext, "ACCESS_TOKEN",
							token.accessToken);
					Util.saveSharePersistent(mContext, "EXPIRES_IN",
							String.valueOf(token.expiresIn));
					Util.saveSharePersistent(mContext, "OPEN_ID", token.openID);
					// The Util store receives an empty refresh token, while the real refresh token
					// was written to sp_tencent_weibo just above.
					Util.saveSharePersistent(mContext, "REFRESH_TOKEN", "");
					Util.saveSharePersistent(mContext, "CLIENT_ID",
							Util.getConfig().getProperty("APP_KEY"));
					Util.saveSharePersistent(mContext, "AUTHORIZETIME",
							String.valueOf(System.currentTimeMillis() / 1000l));
					mTencentWeiboAccount = new AccountModel();
					mTencentWeiboAccount.setAccessToken(token.accessToken);
					mTencentWeiboAccount.setExpiresIn(token.expiresIn);
					mTencentWeiboAccount.setOpenID(token.openID);
					mTencentWeiboAccount.setOpenKey(CommonShareConfig.TENCENT_WEIBO_KEY);
					mTencentWeiboAccount.setRefreshToken(token.refreshToken);
					// Runs only after both stores are committed, because the tasks read
					// ACCESS_TOKEN and OPEN_ID from the Util store.
					UserLogin(3);
				}

			});

			// Starts authorization. The result arrives in the listener registered above, or in
			// onActivityResult after a fallback.
			AuthHelper.auth(this, CommonShareConfig.REDIRECT_URL);
		} else if (5 == loginType) {
			// mTencent must exist before onClickCheckLogin, and onActivityResult also forwards to
			// it.
			mTencent = Tencent.createInstance(CommonShareConfig.QQ_KEY, this);
			onClickCheckLogin();
		} else if (2 == loginType) {
			loginSina();
		}
	}

	// get qq access token
	private void getQQzoneToken(JSONObject result) {
		// A missing key throws JSONException, which skips every preference write. Fields assigned
		// before the missing key keep their new values.
		try {
			qzone_openid = result.getString("openid");
			qq_access_token = result.getString("access_token");
			String expiresIn = result.getString("expires_in");
			SharedPreferences userInfo = mContext.getSharedPreferences("sp_qq",
					0);
			SharedPreferences.Editor editor = userInfo.edit();
			editor.putString("qq_openid", qzone_openid);
			editor.putString("qq_token", qq_access_token);
			try {
				// expires_in is stored multiplied by 1000, so "7776000" becomes 7776000000. A
				// non-numeric value skips only this key.
				editor.putLong("qq_expiring",
						Long.parseLong(expiresIn) * 1000L);
			} catch (Exception e) {
			}
			editor.putLong("qq_auth_time", System.currentTimeMillis());
			// commit writes synchronously, so the values are on disk before UserLogin starts a
			// task.
			editor.commit();
		} catch (JSONException e) {
		}
	}

	private void onClickCheckLogin() {
		// onComplete stores the tokens before calling UserLogin, because the tasks read
		// qzone_openid and qq_access_token. Cancel and error both close the activity.
		IUiListener listener = new IUiListener() {

			@Override
			public void onCancel() {
				ThirdPartyLoginActivity.this.finish();
			}

			@Override
			public void onComplete(JSONObject values) {
				getQQzoneToken(values);
				UserLogin(5);
			}

			@Override
			public void onError(UiError error) {
				Toast.makeText(mContext,
						"QQ登陆错误: " + error.errorMessage, Toast.LENGTH_LONG)
						.show();
				ThirdPartyLoginActivity.this.finish();
			}
		};

		mTencent.login(this, SCOPE, listener);
	}

	// Finds the first occurrence of param followed by "=" anywhere in url, and returns the text up
	// to the next '&' or the end. For "x?code=ab&s=1" and "code", index points at "code=", the
	// search for '&' starts 5 chars later, and the result is "ab". It returns null when the param
	// is absent.
	public static String getUrlParam(String url, String param) {
		int index = url.indexOf(param + "=");
		String value;
		if (index == -1) {
			value = null;
		} else {
			int endIndex = url.indexOf('&', index + param.length() + 1);
			if (endIndex == -1) {
				endIndex = url.length();
			}
			value = url.substring(index + param.length() + 1, endIndex);
		}

		return value;
	}

	public void thirdPatryLoginCallback(WebView webview, String url) {
		getUrlParam(url, CODE);
	}

	// Only types 2, 3 and 5 start a task. Each branch shows the dialog, then builds the payload on
	// the main thread before execute.
	private void UserLogin(int loginType) {
		// 登录后第一次授权
		if (authType == INTENT_TYPE_LOGIN_OR_REGISTER) {
			if (2 == loginType) {
				dialog.show();
				// Login payloads come from getLoginInfo; for type 3 LoginTask completes them in
				// the background.
				new LoginTask().execute(getLoginInfo(loginType));
			} else if (3 == loginType) {
				dialog.show();
				new LoginTask().execute(getLoginInfo(loginType));
			} else if (5 == loginType) {
				dialog.show();
				new LoginTask().execute(getLoginInfo(loginType));
			}
		}
		// 登录后绑定授权
		else if (authType == INTENT_TYPE_AUTH_AND_BOUND && CommonUtils.isLogin(mContext)) {
			if (2 == loginType) {
				dialog.show();
				// Bind payloads come from getBoundInfo; for type 3 BoundTask completes them in the
				// background.
				new BoundTask().execute(getBoundInfo(loginType));
			} else if (3 == loginType) {
				dialog.show();
				new BoundTask().execute(getBoundInfo(loginType));
			} else if (5 == loginType) {
				dialog.show();
				new BoundTask().execute(getBoundInfo(loginType));
			}
		}
		// 同步授权
		else {
			// Also reached for INTENT_TYPE_AUTH_AND_BOUND when CommonUtils.isLogin is false. The
			// tokens are already stored, so the caller only gets RESULT_OK.
			setResult(RESULT_OK);
			finish();
		}
	}

	// sina auth
	private void loginSina() {
		weibo = Weibo.getInstance(CommonShareConfig.SINA_KEY,
				CommonShareConfig.REDIRECT_URL);
		// SsoHandler may open another activity, and its result must return through
		// onActivityResult. That is why the handler is kept in a field.
		mWeiboSsoHandler = new SsoHandler(this, weibo);
		mWeiboSsoHandler.authorize(new MyWeiboAuthListener());
	}

	class MyWeiboAuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {

			// 从 Bundle 中解析 Token
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			String uid = values.getString("uid");
			// nickName comes straight from the bundle and may be null. getRegistInfo later turns a
			// null into "".
			nickName = values.getString("userName");
			accessToken = new Oauth2AccessToken(token, expires_in);
			// When the session is invalid, nothing is stored, UserLogin is not called and the
			// activity is not finished.
			if (accessToken.isSessionValid()) {
				String newToken = accessToken.getToken();
				String refreshToken = accessToken.getRefreshToken();
				long expiring = accessToken.getExpiresTime();
				mSinaUid = uid;
				mSinaToken = newToken;
				// auth success
				SharedPreferences userInfo = mContext.getSharedPreferences(
						"sp_sina", 0);
				SharedPreferences.Editor editor = userInfo.edit();
				editor.putString("STRING_SINA_TOKEN",
						mSinaToken);
				editor.putString("sina_uid", mSinaUid);
				editor.putLong("sina_expiring", expiring);
				editor.putLong("sina_auth_time", System.currentTimeMillis());
				editor.putString("sina_refresh_token", refreshToken);
				// commit writes synchronously before UserLogin reads mSinaUid and mSinaToken.
				editor.commit();
				UserLogin(2);
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			// Errors and exceptions show the SDK message in a long toast and close the activity.
			// Cancel closes it silently.
			Toast.makeText(mContext,
					"微博登陆错误：" + e.getMessage(), Toast.LENGTH_LONG).show();
			ThirdPartyLoginActivity.this.finish();
		}

		@Override
		public void onCancel() {
			ThirdPartyLoginActivity.this.finish();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(mContext,
					"微博登陆异常：" + e.getMessage(), Toast.LENGTH_LONG).show();
			ThirdPartyLoginActivity.this.finish();
		}

	}

	// key is the uppercase MD5 of the platform id followed by a fixed suffix. Type 3 gets no key
	// or outerId here; LoginTask adds them after looking up the Tencent name. Exceptions are
	// swallowed, so a failed put returns a partial object.
	private JSONObject getLoginInfo(int loginType) {
		JSONObject info = new JSONObject();
		try {
			info.put("userType", loginType);
			info.put("name", "");
			info.put("passwd", "");
			if (2 == loginType) {
				// With a null uid, string concatenation hashes the text "null" plus the suffix.
				// org.json's put with a null value leaves outerId out.
				info.put( "key", CommonUtils.md5(mSinaUid + "KEY_SALT_PLACEHOLDER").toUpperCase());
				info.put("outerId", mSinaUid);
			} else if (3 == loginType) {

			} else if (5 == loginType) {
				info.put("outerId", qzone_openid);
				info.put("key", CommonUtils.md5(qzone_openid + "KEY_SALT_PLACEHOLDER").toUpperCase());
			}
		} catch (Exception e) {
		}
		return info;
	}
	
	// Same fields as getLoginInfo without name and passwd. For type 3, BoundTask fills in key and
	// outerId.
	private JSONObject getBoundInfo(int loginType) {
		JSONObject info = new JSONObject();
		try {
			info.put("userType", loginType);
			if (2 == loginType) {
				info.put( "key", CommonUtils.md5(mSinaUid + "KEY_SALT_PLACEHOLDER").toUpperCase());
				info.put("outerId", mSinaUid);
			} else if (3 == loginType) {

			} else if (5 == loginType) {
				info.put("outerId", qzone_openid);
				info.put("key", CommonUtils.md5(qzone_openid + "KEY_SALT_PLACEHOLDER").toUpperCase());
			}
		} catch (Exception e) {
		}
		return info;
	}
	
	// Reads the loginType field, not a parameter. Unlike the login and bind payloads, type 3 uses
	// tencent_weibo_openid here rather than tencent_uname.
	private JSONObject getRegistInfo() throws JSONException {
		
		JSONObject registJS = new JSONObject();

		registJS.put("userType", loginType);
		// sina
		if (2 == loginType) {
			registJS.put("key", CommonUtils
					.md5(mSinaUid + "KEY_SALT_PLACEHOLDER").toUpperCase());
			registJS.put("outerId", mSinaUid);
		}
		// tencent
		if (3 == loginType) {
			registJS.put("outerId", tencent_weibo_openid);
			registJS.put("key", CommonUtils.md5(
					tencent_weibo_openid + "KEY_SALT_PLACEHOLDER").toUpperCase());
		}
		// qq
		if (5 == loginType) {
			registJS.put("outerId", qzone_openid);
			registJS.put("key", CommonUtils.md5(qzone_openid + "KEY_SALT_PLACEHOLDER").toUpperCase());
		}
		// The defaults are written back into the fields, not only into the payload.
		if (nickName == null){
			nickName = "";
		}
		if (headIcon == null){
			headIcon = "";
		}
		if (sex == null){
			sex = "0";
		}
		registJS.put("outerName", nickName);
		registJS.put("sex", sex);
		registJS.put("logoUrl", headIcon);
		// The same nickname is sent as both outerName and nickName.
		registJS.put("nickName", nickName);
		
		return registJS;
	}

	private class BoundTask extends AsyncTask<JSONObject, Void, String> {

		JSONObject registJS;

		@Override
		protected String doInBackground(JSONObject... params) {
			// The payload passed to execute is modified in place for type 3.
			registJS = params[0];
			String result = "";
			try {
				// Type 3 needs the account name from the Tencent Weibo user API before binding,
				// using the token and openid from the Util store.
				if (loginType == 3) {
					String url = "https://open.t.qq.com/api/user/info?format=json&oauth_consumer_key="
							+ CommonShareConfig.TENCENT_WEIBO_KEY
							+ "&access_token="
							+ Util.getSharePersistent(mContext, "ACCESS_TOKEN")
							+ "&openid="
							+ Util.getSharePersistent(mContext, "OPEN_ID")
							+ "&oauth_version=2.a&scope=all";

					HttpGet r = new HttpGet(url);
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse response = httpClient.execute(r);
					String retSrc = EntityUtils.toString(response.getEntity());
					JSONObject result_js = new JSONObject(retSrc);
					// A missing "data" or "name" throws to the outer catch. The bind request is
					// then never sent, and result stays "".
					JSONObject d = result_js.getJSONObject("data");
					tencent_uname = d.getString("name");
					Util.saveSharePersistent(mContext, "uname", tencent_uname);
					registJS.put(
							"key",
							CommonUtils.md5(
									tencent_uname + "KEY_SALT_PLACEHOLDER")
									.toUpperCase());
					registJS.put("outerId", tencent_uname);
				}

				HttpPost request = new HttpPost(
						"https://api.service.example/commInterface/v1/user/bound");
				request.addHeader("PhoneType", "2");
				String version = "";
				try {
					version = mContext.getPackageManager().getPackageInfo(
							mContext.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
				}
				request.addHeader("AppVersion", version);
				request.addHeader("App", CommonConstants.APP_VALUE);
				// Only the bind request sends AuthCode, which comes from CommonUtils.getAuthCode
				// for the current user. LoginTask and UserRegistTask omit it.
				request.addHeader("AuthCode", CommonUtils.getAuthCode(mContext));

				StringEntity se = new StringEntity(registJS.toString());
				request.setEntity(se);
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(request);
				result = EntityUtils.toString(httpResponse.getEntity());

			} catch (Exception e) {

			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// A server code other than "0", or any result that does not parse, clears the
			// platform's stored credentials. That includes the empty string left by a failed
			// request.
			try {
				JSONObject resultJS = new JSONObject(result);
				if (!resultJS.getString("code").equals("0")) {
					if (loginType == 2) {
						SharedPreferences sinaInfo = mContext
								.getSharedPreferences("sp_sina", 0);
						sinaInfo.edit().clear().commit();
					} else if (loginType == 5) {
						SharedPreferences qqInfo = mContext
								.getSharedPreferences("sp_qq", 0);
						qqInfo.edit().clear().commit();
					} else if (loginType == 3) {
						// For type 3 this clears only the Util store; sp_tencent_weibo is left as
						// written.
						Util.clearSharePersistent(mContext);
					}
				}
			} catch (Exception e) {
				if (loginType == 2) {
					SharedPreferences sinaInfo = mContext
							.getSharedPreferences("sp_sina", 0);
					sinaInfo.edit().clear().commit();
				} else if (loginType == 5) {
					SharedPreferences qqInfo = mContext.getSharedPreferences(
							"sp_qq", 0);
					qqInfo.edit().clear().commit();
				} else if (loginType == 3) {
					Util.clearSharePersistent(mContext);
				}
			}
			// RESULT_OK is set whether binding succeeded or not.
			setResult(RESULT_OK);
			ThirdPartyLoginActivity.this.finish();
		}
	}
	
	private class LoginTask extends AsyncTask<JSONObject, Void, JSONObject> {

		JSONObject registJS;

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			registJS = params[0];

			// Fetches the Tencent account name, nickname and sex. The nickname and sex are kept in
			// fields in case the server answers code 8 and registration follows.
			if (loginType == 3) {
				try {
					String url = "https://open.t.qq.com/api/user/info?format=json&oauth_consumer_key="
							+ CommonShareConfig.TENCENT_WEIBO_KEY
							+ "&access_token="
							+ Util.getSharePersistent(mContext, "ACCESS_TOKEN")
							+ "&openid="
							+ Util.getSharePersistent(mContext, "OPEN_ID")
							+ "&oauth_version=2.a&scope=all";
					HttpGet request = new HttpGet(url);
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse response = httpClient.execute(request);
					String retSrc = EntityUtils.toString(response.getEntity());
					JSONObject result_js = new JSONObject(retSrc);
					JSONObject d = result_js.getJSONObject("data");
					tencent_uname = d.getString("name");
					nickName = d.getString("nick");
					sex = d.getString("sex");
					registJS.put("outerId", tencent_uname);
					registJS.put(
							"key",
							CommonUtils.md5(
									tencent_uname + "KEY_SALT_PLACEHOLDER")
									.toUpperCase());
				} catch (Exception e) {

				}
			}

			HttpPost request = new HttpPost(
					"https://api.service.example/commInterface/v1/user/login");
			request.addHeader("PhoneType", "2");
			String version = "";
			try {
				version = mContext.getPackageManager().getPackageInfo(
						mContext.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
			request.addHeader("AppVersion", version);
			request.addHeader("App", CommonConstants.APP_VALUE);
			// Stays null on any network or parse failure, and onPostExecute treats that as a login
			// error.
			JSONObject result = null;
			try {
				StringEntity se = new StringEntity(registJS.toString());
				request.setEntity(se);
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(request);
				String retSrc = EntityUtils.toString(httpResponse.getEntity());
				result = new JSONObject(retSrc);
			} catch (Exception e) {

			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject resultJS) {
			try {
				// A null result dismisses the dialog, reports loginError, shows a toast and
				// finishes.
				if (resultJS == null) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					LoginCallback.getInstance().loginError(loginType);
					Toast.makeText(ThirdPartyLoginActivity.this,
									getResources().getString(R.string.login_failed),
									Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					ThirdPartyLoginActivity.this.finish();
					return;
				}
				// getInt throws when code is missing or not numeric, which leads to the catch.
				// Code 8 starts UserRegistTask without dismissing the dialog or finishing; that
				// task does both.
				int succeed = resultJS.getInt("code");
				if (succeed == NetConnectionUtils.CODE_SUCCESS) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					Toast.makeText(ThirdPartyLoginActivity.this,
							getResources().getString(R.string.login_succeed),
							Toast.LENGTH_SHORT).show();
					// Every message field is read before any write, so a missing field fails
					// before preferences change.
					JSONObject message = resultJS.getJSONObject("message");
					String authCode = message.getString("authCode");
					String uName = message.getString("uName");
					int sex = message.getInt("sex");
					String headPic = message.getString("headPic");
					String nickName = message.getString("nickName");
					int height = message.getInt("height");
					// A stored 0 means unset, so 0 becomes 165 for height and, below, 55 for
					// weight.
					if (height == 0) {
						height = 165;
					}
					int weight = message.getInt("weight");
					if (weight == 0) {
						weight = 55;
					}
					int areaId = message.getInt("areaid");
					// Third-party bound accounts
					JSONArray bounds = message.getJSONArray("bound");
					for (int i = 0; i < bounds.length(); i++) {
						// userType arrives as a string and is parsed. A non-numeric value throws
						// to the catch, keeping the bound ids already written.
						int type = Integer.parseInt(bounds.getJSONObject(i)
								.getString("userType"));
						String outerId = bounds.getJSONObject(i).getString(
								"outerId");
						// Types other than 2, 3 and 5 are ignored. Each entry overwrites that
						// platform's stored id with the server's outerId.
						switch (type) {
						case 2:
							SharedPreferences userInfo = mContext
									.getSharedPreferences("sp_sina", 0);
							SharedPreferences.Editor editor = userInfo.edit();
							editor.putString("sina_uid", outerId);
							editor.commit();
							break;
						case 5:
							SharedPreferences qqInfo = mContext
									.getSharedPreferences("sp_qq", 0);
							SharedPreferences.Editor qqeditor = qqInfo.edit();
							qqeditor.putString("qq_openid", outerId);
							qqeditor.commit();
							break;
						case 3:
							Util.saveSharePersistent(mContext, "uname",
									outerId);
							break;
						}
					}
					// The session data goes to user_info only after the bound loop, so a loop
					// failure leaves user_info unchanged.
					SharedPreferences userInfo = getSharedPreferences(
							"user_info", 0);
					SharedPreferences.Editor editor = userInfo.edit();
					editor.putString("authCode", authCode);
					editor.putString("uName", uName);
					editor.putInt("sex", sex);
					editor.putString("headPic", headPic);
					editor.putString("nickName", nickName);
					editor.putInt("height", height);
					editor.putInt("weight", weight);
					editor.putInt("areaid", areaId);
					editor.commit();
					
					LoginCallback.getInstance().loginSuccess(loginType);
					setResult(RESULT_OK);
					ThirdPartyLoginActivity.this.finish();
				} else if (resultJS.getString("code").equals("8")) {
					// 表示该第三方平台账号没有注册
					new UserRegistTask().execute();
				} else {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					LoginCallback.getInstance().loginError(loginType);
					String result_reason = resultJS.getString("result");
					Toast.makeText(
							ThirdPartyLoginActivity.this,
							getResources().getString(R.string.login_failed),
							Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					ThirdPartyLoginActivity.this.finish();
				}
			} catch (Exception e) {
				// Any exception ends as a failed login, with the same callback, toast and result
				// as a null response.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				LoginCallback.getInstance().loginError(loginType);
				Toast.makeText(ThirdPartyLoginActivity.this,
						getResources().getString(R.string.login_failed),
						Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				ThirdPartyLoginActivity.this.finish();
			}
		}
	}

	/**
	 * 第三方用户首次登录注册
	 */
	private class UserRegistTask extends
			AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {

			// Gathers profile data for the new account. Failures are logged, and registration
			// still proceeds with whatever fields are set.
			switch (loginType) {
			// 新浪注册
			case 2:
				try {
					HttpClient client = new DefaultHttpClient();
					HttpGet sinaRequest = new HttpGet(
							"https://api.weibo.com/2/users/show.json?access_token="
									+ mSinaToken + "&uid=" + mSinaUid);
					
					HttpResponse sinaResponse = client.execute(sinaRequest);
					JSONObject sinaResult = new JSONObject(EntityUtils.toString(sinaResponse.getEntity()));
					headIcon = sinaResult.getString("profile_image_url");
					// "m" sets sex to "1" and "f" sets it to "2". Any other value leaves sex
					// unchanged, so getRegistInfo sends "0" when it is still null.
					String gender = sinaResult.getString("gender");	// "m":男性，"f":女性
					if (gender.equals("m")){
						sex = "1";
					} else if (gender.equals("f")){
						sex = "2";
					}
					
				} catch (Exception e1) {
					ELog.Loge(LOG_TAG, "Failed to get sina user: " + e1.getMessage());
				}
				break;
			// 腾讯微博注册
			case 3:

				// Nothing is fetched for type 3, because LoginTask already set nickName and sex.
				break;
			// QQ注册
			case 5:
				try {
					HttpClient client = new DefaultHttpClient();
					HttpGet qqRequest = new HttpGet(
							"https://graph.qq.com/user/get_user_info?access_token="
									+ qq_access_token + "&oauth_consumer_key="
									+ CommonShareConfig.QQ_KEY + "&openid="
									+ qzone_openid + "&format=json");

					HttpResponse qqResponse = client.execute(qqRequest);
					JSONObject qqResult = new JSONObject(EntityUtils.toString(qqResponse.getEntity()));
					headIcon = qqResult.getString("figureurl_1");
					nickName = qqResult.getString("nickname");
					String gender = qqResult.getString("gender");
					// QQ reports gender in Chinese, so "男" maps to "1" and "女" maps to "2". Other
					// values leave sex as it was.
					if (gender.equals("男")){
						sex = "1";
					} else if (gender.equals("女")){
						sex = "2";
					}
											
				} catch (Exception e1) {
					ELog.Loge(LOG_TAG, "Failed to get qq user: " + e1.getMessage());
				}
				break;
			}

			HttpPost request = new HttpPost(
					"https://api.service.example/commInterface/v1/user/register");
			request.addHeader("PhoneType", "2");
			String version = "";
			try {
				version = mContext.getPackageManager().getPackageInfo(
						mContext.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
			request.addHeader("AppVersion", version);
			request.addHeader("App", CommonConstants.APP_VALUE);
			JSONObject result = null;
			try {
				// The body is encoded explicitly as UTF-8, unlike the StringEntity bodies of the
				// other two tasks, and the reply is decoded as UTF-8 too.
				byte [] data = getRegistInfo().toString().getBytes("UTF-8");
				ByteArrayEntity se = new ByteArrayEntity(data);
				request.setEntity(se);
				HttpResponse httpResponse = new DefaultHttpClient().execute(request);
				String retSrc = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				result = new JSONObject(retSrc);
				
			} catch (UnsupportedEncodingException e) {
				// Each caught failure leaves result null, which onPostExecute reports as a
				// registration error.
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject resultJS) {

			// The dialog left up by LoginTask for code 8 is dismissed here on every path.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			if (resultJS != null) {
				try {
					int succeed = resultJS.getInt("code");
					// Success stores five keys in user_info; height, weight and areaid are not
					// written by this task.
					if (succeed == NetConnectionUtils.CODE_SUCCESS) {
						JSONObject message = resultJS
								.getJSONObject("message");
						String authCode = message.getString("authCode");
						String uName = message.getString("uName");
						int sex = message.getInt("sex");
						String headPic = message.getString("headPic");
						String nickName = message.getString("nickName");
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.registing_succeed),
								Toast.LENGTH_SHORT).show();

						SharedPreferences userInfo = mContext
								.getSharedPreferences("user_info", 0);
						SharedPreferences.Editor editor = userInfo
								.edit();
						editor.putString("authCode", authCode);
						editor.putString("uName", uName);
						editor.putInt("sex", sex);
						editor.putString("headPic", headPic);
						editor.putString("nickName", nickName);
						editor.commit();
						LoginCallback.getInstance().registered(loginType);
						setResult(RESULT_OK);
						ThirdPartyLoginActivity.this.finish();

					} else {
						// The failure toast appends the server's "result" text. A missing "result"
						// throws to the catch, which shows the toast without it.
						LoginCallback.getInstance().registerError(loginType);
						String result_reason = resultJS.getString("result");
						Toast.makeText(
								mContext,
								getResources().getString(R.string.registing_failed)
										+ " " + result_reason,
								Toast.LENGTH_SHORT).show();

						setResult(RESULT_OK);
						ThirdPartyLoginActivity.this.finish();
					}
				} catch (Exception e) {
					LoginCallback.getInstance().registerError(loginType);
					Toast.makeText(
							mContext,
							getResources().getString(R.string.registing_failed),
							Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					ThirdPartyLoginActivity.this.finish();
				}

			} else {
				// A null result, from a failed request or a failed parse, takes the same error
				// path.
				LoginCallback.getInstance().registerError(loginType);
				Toast.makeText(mContext,
						getResources().getString(R.string.registing_failed),
						Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				ThirdPartyLoginActivity.this.finish();
			}
		}
	}
	
	
}
