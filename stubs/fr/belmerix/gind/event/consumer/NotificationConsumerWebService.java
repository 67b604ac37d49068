package fr.belmerix.gind.event.consumer;

import fr.belmerix.gind.commons.utils.net.IPUtil;
import fr.belmerix.gind.commons.utils.ws.SPIWebServicePrimitives;
import fr.belmerix.gind.commons.utils.ws.StaticJettyServer;

import jakarta.xml.ws.Endpoint;
import jakarta.xml.ws.Provider;
import jakarta.xml.ws.Service;
import jakarta.xml.ws.ServiceMode;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceProvider;

import java.io.StringWriter;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

/**
 * Stand-in for the platform's notification consumer: a SOAP endpoint at http://host:port/serviceName
 * that hands the body of each message it receives, as XML, to its notifier client.
 */
@WebServiceProvider
@ServiceMode(Service.Mode.PAYLOAD)
public class NotificationConsumerWebService implements Provider<Source> {
    private AbstractNotifierClient notifierClient = null;
    private Endpoint endpoint = null;

    public void start(Map<String, Object> properties) {
        notifierClient = (AbstractNotifierClient) properties.get("notifierClient");
        endpoint = StaticJettyServer.getInstance().publishJAXWSEndpoint(SPIWebServicePrimitives.createAddress(IPUtil.TRANSPORT_PROTOCOL.HTTP,
                (String) properties.get("host"), Integer.parseInt((String) properties.get("port")), 0, "/" + properties.get("serviceName")), this);
    }

    public void stop() {
        StaticJettyServer.getInstance().unPublishJAXWSEndpoint(endpoint);
    }

    /** A notification that the client refuses comes back to its producer as a SOAP fault. */
    @Override
    public Source invoke(Source notification) {
        try {
            StringWriter xml = new StringWriter();
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(notification, new StreamResult(xml));
            notifierClient.receiveNotification(xml.toString());
        } catch (Exception e) {
            throw new WebServiceException(e);
        }
        return null;
    }
}
