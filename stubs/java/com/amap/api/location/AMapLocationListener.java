// Stand-in for the AMap location SDK (no registry serves it): the listener the app implements.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
