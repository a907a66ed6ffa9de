// Stand-in for the UnionPay plug-in's UPPayAssistEx: every payment comes back cancelled (unpaid).
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

/**
 * startPayByJAR does not open the pay screen: on the main looper it delivers to the activity's
 * onActivityResult what the plug-in returns when the user backs out, request code 10, RESULT_OK
 * and an Intent whose "pay_result" extra is "cancel".
 */
public class UPPayAssistEx {
	private static final int PAY_REQUEST_CODE = 10;

	public static void startPayByJAR(final Activity activity, Class<?> payActivity, String spId,
			String sysProvider, String orderInfo, String mode) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent data = new Intent();
				data.putExtra("pay_result", "cancel");
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
							int.class, int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(activity, PAY_REQUEST_CODE, Activity.RESULT_OK, data);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("cannot deliver the UnionPay result", e);
				}
			}
		});
	}
}
