/*
 * Detects a shake from the accelerometer and, once a location fix exists, posts the coordinates to
 * the friend-shake address and shows the person returned. Location and sensor listeners are
 * registered in onResume and removed in onPause, so neither runs while the screen is hidden.
 * onLocationChanged keeps the latest coordinates as strings, and onSensorChanged calls onShake at
 * most once per 2 seconds. The callback fills the result panel, and tapping that panel opens the
 * person's page.
 */
package com.obrinor.run.activity;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.obrinor.cycling.R;
import com.obrinor.run.parser.ShakeInfoParser;
import com.obrinor.run.utils.Constant;
import com.obrinor.run.utils.SwitchApp;
import com.obrinor.run.vo.GroupDetail;
import com.obrinor.run.vo.RequestVo;
import com.obrinor.run.vo.ShakeInfo;
import com.obrinor.run.widget.TitleView;

import java.util.HashMap;

/**
 * 摇一摇: 摇动手机后把当前位置发给服务器, 显示摇到的人
 */
public class ShakeActivity extends BaseActivity implements AMapLocationListener, SensorEventListener {
	/**
	 * Compared against the magnitude of the acceleration vector in m/s², gravity included; a phone
	 * at rest reads about 9.8, so only a sharp movement passes.
	 */
	private static final float SHAKE_THRESHOLD = 19f;
	private LocationManagerProxy mAMapLocManager;
	private SensorManager sensorManager;
	private TitleView mTitleView;
	private ImageView iv_shake;
	private LinearLayout ll_shake_result;
	private ImageView iv_shake_user;
	private TextView tv_shake_name;
	private TextView tv_shake_distance;
	private String latitude;
	private String longitude;
	/**
	 * Time in ms of the last accepted shake; readings within 2000 ms of it are ignored.
	 */
	private long lastShakeTime = 0;
	/**
	 * Last server result, or null when nobody was found; onClick opens the person page only while
	 * it is non-null.
	 */
	private ShakeInfo shakeInfo;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_shake_layout);
		mAMapLocManager = LocationManagerProxy.getInstance(this);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	@Override
	protected void findViewById() {
		mTitleView = (TitleView) findViewById(R.id.title);
		iv_shake = (ImageView) findViewById(R.id.iv_shake);
		ll_shake_result = (LinearLayout) findViewById(R.id.ll_shake_result);
		iv_shake_user = (ImageView) findViewById(R.id.iv_shake_user);
		tv_shake_name = (TextView) findViewById(R.id.tv_shake_name);
		tv_shake_distance = (TextView) findViewById(R.id.tv_shake_distance);
	}

	@Override
	protected void setTitleView() {
		mTitleView.setTitle("摇一摇");
	}

	@Override
	protected void setListener() {
		ll_shake_result.setOnClickListener(this);
		mTitleView.setLeftButtonBackgroud(R.drawable.biz_news_detail_back_normal, new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
	}

	@Override
	protected void processLogic() {
		iv_shake.setImageResource(SwitchApp.getShaneImg());
		ll_shake_result.setVisibility(View.GONE);
	}

	@Override
	protected void onClickEvent(View view) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_shake_result && shakeInfo != null) {
			Intent intent = new Intent(this, PersonalPageAvtivity.class);
			// The person page takes a GroupDetail, so the shaken user's name, display name and
			// picture are copied into its creator fields.
			GroupDetail groupDetail = new GroupDetail();
			groupDetail.create_uname = shakeInfo.uname;
			groupDetail.create_name = shakeInfo.name;
			groupDetail.create_pic = shakeInfo.pic;
			intent.putExtra("groupInfo", groupDetail);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 5000 and 10 are the minimum time in ms and distance in metres between location updates.
		mAMapLocManager.requestLocationUpdates("lbs", 5000, 10, this);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Devices without an accelerometer return null; then no shake is ever detected, while
		// location still updates.
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	protected void onPause() {
		mAMapLocManager.removeUpdates(this);
		sensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		long now = System.currentTimeMillis();
		// Readings of 15, 10 and 10 give √425 ≈ 20.6, which is above 19, so a shake counts if the
		// last one was more than 2000 ms ago; readings of 12, 10 and 10 give √344 ≈ 18.5 and are
		// ignored.
		if (now - lastShakeTime > 2000 && Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD) {
			lastShakeTime = now;
			onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private void onShake() {
		// Both coordinates are set together by the first AMap fix; until then the user is asked to
		// wait and nothing is sent.
		if (longitude == null || latitude == null) {
			Toast.makeText(context, "正在定位，请稍后再摇", Toast.LENGTH_SHORT).show();
			return;
		}
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(200);
		}
		RequestVo vo = new RequestVo();
		vo.requestUrl = R.string.friend_shake_URL;
		vo.context = context;
		vo.jsonParser = new ShakeInfoParser();
		vo.requestDataMap = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("longitude", longitude);
		jsonObject.put("latitude", latitude);
		// The coordinates travel as JSON text under the form key "uname", for example
		// {"longitude":"116.3","latitude":"39.9"}.
		vo.requestDataMap.put("uname", jsonObject.toJSONString());
		super.getDataFromServer(vo, shakeCallBack);
	}

	private DataCallback<ShakeInfo> shakeCallBack = new DataCallback<ShakeInfo>() {
		@Override
		public void processData(ShakeInfo returnObj, boolean paramBoolean) {
			// The flag is set whenever a reply is handled, whether or not it is null.
			Constant.has_MY_GPS = true;
			shakeInfo = returnObj;
			if (returnObj == null) {
				ll_shake_result.setVisibility(View.GONE);
				Toast.makeText(context, "没有摇到人，再摇一次吧", Toast.LENGTH_SHORT).show();
				return;
			}
			// The server's picture path is relative, so it is prefixed with app_host_base; the
			// distance is shown in metres.
			imageLoader.displayImage(context.getString(R.string.app_host_base).concat(returnObj.pic), iv_shake_user, options);
			tv_shake_name.setText(returnObj.name);
			tv_shake_distance.setText(returnObj.distance + "米");
			ll_shake_result.setVisibility(View.VISIBLE);
		}
	};

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			latitude = String.valueOf(location.getLatitude());
			longitude = String.valueOf(location.getLongitude());
		}
	}

	/**
	 * Only AMap fixes are used; the platform Location callback and the provider callbacks are left
	 * empty.
	 */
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
}
