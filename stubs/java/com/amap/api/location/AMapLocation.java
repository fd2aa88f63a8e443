// Stand-in for the AMap location SDK: a platform Location whose city comes from android.location.Geocoder.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.List;
import java.util.Locale;

public class AMapLocation extends Location {

	private final Context context;

	public AMapLocation(Context context, Location location) {
		super(location);
		this.context = context;
	}

	public String getCity() {
		try {
			// Queries Geocoder on each call; AMap fixes carry the city themselves.
			List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(getLatitude(), getLongitude(), 1);
			return list == null || list.isEmpty() ? null : list.get(0).getLocality();
		} catch (Exception e) {
			return null;
		}
	}
}
