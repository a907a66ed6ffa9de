/*
 * Callback for a download's outcome: the file's uri, or a failure.
 */
package com.gartelor.version;

import android.net.Uri;

public interface AppDownloadListener {
    void onSuccess(Uri fileUri);

    void onFail(Throwable t);
}
