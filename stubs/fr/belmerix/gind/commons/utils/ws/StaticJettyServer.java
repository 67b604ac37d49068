package fr.belmerix.gind.commons.utils.ws;

import jakarta.xml.ws.Endpoint;

/** Stand-in for the platform's shared server of SOAP endpoints: Metro publishes each one at its address. */
public class StaticJettyServer {
    private static final StaticJettyServer INSTANCE = new StaticJettyServer();

    public static StaticJettyServer getInstance() {
        return INSTANCE;
    }

    public Endpoint publishJAXWSEndpoint(String address, Object implementor) {
        return Endpoint.publish(address, implementor);
    }

    public void unPublishJAXWSEndpoint(Endpoint endpoint) {
        endpoint.stop();
    }
}
