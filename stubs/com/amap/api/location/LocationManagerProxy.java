// Stand-in for the AMap location SDK (com.amap.api.location): a device, not rebuilt; see README.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {

	private static LocationManagerProxy instance;
	private static AMapLocation location;
	private static final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManagerProxy();
		}
		return instance;
	}

	public static synchronized void setLocation(double latitude, double longitude) {
		location = new AMapLocation("lbs");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		for (AMapLocationListener listener : listeners) {
			deliver(listener, location);
		}
	}

	/**
	 * The provider, minTime and minDistance arguments are ignored here. The AMap SDK uses them to
	 * pace its updates, while this stub only delivers fixes pushed through setLocation.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		synchronized (LocationManagerProxy.class) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
			if (location != null) {
				deliver(listener, location);
			}
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		synchronized (LocationManagerProxy.class) {
			listeners.remove(listener);
		}
	}

	public void destory() {
		synchronized (LocationManagerProxy.class) {
			listeners.clear();
			instance = null;
		}
	}

	public void destroy() {
		destory();
	}

	private static void deliver(final AMapLocationListener listener, final AMapLocation location) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				synchronized (LocationManagerProxy.class) {
					if (!listeners.contains(listener)) {
						return;
					}
				}
				listener.onLocationChanged(location);
			}
		});
	}
}
