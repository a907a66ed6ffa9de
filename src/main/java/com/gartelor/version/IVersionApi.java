/*
 * Version source: register a listener, then call request() to ask.
 */
package com.gartelor.version;

public interface IVersionApi {
    void setOnReceiveVersionListener(OnReceiveVersionListener l);

    void request();
}
