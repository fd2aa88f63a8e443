// Stand-in for the AMap location SDK: hands requests on to android.location.LocationManager
// ("lbs" is the network provider, plus GPS unless turned off) and wraps each fix in an AMapLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	private final Context context;
	private final LocationManager manager;
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();
	private boolean gpsEnable = true;

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext();
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Each call builds a new proxy with its own listener map, unlike the AMap SDK's single shared
	 * proxy, so removeUpdates or destroy on another proxy never stops these updates.
	 */
	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		LocationListener platform = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(context, location));
			}

			@Override
			public void onStatusChanged(String p, int status, Bundle extras) {
				listener.onStatusChanged(p, status, extras);
			}

			@Override
			public void onProviderEnabled(String p) {
				listener.onProviderEnabled(p);
			}

			@Override
			public void onProviderDisabled(String p) {
				listener.onProviderDisabled(p);
			}
		};
		listeners.put(listener, platform);
		request("lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider, minTime, minDistance, platform);
		if (gpsEnable && !LocationManager.GPS_PROVIDER.equals(provider)) {
			request(LocationManager.GPS_PROVIDER, minTime, minDistance, platform);
		}
	}

	private void request(String provider, long minTime, float minDistance, LocationListener platform) {
		try {
			manager.requestLocationUpdates(provider, minTime, minDistance, platform);
		} catch (RuntimeException e) {
			// no such provider or no location permission: like the SDK, no fix arrives
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener platform = listeners.remove(listener);
		if (platform != null) {
			manager.removeUpdates(platform);
		}
	}

	public void destroy() {
		for (LocationListener platform : listeners.values()) {
			manager.removeUpdates(platform);
		}
		listeners.clear();
	}
}
