package app.config;

import java.nio.charset.StandardCharsets;

public class Constants {
    /**
     * The update server's address as Base64 text, the form UpdateCheckThread decodes: here the
     * loopback update-server stand-in (stubs/updateserver/UpdateServer).
     */
    public static final byte[] updateUrl = "aHR0cDovLzEyNy4wLjAuMToxODg2Ny8=".getBytes(StandardCharsets.UTF_8);
}
