/*
 * Exposes REST endpoints under /{genericApplication}/gis that turn client requests into find-GIS
 * queries. The first two endpoints (a point lookup and a polygon search) go to the find service
 * derived from "h2gis-server", and the third (a bounding-box search) goes to the service at
 * "osm-server". The constructor builds all clients and keeps the configuration, which the polygon
 * and bounding-box endpoints read on each call. From it they build a callback address, and they
 * tag the query with the user's current collaboration and knowledge space. The two H2GIS endpoints
 * marshal the response to JSON and return only its inner object, while findInOSM returns the JAXB
 * response for the framework to serialize.
 */
package fr.belmerix.gind.rio.dw.resources;

import fr.belmerix.gind.commons.utils.net.IPUtil;
import fr.belmerix.gind.commons.utils.ws.SPIWebServicePrimitives;
import fr.belmerix.gind.find.gis.client.FindGisClient;
import fr.belmerix.gind.generic.application.GindWebApplicationException;
import fr.belmerix.gind.generic.application.users.DWUser;
import fr.belmerix.gind.gis.find_gis.FindGis;
import fr.belmerix.gind.gis.find_gis.GJaxbFindConceptsFromLatLng;
import fr.belmerix.gind.gis.find_gis.GJaxbFindConceptsFromLatLngResponse;
import fr.belmerix.gind.gis.find_gis.GJaxbFindConceptsInsideBBox;
import fr.belmerix.gind.gis.find_gis.GJaxbFindConceptsInsideBBoxResponse;
import fr.belmerix.gind.gis.find_gis.GJaxbFindConceptsInsidePolygon;
import fr.belmerix.gind.gis.find_gis.GJaxbFindConceptsInsidePolygonResponse;
import fr.belmerix.gind.gis.find_gis.GJaxbPoint;
import fr.belmerix.gind.gis.find_gis.GJaxbPolygon;
import fr.belmerix.gind.gis.find_gis.GJaxbSelectedKnowledgeSpace;
import fr.belmerix.gind.gis.store_gis.StoreGis;
import fr.belmerix.gind.h2gis.gis.H2GisFindGisImpl;
import fr.belmerix.gind.launcher.Configuration;
import fr.belmerix.gind.marshaller.JSONJAXBContext;
import fr.belmerix.gind.modeler.genericmodel.GJaxbNode;
import fr.belmerix.gind.modeler.genericmodel.GJaxbPointType;
import fr.belmerix.gind.modeler.genericmodel.GJaxbProperty;
import fr.belmerix.gind.osm.gis.OsmFindGisImpl;
import fr.belmerix.gind.rio.dw.resources.bo.FindInOSMRequest;
import fr.belmerix.gind.rio.dw.resources.bo.GeoLocPointTO;
import fr.belmerix.gind.store.gis.client.StoreGisClient;

import io.dropwizard.auth.Auth;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import org.json.JSONObject;

@Path("/{genericApplication}/gis")
@Produces(MediaType.APPLICATION_JSON)
public class GisResource {

	private StoreGis storeH2GisClient = null;
	private FindGis findH2GisClient = null;
	private FindGis findOSMGisClient = null;
	/**
	 * Kept so the host, "notifier-for-h2gis-port" and "proxy-port" can be read when each callback
	 * address is built.
	 */
	private Configuration conf = null;

	public GisResource(Configuration conf) throws Exception {
		// replaceAll treats "h2" as a regular expression, but it has no special characters, so the
		// result matches a plain replacement of every "h2".
		this.storeH2GisClient = StoreGisClient.createClient(((String) conf.getProperties().get("h2gis-server")).replaceAll("h2", "store"));
		this.findH2GisClient = FindGisClient.createClient(((String) conf.getProperties().get("h2gis-server")).replaceAll("h2", "find"), H2GisFindGisImpl.class);
		// The OSM address is used exactly as configured, with no substitution.
		this.findOSMGisClient = FindGisClient.createClient((String) conf.getProperties().get("osm-server"), OsmFindGisImpl.class);
		this.conf = conf;
	}

	@POST
	@Path("/findConceptsHere")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public String findConceptsHere(@Auth DWUser user, GeoLocPointTO point) throws Exception {
		GJaxbFindConceptsFromLatLngResponse res = null;
		assert (user != null);
		try {
			GJaxbFindConceptsFromLatLng request = new GJaxbFindConceptsFromLatLng();
			request.setPoint(new GJaxbPoint());
			// Coordinates are sent as strings built from the transfer object's values; a missing
			// lat or lng throws inside the try and goes to manageError.
			request.getPoint().setLatitude(point.getLat().toString());
			request.getPoint().setLongitude(point.getLng().toString());
			res = this.findH2GisClient.findConceptsFromLatLng(request);
		} catch (Exception e) {
			GindWebApplicationException.manageError(e, this);
		}
		// Runs outside the try, so marshalling or key-lookup failures propagate directly instead
		// of through manageError; only the value under "findConceptsFromLatLngResponse" is
		// returned, without that wrapping key.
		return new JSONObject(JSONJAXBContext.getInstance().marshallAnyElement(res)).get("findConceptsFromLatLngResponse").toString();
	}

	@POST
	@Path("/detectConceptsInside")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public String detectConceptsInside(@Auth DWUser user, GJaxbNode node) throws Exception {
		GJaxbFindConceptsInsidePolygonResponse queryAreaResp = null;
		assert (user != null);
		try {
			String collaborationName = user.getCurrentCollaborationName();
			String knownledgeSpaceName = user.getCurrentKnowledgeSpaceName();

			// Here we create a polygon which covers the area of the given node
			GJaxbFindConceptsInsidePolygon queryArea = new GJaxbFindConceptsInsidePolygon();
			// The callback points to "/FindGisCallBack" on this host; Integer.parseInt throws
			// NumberFormatException if either port property is missing or not numeric.
			queryArea.setCallbackAddress(SPIWebServicePrimitives.createAddress(IPUtil.TRANSPORT_PROTOCOL.HTTP, this.conf.getHost(), Integer.parseInt((String) this.conf.getProperties().get("notifier-for-h2gis-port")), Integer.parseInt((String) this.conf.getProperties().get("proxy-port")), "/FindGisCallBack"));

			queryArea.setPolygon(new GJaxbPolygon());
			GJaxbProperty pc = new GJaxbProperty();
			pc.setName("collaborationName");
			pc.setValue(collaborationName);
			queryArea.getProperty().add(pc);
			GJaxbProperty pk = new GJaxbProperty();
			pk.setName("knownledgeSpaceName");
			pk.setValue(knownledgeSpaceName);
			queryArea.getProperty().add(pk);
			GJaxbProperty pp = new GJaxbProperty();
			pp.setName("parentNodeId");
			pp.setValue(node.getId());
			queryArea.getProperty().add(pp);

			// Only the area of the node's first item view is used, and its points are copied in
			// order; a node with no item views throws IndexOutOfBoundsException, which is handled
			// by manageError.
			for (GJaxbPointType pt : node.getGeolocation().getItemView().get(0).getArea().getPoint()) {
				GJaxbPoint newPt = new GJaxbPoint();
				newPt.setLatitude(String.valueOf(pt.getLatitude()));
				newPt.setLongitude(String.valueOf(pt.getLongitude()));
				queryArea.getPolygon().getPoint().add(newPt);
			}
			queryAreaResp = this.findH2GisClient.findConceptsInsidePolygon(queryArea);
		} catch (Exception e) {
			GindWebApplicationException.manageError(e, this);
		}
		// As in findConceptsHere, this unwrapping step is outside the try and returns only the
		// inner "findConceptsInsidePolygonResponse" object.
		return new JSONObject(JSONJAXBContext.getInstance().marshallAnyElement(queryAreaResp)).get("findConceptsInsidePolygonResponse").toString();
	}

	@POST
	@Path("/findInOSM")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public GJaxbFindConceptsInsideBBoxResponse findInOSM(@Auth DWUser user, FindInOSMRequest req) throws Exception {
		GJaxbFindConceptsInsideBBoxResponse queryAreaResp = null;
		assert (user != null);
		try {
			String collaborationName = user.getCurrentCollaborationName();
			String knownledgeSpaceName = user.getCurrentKnowledgeSpaceName();

			// Here we complete the bounding box query given in the request
			GJaxbFindConceptsInsideBBox queryBBox = req.getBox();
			queryBBox.setCallbackAddress(SPIWebServicePrimitives.createAddress(IPUtil.TRANSPORT_PROTOCOL.HTTP, this.conf.getHost(), Integer.parseInt((String) this.conf.getProperties().get("notifier-for-h2gis-port")), Integer.parseInt((String) this.conf.getProperties().get("proxy-port")), "/FindGisCallBack"));

			// Replaces any knowledge space the caller put in the box with the user's current one.
			queryBBox.setSelectedKnowledgeSpace(new GJaxbSelectedKnowledgeSpace());
			queryBBox.getSelectedKnowledgeSpace().setCollaborationName(collaborationName);
			queryBBox.getSelectedKnowledgeSpace().setKnowledgeName(knownledgeSpaceName);

			GJaxbProperty createSubClass = new GJaxbProperty();
			createSubClass.setName("generateSubClass");
			// The flag is sent as text, e.g. true becomes "true".
			createSubClass.setValue(String.valueOf(req.isGenerateSubClass()));
			queryBBox.getProperty().add(createSubClass);
			
			// Properties are appended after any the caller already placed on the box; duplicates
			// of these names are not removed.
			GJaxbProperty pc = new GJaxbProperty();
			pc.setName("collaborationName");
			pc.setValue(collaborationName);
			queryBBox.getProperty().add(pc);

			GJaxbProperty pk = new GJaxbProperty();
			pk.setName("knownledgeSpaceName");
			pk.setValue(knownledgeSpaceName);
			queryBBox.getProperty().add(pk);

			queryAreaResp = this.findOSMGisClient.findConceptsInsideBBox(queryBBox);
		} catch (Exception e) {
			GindWebApplicationException.manageError(e, this);
		}
		// Returned as the JAXB object, without the unwrapping the two H2GIS endpoints apply.
		return queryAreaResp;
	}
}
