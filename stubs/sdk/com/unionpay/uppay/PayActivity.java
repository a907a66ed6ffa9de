// Stand-in for the UnionPay plug-in's PayActivity: a plain empty Activity.
package com.unionpay.uppay;

import android.app.Activity;

public class PayActivity extends Activity {
}
