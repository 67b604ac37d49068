package fr.belmerix.gind.launcher;

import fr.belmerix.gind.commons.utils.ws.StaticJettyServer;
import fr.belmerix.gind.generic.application.users.DWUser;
import fr.belmerix.gind.generic.application.utils.RestResourceManager;
import fr.belmerix.gind.h2gis.gis.H2GisFindGisImpl;
import fr.belmerix.gind.h2gis.gis.H2GisStoreGisImpl;
import fr.belmerix.gind.osm.gis.OsmFindGisImpl;
import fr.belmerix.gind.r.ioplay.RIOPLAYService;

import io.dropwizard.auth.Auth;
import io.dropwizard.auth.AuthDynamicFeature;
import io.dropwizard.auth.AuthValueFactoryProvider;
import io.dropwizard.auth.basic.BasicCredentialAuthFilter;
import io.dropwizard.core.Application;
import io.dropwizard.core.setup.Bootstrap;
import io.dropwizard.core.setup.Environment;
import io.dropwizard.forms.MultiPartBundle;
import io.dropwizard.lifecycle.Managed;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.xml.ws.Endpoint;

import java.util.List;
import java.util.Optional;

/**
 * Stand-in for the platform's launcher: it runs RIOPLAYService in Dropwizard beside the GIS server
 * stand-ins, with a sign-in stand-in that lets any user in, in the collaboration of its name and the
 * knowledge space "default".
 */
public class Launcher extends Application<Configuration> {
    private final RIOPLAYService service;

    public Launcher() throws Exception {
        this.service = new RIOPLAYService();
    }

    public static void main(String[] args) throws Exception {
        new Launcher().run(args);
    }

    @Override
    public void initialize(Bootstrap<Configuration> bootstrap) {
        bootstrap.addBundle(new MultiPartBundle());
    }

    @Override
    public void run(Configuration conf, Environment environment) throws Exception {
        String h2gis = (String) conf.getProperties().get("h2gis-server");
        H2GisStoreGisImpl store = new H2GisStoreGisImpl();
        StaticJettyServer server = StaticJettyServer.getInstance();
        List<Endpoint> gisServers = List.of(server.publishJAXWSEndpoint(h2gis.replace("h2", "store"), store),
                server.publishJAXWSEndpoint(h2gis.replace("h2", "find"), new H2GisFindGisImpl(store)),
                server.publishJAXWSEndpoint((String) conf.getProperties().get("osm-server"), new OsmFindGisImpl(store)));

        environment.jersey().register(new AuthDynamicFeature(new BasicCredentialAuthFilter.Builder<DWUser>()
                .setAuthenticator(credentials -> Optional.of(new DWUser(credentials.getUsername(), credentials.getUsername(), "default")))
                .buildAuthFilter()));
        environment.jersey().register(new AuthValueFactoryProvider.Binder<>(DWUser.class));
        environment.jersey().register(new ApplicationContextResource(service));
        service.doRun(conf, environment, new RestResourceManager(environment));
        environment.lifecycle().manage(new Managed() {
            @Override
            public void stop() throws Exception {
                service.stop();
                gisServers.forEach(server::unPublishJAXWSEndpoint);
            }
        });
    }

    @Path("/{genericApplication}/context")
    @Produces(MediaType.APPLICATION_JSON)
    public static class ApplicationContextResource {
        private final RIOPLAYService service;

        public ApplicationContextResource(RIOPLAYService service) {
            this.service = service;
        }

        @GET
        public String getApplicationContext(@Auth DWUser user) throws Exception {
            return service.createApplicationContext().toJSON().toString();
        }
    }
}
