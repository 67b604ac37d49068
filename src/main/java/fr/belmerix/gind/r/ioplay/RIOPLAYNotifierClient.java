package fr.belmerix.gind.r.ioplay;

import fr.belmerix.gind.event.consumer.AbstractNotifierClient;
import fr.belmerix.gind.websocket.command.WebsocketCommand;
import fr.belmerix.gind.websocket.command.data.GJaxbGetResult;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.XML;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Forwards each governance or campaign-manager event, as JSON, to the websocket of the event's
 * collaboration and knowledge space, named by its collaborationName and knownledgeSpaceName
 * elements, as FindGisCallbackIOPlayImpl names them. The service name and the core resource are
 * not needed to forward.
 */
public class RIOPLAYNotifierClient extends AbstractNotifierClient {

    private WebsocketCommand WEB_SOCKET_COMMAND = null;

    public RIOPLAYNotifierClient(String address, WebsocketCommand WEB_SOCKET_COMMAND, String serviceName, Object coreResource) {
        super(address);
        this.WEB_SOCKET_COMMAND = WEB_SOCKET_COMMAND;
    }

    @Override
    public void receiveNotification(String notification) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document event = factory.newDocumentBuilder().parse(new InputSource(new StringReader(notification)));

        GJaxbGetResult request = new GJaxbGetResult();
        request.setWebsocketId(FindGisCallbackIOPlayImpl.createWebsocketId(getText(event, "collaborationName"), getText(event, "knownledgeSpaceName")));
        request.setJsonResult(XML.toJSONObject(notification).toString());
        WEB_SOCKET_COMMAND.getResult(request);
    }

    private static String getText(Document event, String elementName) {
        return event.getElementsByTagNameNS("*", elementName).item(0).getTextContent();
    }
}
