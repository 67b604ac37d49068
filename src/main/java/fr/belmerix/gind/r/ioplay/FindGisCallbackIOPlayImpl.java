/*
 * Receives geographic search callbacks, one per concept found inside a polygon or a bounding box,
 * and forwards each one as JSON to the websocket of the matching collaboration and knowledge
 * space. Both callback methods share one per-query counter map and run `synchronized`, so
 * counting, forwarding and cleanup for one callback finish before the next callback starts. Each
 * call reads the collaboration and knowledge names from the request properties, numbers the
 * callback within its query, and sends the request to `WEB_SOCKET_COMMAND.getResult`. The count
 * entry for a query is dropped once it reaches the number of nodes the search reported found.
 */
package fr.belmerix.gind.r.ioplay;

import fr.belmerix.gind.commons.utils.regexp.RegExpHelper;
import fr.belmerix.gind.gis.find_gis.FaultMessage;
import fr.belmerix.gind.gis.find_gis.FindGisCallback;
import fr.belmerix.gind.gis.find_gis.GJaxbReceiveConceptContainedInBBox;
import fr.belmerix.gind.gis.find_gis.GJaxbReceiveConceptContainedInBBoxResponse;
import fr.belmerix.gind.gis.find_gis.GJaxbReceiveConceptContainedInPolygon;
import fr.belmerix.gind.gis.find_gis.GJaxbReceiveConceptContainedInPolygonResponse;
import fr.belmerix.gind.marshaller.JSONJAXBContext;
import fr.belmerix.gind.modeler.genericmodel.GJaxbProperty;
import fr.belmerix.gind.websocket.command.WebsocketCommand;
import fr.belmerix.gind.websocket.command.data.GJaxbGetResult;

import jakarta.jws.WebService;
import jakarta.xml.ws.BindingType;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebService(
                      portName = "find_gis_callbackSOAP",
                      serviceName = "find_gis_callback",
                      targetNamespace = "http://www.gind.belmerix.fr/gis/find_gis/",
                      wsdlLocation = "wsdl/find-gis.wsdl",
                      endpointInterface = "fr.belmerix.gind.gis.find_gis.FindGisCallback")
@BindingType("http://schemas.xmlsoap.org/wsdl/soap/http")
public class FindGisCallbackIOPlayImpl implements FindGisCallback {
    private static final Logger LOG = LoggerFactory.getLogger(FindGisCallbackIOPlayImpl.class.getName());

    /**
     * Number of callbacks received so far for each query id. An entry lives from the first
     * callback of a query until its count equals `numberNodesFound`. A plain `HashMap` is used,
     * which relies on both methods being `synchronized`.
     */
    private Map<String, Integer> countByIdQuery = new HashMap<>();

    /**
     * Command object given to the constructor; every callback result is pushed through its
     * `getResult`.
     */
    private WebsocketCommand WEB_SOCKET_COMMAND = null;

    public FindGisCallbackIOPlayImpl(WebsocketCommand WEB_SOCKET_COMMAND) {
        this.WEB_SOCKET_COMMAND = WEB_SOCKET_COMMAND;
    }

    /**
     * The websocket of a collaboration and knowledge space, under the "/rioplay" redirection.
     */
    static String createWebsocketId(String collaborationName, String knowledgeName) {
        // Each name is made regex-friendly and replaced by its `hashCode`, giving an id of the
        // form `/rioplay/<hash>/<hash>`; the same pair of names always maps to the same id.
        return "/rioplay/" + RegExpHelper.toRegexFriendlyName(collaborationName).hashCode() + "/"
               + RegExpHelper.toRegexFriendlyName(knowledgeName).hashCode();
    }

    @Override
    public synchronized GJaxbReceiveConceptContainedInPolygonResponse receiveConceptContainedInPolygon(GJaxbReceiveConceptContainedInPolygon parameters) throws FaultMessage {
        GJaxbReceiveConceptContainedInPolygonResponse resp = new GJaxbReceiveConceptContainedInPolygonResponse();

        try {
            String collaborationName = null;
            String knowledgeName = null;
            // Only the two named properties are read and other properties are ignored. If a name
            // occurs more than once the last value wins, and a missing name stays null.
            for (GJaxbProperty param : parameters.getProperty()) {
                if ("collaborationName".equals(param.getName())) {
                    collaborationName = param.getValue();

                } else if ("knownledgeSpaceName".equals(param.getName())) {
                    knowledgeName = param.getValue();
                }
            }

            // The first callback of a query starts the counter at 0 and the next line raises it to
            // 1. For example, the third callback for query "q1" stores 3.
            if (countByIdQuery.get(parameters.getQueryId()) == null) {
                countByIdQuery.put(parameters.getQueryId(), 0);
            }
            countByIdQuery.put(parameters.getQueryId(), countByIdQuery.get(parameters.getQueryId()) + 1);
            // The running count is written into the incoming statistic before marshalling, so the
            // JSON sent to the websocket carries it.
            parameters.getStatistic().setNumberNodesReceived(countByIdQuery.get(parameters.getQueryId()));

            GJaxbGetResult request = new GJaxbGetResult();
            // To the event consumer of the collaboration
            request.setWebsocketId(createWebsocketId(collaborationName, knowledgeName));
            request.setJsonResult(JSONJAXBContext.getInstance().marshallAnyElement(parameters));
            WEB_SOCKET_COMMAND.getResult(request);

            // When the count equals the found total, for example 5 of 5, the entry is removed, and
            // a later query reusing the id restarts at 1. If no count ever matches, the entry
            // stays in the map.
            if (countByIdQuery.get(parameters.getQueryId()) != null) {
                if (countByIdQuery.get(parameters.getQueryId()).intValue() == parameters.getStatistic().getNumberNodesFound()) {
                    countByIdQuery.remove(parameters.getQueryId());
                }
            }

        } catch (Exception e) {
            // Any failure is logged and not rethrown, so the caller always gets an empty response.
            // The counter may already have been incremented by then.
            LOG.warn(e.getMessage(), e);
        }

        return resp;
    }

    /**
     * Same steps as `receiveConceptContainedInPolygon`, applied to bounding-box results and
     * sharing the same counter map.
     */
    @Override
    public synchronized GJaxbReceiveConceptContainedInBBoxResponse receiveConceptContainedInBBox(GJaxbReceiveConceptContainedInBBox parameters) throws FaultMessage {
        GJaxbReceiveConceptContainedInBBoxResponse resp = new GJaxbReceiveConceptContainedInBBoxResponse();

        try {
            String collaborationName = null;
            String knowledgeName = null;
            for (GJaxbProperty param : parameters.getProperty()) {
                if ("collaborationName".equals(param.getName())) {
                    collaborationName = param.getValue();

                } else if ("knownledgeSpaceName".equals(param.getName())) {
                    knowledgeName = param.getValue();
                }
            }

            if (countByIdQuery.get(parameters.getQueryId()) == null) {
                countByIdQuery.put(parameters.getQueryId(), 0);
            }
            countByIdQuery.put(parameters.getQueryId(), countByIdQuery.get(parameters.getQueryId()) + 1);
            parameters.getStatistic().setNumberNodesReceived(countByIdQuery.get(parameters.getQueryId()));

            GJaxbGetResult request = new GJaxbGetResult();
            // To the event consumer of the collaboration
            request.setWebsocketId(createWebsocketId(collaborationName, knowledgeName));
            request.setJsonResult(JSONJAXBContext.getInstance().marshallAnyElement(parameters));
            WEB_SOCKET_COMMAND.getResult(request);

            if (countByIdQuery.get(parameters.getQueryId()) != null) {
                if (countByIdQuery.get(parameters.getQueryId()).intValue() == parameters.getStatistic().getNumberNodesFound()) {
                    countByIdQuery.remove(parameters.getQueryId());
                }
            }

        } catch (Exception e) {
            LOG.warn(e.getMessage(), e);
        }

        return resp;
    }

}
