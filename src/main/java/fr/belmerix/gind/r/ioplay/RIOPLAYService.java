/*
 * Extends the inherited service under the name "r-ioplay" with a `/rioplay` redirection and its
 * own application context. After the inherited startup, `doRun` registers the GeoJSON and GIS REST
 * resources and activates the pub/sub servlet. It then opens two inbound channels: a notification
 * consumer subscribed to governance and campaign-manager topics, and a JAX-WS endpoint for GIS
 * search callbacks. Both channels use the websocket command to push data to clients. `stop` shuts
 * down whichever of these channels were created.
 */
package fr.belmerix.gind.r.ioplay;

import fr.belmerix.gind.campaign.manager.server.CampaignManagerSubscriber;
import fr.belmerix.gind.campaign.manager.server.CampaignManagerWebService;
import fr.belmerix.gind.commons.utils.net.IPUtil;
import fr.belmerix.gind.commons.utils.ws.LocalRegistry;
import fr.belmerix.gind.commons.utils.ws.SPIWebServicePrimitives;
import fr.belmerix.gind.commons.utils.ws.StaticJettyServer;
import fr.belmerix.gind.event.consumer.AbstractNotifierClient;
import fr.belmerix.gind.event.consumer.NotificationConsumerWebService;
import fr.belmerix.gind.event.producer.NotificationManagerImpl;
import fr.belmerix.gind.generic.application.utils.RestResourceManager;
import fr.belmerix.gind.governance.GovernanceWebService;
import fr.belmerix.gind.r.ioga.RIOGAService;
import fr.belmerix.gind.rio.dw.resources.GeoJSONResource;
import fr.belmerix.gind.rio.dw.resources.GisResource;

import io.dropwizard.core.Configuration;
import io.dropwizard.core.setup.Environment;

import jakarta.xml.ws.Endpoint;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RIOPLAYService extends RIOGAService {
    private static Logger LOG = LoggerFactory.getLogger(RIOPLAYService.class.getName());

    /**
     * Set only when governance/campaign setup reaches consumer creation; `stop` checks it for
     * null.
     */
    private NotificationConsumerWebService governanceConsumer = null;
    /**
     * Published GIS callback endpoint; null if publishing failed or never ran.
     */
    private Endpoint findGisCallBackServer = null;

    public RIOPLAYService() throws Exception {
        this(new HashMap<String, Object>());
    }

    public RIOPLAYService(Map<String, Object> context) throws Exception {
        super(context);
    }

    @Override
    public String getName() {
        return "r-ioplay";
    }

    @Override
    public String getRedirection() {
        return "/rioplay";
    }

    @Override
    public RIOPLAYApplicationContext createApplicationContext() throws Exception {
        return new RIOPLAYApplicationContext(this);
    }

    @Override
    public void doRun(Configuration configuration, Environment environment, RestResourceManager resourcesManager) throws Exception {
        // The inherited startup runs first, so `conf`, `WEB_SOCKET_COMMAND` and `coreResource`
        // used below are expected to be ready afterwards.
        super.doRun(configuration, environment, resourcesManager);
        resourcesManager.addResource(new GeoJSONResource(conf));
        resourcesManager.addResource(new GisResource(conf));

        activatePubSubServerServlet(environment);

        // Each notifier setup has its own try block, so a failure, such as a missing port
        // property, is logged and neither stops the other setup nor aborts startup.
        try {
            createNotifierToReceiveEventFromGovernanceAndCampaignManager();
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error(e.getMessage(), e);
        }

        try {
            createNotifierToReceiveEventFromGisStorage();
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error(e.getMessage(), e);
        }
    }

    private void createNotifierToReceiveEventFromGisStorage() throws Exception {
        // The address is built from the host, `notifier-for-h2gis-port` and `proxy-port`.
        // `Integer.parseInt` throws `NumberFormatException` if a port property is absent or not
        // numeric.
        findGisCallBackServer = StaticJettyServer.getInstance()
                .publishJAXWSEndpoint(
                        SPIWebServicePrimitives.createAddress(IPUtil.TRANSPORT_PROTOCOL.HTTP, conf.getHost(),
                                Integer.parseInt((String) conf.getProperties().get("notifier-for-h2gis-port")),
                                Integer.parseInt((String) conf.getProperties().get("proxy-port")), "/FindGisCallBack"),
                        new FindGisCallbackIOPlayImpl(this.WEB_SOCKET_COMMAND));
    }

    private void createNotifierToReceiveEventFromGovernanceAndCampaignManager() throws Exception {
        // Address that subscribers use to reach the consumer, built from `notifier-for-ie-port`
        // and `proxy-port`.
        String sigNotifierClientAddress = SPIWebServicePrimitives.createAddress(IPUtil.TRANSPORT_PROTOCOL.HTTP, conf.getHost(),
                Integer.parseInt((String) conf.getProperties().get("notifier-for-ie-port")),
                Integer.parseInt((String) conf.getProperties().get("proxy-port")), "/RIOPlayNotifierForIE");
        AbstractNotifierClient sigNotifier = new RIOPLAYNotifierClient(sigNotifierClientAddress, this.WEB_SOCKET_COMMAND, getName(),
                this.coreResource);
        governanceConsumer = new NotificationConsumerWebService();
        governanceConsumer.start(new HashMap<String, Object>() {
            {
                put("host", "0.0.0.0");
                put("port", conf.getProperties().get("notifier-for-ie-port"));
                put("serviceName", "RIOPlayNotifierForIE");
                put("notifierClient", sigNotifier);
            };
        });

        // Subscription is skipped when `governance` is unset. A governance service registered in
        // this process is subscribed directly. Otherwise each "/gov" in the configured address is
        // replaced by "/GovCoreSubscriber" and that remote address is used.
        if (conf.getProperties().get("governance") != null) {
            if (LocalRegistry.getInstance().findWS(GovernanceWebService.class) != null) {
                GovernanceWebService governanceWebService = (GovernanceWebService) LocalRegistry.getInstance()
                        .findWS(GovernanceWebService.class);
                NotificationManagerImpl governanceNotifier = (NotificationManagerImpl) governanceWebService
                        .getImplementation(NotificationManagerImpl.class);
                sigNotifier.subscribeOn(governanceNotifier,
                        new QName("http://www.gind.belmerix.fr/EventType", "allNodeAndEventTopic"));

            } else {
                String governanceSubscribeAddress = ((String) conf.getProperties().get("governance")).replace("/gov",
                        "/GovCoreSubscriber");
                sigNotifier.subscribeOn(governanceSubscribeAddress,
                        new QName("http://www.gind.belmerix.fr/EventType", "allNodeAndEventTopic"));
            }
        }

        // Same pattern for the campaign manager: a local service is subscribed directly, otherwise
        // each "/TestCampaign" becomes "/TestCampaignSubscriber". Its topic is
        // `allInterpretationEngineTopic`.
        if (conf.getProperties().get("campaign-manager") != null) {
            if (LocalRegistry.getInstance().findWS(CampaignManagerWebService.class) != null) {
                CampaignManagerWebService campaignWebService = (CampaignManagerWebService) LocalRegistry.getInstance()
                        .findWS(CampaignManagerWebService.class);
                CampaignManagerSubscriber campaignNotifier = (CampaignManagerSubscriber) campaignWebService
                        .getImplementation(CampaignManagerSubscriber.class);
                sigNotifier.subscribeOn(campaignNotifier,
                        new QName("http://www.gind.belmerix.fr/EventType", "allInterpretationEngineTopic"));

            } else {
                sigNotifier.subscribeOn(
                        ((String) conf.getProperties().get("campaign-manager")).replace("/TestCampaign", "/TestCampaignSubscriber"),
                        new QName("http://www.gind.belmerix.fr/EventType", "allInterpretationEngineTopic"));
            }
        }
    }

    @Override
    public void stop() throws Exception {
        super.stop();
        if (governanceConsumer != null) {
            governanceConsumer.stop();
        }

        if (findGisCallBackServer != null) {
            // The endpoint is unpublished from the shared Jetty server before it is stopped.
            StaticJettyServer.getInstance().unPublishJAXWSEndpoint(findGisCallBackServer);
            findGisCallBackServer.stop();
        }

    }
}
