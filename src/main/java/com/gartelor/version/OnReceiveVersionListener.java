/*
 * Receives a version's code, name, download url, intro text and force flag.
 */
package com.gartelor.version;

public interface OnReceiveVersionListener {
    void onReceive(int versionCode, String versionName, String url, String intro, boolean isForce);
}
