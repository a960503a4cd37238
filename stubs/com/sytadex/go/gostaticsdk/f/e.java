// Stands in for the vendor statistics SDK's device-id helper (com.sytadex.go.gostaticsdk.f.e, a
// one-letter name in the vendor build); e(context) is the statistics id "goid".
package com.sytadex.go.gostaticsdk.f;

import android.content.Context;

import com.sytadex.go.gostaticsdk.utils.DeviceUtils;

public class e {

	public static String e(Context context) {
		return DeviceUtils.getGoId(context);
	}
}
