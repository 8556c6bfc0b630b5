package obtatia.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * This machine's addresses.
 */
public class XSNet {

    /**
     * The address of this machine on its network; "" when it has none.
     */
    public String myip(String ktgr) {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The address that the public-address service at the system property xposr.ipurl sees this
     * machine at; "" when it cannot be reached.
     */
    public String getPublicIpAddress() {
        try (InputStream in = new URL(System.getProperty("xposr.ipurl", "http://checkip.amazonaws.com")).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return "";
        }
    }
}
