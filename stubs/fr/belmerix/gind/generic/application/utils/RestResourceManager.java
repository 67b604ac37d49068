package fr.belmerix.gind.generic.application.utils;

import io.dropwizard.core.setup.Environment;

/** Stand-in for the platform's registry of REST resources: it hands each one to Jersey. */
public class RestResourceManager {
    private final Environment environment;

    public RestResourceManager(Environment environment) {
        this.environment = environment;
    }

    public void addResource(Object resource) {
        environment.jersey().register(resource);
    }
}
