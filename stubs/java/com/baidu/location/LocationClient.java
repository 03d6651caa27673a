// Stand-in for this class of the Baidu location SDK (a device), which can't be had here; see the class comment and README "Stand-ins".
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Baidu location SDK's LocationClient (a device positioning service that can't be
 * had here). start() posts one report on the main looper to every registered listener: the
 * platform's last known location (GPS when the option opens it, then network, then passive) as a
 * BDLocation of type 161, or, with none, a failure of type 62 at Double.MIN_VALUE. With addrType
 * "all" the address and city come from the platform Geocoder, else from the Location's extras
 * "address"/"city", else the address is the coordinates as text.
 */
public class LocationClient {

	private static final int TYPE_SUCCESS = 161;
	private static final int TYPE_FAILURE = 62;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		mStarted = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// stop() before the report arrives cancels it
				if (!mStarted) {
					return;
				}
				BDLocation location = locate();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		mStarted = false;
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };
		Location last = null;
		for (String provider : providers) {
			if (last != null || manager == null || (!mOption.openGps && LocationManager.GPS_PROVIDER.equals(provider))) {
				continue;
			}
			try {
				last = manager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				// no location permission: this provider gives nothing
			}
		}
		if (last == null) {
			return new BDLocation(TYPE_FAILURE, Double.MIN_VALUE, Double.MIN_VALUE, null, null);
		}
		double lat = last.getLatitude();
		double lng = last.getLongitude();
		String address = null;
		String city = null;
		if ("all".equals(mOption.addrType)) {
			if (Geocoder.isPresent()) {
				try {
					List<Address> found = new Geocoder(mContext, Locale.getDefault()).getFromLocation(lat, lng, 1);
					if (found != null && !found.isEmpty()) {
						Address first = found.get(0);
						city = first.getLocality();
						address = first.getMaxAddressLineIndex() >= 0 ? first.getAddressLine(0) : city;
					}
				} catch (IOException e) {
					// the geocoder did not answer: fall back to the extras
				}
			}
			Bundle extras = last.getExtras();
			if (city == null && extras != null) {
				city = extras.getString("city");
			}
			if (address == null && extras != null) {
				address = extras.getString("address");
			}
			if (address == null) {
				address = city != null ? city : lat + "," + lng;
			}
		}
		return new BDLocation(TYPE_SUCCESS, lat, lng, address, city);
	}
}
