package fr.belmerix.gind.launcher;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform launcher's settings: the host name and the services' properties,
 * read from the YAML settings file.
 */
public class Configuration extends io.dropwizard.core.Configuration {
    private String host = null;
    private Map<String, Object> properties = new HashMap<>();

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }
}
