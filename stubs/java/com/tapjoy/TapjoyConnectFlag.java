// Stand-in for the Tapjoy connect flags (com.tapjoy.TapjoyConnectFlag).
package com.tapjoy;

import java.util.Collections;
import java.util.Map;

public final class TapjoyConnectFlag {
    public static final Map<String, Object> CONNECT_FLAG_DEFAULTS = Collections.emptyMap();

    private TapjoyConnectFlag() {
    }
}
