/*
 * Lists nearby users for the current position and lets the user narrow the list by sex. A location
 * fix is saved to the "sp" preferences as "lat,lng" and posted to the handler. The handler stores
 * longitude and latitude and sends the nearby request, and the callbacks then fill the list and
 * stop location updates. The options button opens NearForOptionActivity, and its result of 1, 2 or
 * 3 picks a filtered or unfiltered request that reuses the same coordinates. Updates start in
 * onResume, stop in onPause, and the manager is destroyed in onDestroy.
 */
package com.obrinor.run.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.obrinor.cycling.R;
import com.obrinor.run.adapter.NearFriendAdapter;
import com.obrinor.run.parser.NearInfoParser;
import com.obrinor.run.utils.Constant;
import com.obrinor.run.vo.GroupDetail;
import com.obrinor.run.vo.NearFriendInfo;
import com.obrinor.run.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 同城跑者主页面
 * 
 */
public class NearActivity extends BaseActivity implements AMapLocationListener {
	/**
	 * Set in loadViewLayout; enableMyLocation dereferences it without a null check, so it must be
	 * assigned before that method runs.
	 */
	private LocationManagerProxy mAMapLocManager = null;
	/**
	 * These values must match the "option" extras NearForOptionActivity returns: 1 from only_boy,
	 * 2 from only_girl, 3 from all.
	 */
	private static final int BOY = 0x01;
	private static final int GIRL = 0x02;
	private static final int ALL = 0x03;
	protected static final int OPTIONS = 0;
	protected ArrayList<NearFriendInfo> nearInfoList;
	private Button backBtn;
	private Button optionsBtn;
	private ListView mListView;
	private String latitude;
	private String longitude;
	/**
	 * Static handle assigned in loadViewLayout so NearForOptionActivity can finish this screen
	 * after a successful clear.
	 */
	public static NearActivity instance = null;

	/**
	 * Built with no looper argument, so it is bound to the thread that creates the activity, and
	 * the request is started from that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String str = (String) msg.obj;
			if (str!=null) {
				// The message text is "lng,lat"; for example "10.5,20.25" gives longitude "10.5"
				// and latitude "20.25".
				longitude = str.split(",")[0];
				latitude = str.split(",")[1];

				process4GetFriendLogic();
			}
		}

	};

	@Override
	protected void findViewById() {
		backBtn = (Button) findViewById(R.id.back);
		optionsBtn = (Button) findViewById(R.id.btn_options);
		mListView = (ListView) findViewById(R.id.lv_nearby);
	
	}

	@Override
	protected void setTitleView() {
	}

	@Override
	protected void onClickEvent(View view) {
	}

	/**
	 * Provider "lbs" with a minimum interval of 5000 ms and a minimum distance of 10 m, in the
	 * platform requestLocationUpdates argument order; each fix arrives in
	 * onLocationChanged(AMapLocation).
	 */
	public void enableMyLocation() {
		mAMapLocManager.requestLocationUpdates(
				"lbs", 5000, 10, this);
	}

	public void disableMyLocation() {
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		enableMyLocation();
	}

	@Override
	protected void onPause() {
		disableMyLocation();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Removes this listener before destroying the manager, then clears the field so later
		// disableMyLocation calls skip it.
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
		mAMapLocManager = null;
		super.onDestroy();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_nearby_layout);
		mAMapLocManager = LocationManagerProxy.getInstance(this);
		instance = this;
		SharedPreferences preferences = this.getSharedPreferences("sp",MODE_PRIVATE);
		String locationStr = preferences.getString("location", "");
		// An empty string means no fix was ever saved. The stored order is "lat,lng", so index 0
		// is latitude, and both coordinates stay null until a saved value or a fix exists.
		if (!TextUtils.isEmpty(locationStr)) {
			latitude = locationStr.split(",")[0];
			longitude = locationStr.split(",")[1];
		}
	}

	@Override
	protected void setListener() {

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		optionsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NearActivity.this,NearForOptionActivity.class);
				startActivityForResult(intent, OPTIONS);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// nearInfoList is the list last set by a callback, so positions line up with the
				// adapter built from it.
				NearFriendInfo tempItem = nearInfoList.get(position);
				Intent goPersonIntent = new Intent(NearActivity.this,PersonalPageAvtivity.class);
				GroupDetail groupDetail = new GroupDetail();
				groupDetail.create_uname = tempItem.uname;
				groupDetail.create_name = tempItem.name;
				groupDetail.create_pic = tempItem.pic;
				goPersonIntent.putExtra("groupInfo", groupDetail);
				startActivity(goPersonIntent);
				
			}
		});

	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();

			// Saves the fix as "lat,lng" so a later visit can read it in loadViewLayout before a
			// new fix arrives; the message below flips the order to "lng,lat".
			SharedPreferences preferences = this.getSharedPreferences("sp",MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("location", geoLat + "," + geoLng);
			editor.commit();

			String str = geoLng + "," + geoLat;
			Message msg = new Message();
			msg.obj = str;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancel and an outside touch on the options screen return no RESULT_OK, so the list is
		// left as it is.
		if (resultCode == RESULT_OK && requestCode == OPTIONS) {
			// Defaults to 0 when the extra is absent, which falls to the default branch and sends
			// nothing.
			int option = data.getIntExtra("option", 0);
			Log.i("option", String.valueOf(option));
			switch (option) {
			case BOY:
				processLogic4Option(option);
				break;
			case GIRL:
				processLogic4Option(option);
				break;
			case ALL:
				process4GetFriendLogic();
				break;
			default:
				break;
			}
		}
	};
	
	private void process4GetFriendLogic() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = R.string.friend_nearby_URL;
		vo.context = context;
		vo.jsonParser = new NearInfoParser();
		vo.requestDataMap = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("start", "0");
		jsonObject.put("direction", "0");
		jsonObject.put("size", "30");
		jsonObject.put("longitude", longitude);
		jsonObject.put("latitude",latitude);
		Log.i("lonAndLat",longitude + ":" +latitude);
		vo.requestDataMap.put("uname", jsonObject.toJSONString());
		super.getDataFromServer(vo, nearInfoCallBack);
	}

	private DataCallback<ArrayList<NearFriendInfo>> nearInfoCallBack = new DataCallback<ArrayList<NearFriendInfo>>() {
		@Override
		public void processData(ArrayList<NearFriendInfo> returnObj,boolean paramBoolean) {
			// Stops updates once a list arrives, so further movement does not resend the request
			// until onResume enables updates again.
			disableMyLocation();
			// Set true after an unfiltered list loads; NearForOptionActivity sets it false after a
			// successful clear.
			Constant.has_MY_GPS = true;
			nearInfoList = returnObj;
			 NearFriendAdapter adapter = new NearFriendAdapter(context, nearInfoList,
			 mListView, imageLoader, options,latitude,longitude);
			 mListView.setAdapter(adapter);
		}
	};

	/**
	 * Only shows the progress dialog; the request itself waits for a location fix through the
	 * handler.
	 */
	@Override
	protected void processLogic() {
		showProgressDialog();
	}
	
	/**
	 * Same request as process4GetFriendLogic plus a "sex" field; for example, option 2 adds
	 * "sex":"2". The reply goes to nearOptionCallBack.
	 */
	protected void processLogic4Option(int option) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = R.string.friend_nearby_URL;
		vo.context = context;
		vo.jsonParser = new NearInfoParser();
		vo.requestDataMap = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("start", "0");
		jsonObject.put("direction", "0");
		jsonObject.put("size", "30");
		jsonObject.put("longitude", longitude);
		jsonObject.put("latitude",latitude);
		jsonObject.put("sex", String.valueOf(option));
		Log.i("lonAndLat",longitude + ":" +latitude);
		vo.requestDataMap.put("uname", jsonObject.toJSONString());
		super.getDataFromServer(vo, nearOptionCallBack);
	}

	private DataCallback<ArrayList<NearFriendInfo>> nearOptionCallBack = new DataCallback<ArrayList<NearFriendInfo>>() {
		@Override
		public void processData(ArrayList<NearFriendInfo> returnObj,boolean paramBoolean) {
			// Unlike nearInfoCallBack, this callback leaves Constant.has_MY_GPS unchanged.
			disableMyLocation();
			nearInfoList = returnObj;
			 NearFriendAdapter adapter = new NearFriendAdapter(context, nearInfoList,
					 mListView, imageLoader, options,latitude,longitude);
			 mListView.setAdapter(adapter);
		}
	};

}
