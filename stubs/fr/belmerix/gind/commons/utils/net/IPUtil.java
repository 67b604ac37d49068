package fr.belmerix.gind.commons.utils.net;

/** Stand-in for the platform's network helpers. */
public class IPUtil {

    public enum TRANSPORT_PROTOCOL {
        HTTP
    }

    /** No proxy stands in front of the services here, so an address keeps the service's own port. */
    public static String createPrettyHost(String host, int port, Integer proxyPort) {
        return host + ":" + port;
    }
}
