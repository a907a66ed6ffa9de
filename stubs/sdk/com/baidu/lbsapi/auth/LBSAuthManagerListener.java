// Stand-in for the Baidu LBS auth SDK's LBSAuthManagerListener: receives the key check result (0 is ok).
package com.baidu.lbsapi.auth;

public interface LBSAuthManagerListener {
	void onAuthResult(int status, String msg);
}
