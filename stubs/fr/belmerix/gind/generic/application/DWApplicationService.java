package fr.belmerix.gind.generic.application;

import fr.belmerix.gind.generic.application.utils.RestResourceManager;
import fr.belmerix.gind.launcher.Configuration;
import fr.belmerix.gind.websocket.command.WebsocketCommand;

import io.dropwizard.core.setup.Environment;

import jakarta.websocket.server.ServerEndpointConfig;

import java.util.Map;

import org.eclipse.jetty.ee10.websocket.jakarta.server.config.JakartaWebSocketServletContainerInitializer;

/**
 * Stand-in for the platform's Dropwizard application service, the host's part of every service:
 * it keeps the settings given by the launcher and serves the websocket clients of the service.
 */
public abstract class DWApplicationService {
    protected Configuration conf = null;
    protected WebsocketCommand WEB_SOCKET_COMMAND = new WebsocketCommand();
    /** The platform's core resource, which can't be had here: no stand-in needs it. */
    protected Object coreResource = null;

    public DWApplicationService(Map<String, Object> context) throws Exception {
    }

    public abstract String getName();

    public abstract String getRedirection();

    public Configuration getConfiguration() {
        return conf;
    }

    public void doRun(io.dropwizard.core.Configuration configuration, Environment environment, RestResourceManager resourcesManager) throws Exception {
        this.conf = (Configuration) configuration;
    }

    /**
     * A websocket client connects at the redirection followed by its collaboration and knowledge
     * space, and receives what WEB_SOCKET_COMMAND sends to that path.
     */
    protected void activatePubSubServerServlet(Environment environment) {
        JakartaWebSocketServletContainerInitializer.configure(environment.getApplicationContext(), (context, container) -> container.addEndpoint(
                ServerEndpointConfig.Builder.create(WebsocketCommand.class, getRedirection() + "/{collaboration}/{knowledgeSpace}")
                        .configurator(new ServerEndpointConfig.Configurator() {
                            @Override
                            public <T> T getEndpointInstance(Class<T> endpointClass) {
                                return endpointClass.cast(WEB_SOCKET_COMMAND);
                            }
                        }).build()));
    }

    public void stop() throws Exception {
    }
}
