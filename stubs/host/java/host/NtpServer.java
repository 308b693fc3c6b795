// Stands in for the NTP server pool.ntp.org: answers NTP requests on UDP port 123 with this machine's clock.
package host;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;

public final class NtpServer {
    private static DatagramSocket socket;

    public static synchronized void start() throws IOException {
        if (socket != null) return;
        final DatagramSocket s = socket = new DatagramSocket(123);
        Thread t = new Thread(() -> serve(s), "ntp-stand-in");
        t.setDaemon(true);
        t.start();
    }

    public static synchronized void stop() {
        if (socket != null) socket.close();
        socket = null;
    }

    private static void serve(DatagramSocket s) {
        try {
            while (true) {
                NtpV3Impl request = new NtpV3Impl(), reply = new NtpV3Impl();
                DatagramPacket in = request.getDatagramPacket();
                // Any datagram gets a server-mode reply here, whereas a real NTP server answers
                // only client-mode requests this way and treats control or symmetric modes
                // otherwise.
                s.receive(in);
                TimeStamp received = TimeStamp.getCurrentTime();
                reply.setMode(NtpV3Packet.MODE_SERVER);
                reply.setVersion(request.getVersion());
                reply.setStratum(1);
                reply.setReferenceTime(received);
                reply.setOriginateTimeStamp(request.getTransmitTimeStamp());
                reply.setReceiveTimeStamp(received);
                reply.setTransmitTime(TimeStamp.getCurrentTime());
                DatagramPacket out = reply.getDatagramPacket();
                out.setSocketAddress(in.getSocketAddress());
                s.send(out);
            }
        } catch (IOException closed) {
            // stop() closed the socket
        }
    }
}
