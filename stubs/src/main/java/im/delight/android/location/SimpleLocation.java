/*
 * Stand-in for im.delight.android.location.SimpleLocation (Android-SimpleLocation), which is not
 * served here. It holds only what com.melralor.upn.colleagues.ColleaguesActivity calls: the
 * constructor. Like the library's, the constructor only binds to the platform LocationManager and
 * requests no updates.
 */
package im.delight.android.location;

import android.content.Context;
import android.location.LocationManager;

public class SimpleLocation {

	private final LocationManager mLocationManager;

	public SimpleLocation(final Context context) {
		mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}
}
