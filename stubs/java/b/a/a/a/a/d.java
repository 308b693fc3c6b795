// Stands in for the obfuscated NTP time info (commons-net TimeInfo); hands every call on to commons-net.
package b.a.a.a.a;

import org.apache.commons.net.ntp.TimeInfo;

public class d {
    private final TimeInfo info;

    d(TimeInfo info) {
        this.info = info;
    }

    public void a() {
        info.computeDetails();
    }

    /** Clock offset in ms; null before a() or when the reply gave none. */
    public Long b() {
        return info.getOffset();
    }

    @Override
    public String toString() {
        return info.getMessage() + ", offset " + info.getOffset();
    }
}
