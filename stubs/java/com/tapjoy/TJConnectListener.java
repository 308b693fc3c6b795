// Stand-in for the Tapjoy connection listener (com.tapjoy.TJConnectListener).
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
