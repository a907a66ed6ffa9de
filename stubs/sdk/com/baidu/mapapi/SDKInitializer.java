// Stand-in for the Baidu map SDK's SDKInitializer: there is no engine to start, so nothing is done.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
