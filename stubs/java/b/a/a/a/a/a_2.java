// Stands in for the obfuscated NTP UDP client (commons-net NTPUDPClient); hands every call on to commons-net.
package b.a.a.a.a;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.time.Duration;

import org.apache.commons.net.ntp.NTPUDPClient;

public class a_2 {
    private final NTPUDPClient client = new NTPUDPClient();

    public void a(int timeoutMillis) {
        client.setDefaultTimeout(Duration.ofMillis(timeoutMillis));
    }

    public void a() throws SocketException {
        client.open();
    }

    public d a(InetAddress host) throws IOException {
        return new d(client.getTime(host));
    }

    public void b() {
        client.close();
    }
}
