/*
 * Exposes REST endpoints under /{genericApplication}/gis that turn request JSON into spatial
 * queries for two FindGisClient instances: a point lookup and a polygon search against the service
 * derived from h2gis-server, and a bounding-box search against the one at osm-server. The polygon
 * and box queries carry the caller's current collaboration and knowledge-space names as named
 * params, plus a callback address built from the gis-notifier-port-for-h2gis property, which is
 * read from the stored configuration on each request. Any exception inside an endpoint is rethrown
 * as GindWebApplicationException with status 500. A static block adds two ObjectFactory classes to
 * the shared JSONJAXBContext when the class loads.
 */
package fr.belmerix.gind.r.ioplay.resources;

import fr.belmerix.gind.commons.utils.jaxb.JSONJAXBContext;
import fr.belmerix.gind.commons.utils.lang.reflect.ReflectionHelper;
import fr.belmerix.gind.commons.utils.net.IPUtil;
import fr.belmerix.gind.find.gis.client.FindGisClient;
import fr.belmerix.gind.generic.application.GindWebApplicationException;
import fr.belmerix.gind.generic.application.users.DWUser;
import fr.belmerix.gind.gis.find_gis.GJaxbFindConceptsFromLatLng;
import fr.belmerix.gind.gis.find_gis.GJaxbFindConceptsFromLatLngResponse;
import fr.belmerix.gind.gis.find_gis.GJaxbFindConceptsInsideBBox;
import fr.belmerix.gind.gis.find_gis.GJaxbFindConceptsInsideBBoxResponse;
import fr.belmerix.gind.gis.find_gis.GJaxbFindConceptsInsidePolygon;
import fr.belmerix.gind.gis.find_gis.GJaxbFindConceptsInsidePolygonResponse;
import fr.belmerix.gind.gis.find_gis.GJaxbParam;
import fr.belmerix.gind.gis.find_gis.GJaxbPoint;
import fr.belmerix.gind.gis.find_gis.GJaxbPolygon;
import fr.belmerix.gind.launcher.Configuration;
import fr.belmerix.gind.modeler.genericmodel.GJaxbNode;
import fr.belmerix.gind.modeler.genericmodel.ObjectFactory;
import fr.belmerix.gind.r.ioplay.resources.bo.BoundingBox;
import fr.belmerix.gind.r.ioplay.resources.bo.PointTO;
import fr.belmerix.gind.store.gis.client.StoreGisClient;

import io.dropwizard.auth.Auth;
import io.swagger.annotations.Api;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

@Path("/{genericApplication}/gis")
@Api(value = "gis")
@Produces("application/json")
public class GisResource {

	private StoreGisClient storeH2GisClient = null;

	private FindGisClient findH2GisClient = null;

	private FindGisClient findOSMGisClient = null;

	/**
	 * Kept so that each polygon or box request can read the callback port from the configuration
	 * properties at call time.
	 */
	private Configuration conf = null;

	static {
		// Any failure here makes class initialisation fail, so the resource cannot be constructed.
		try {
			JSONJAXBContext.getInstance().addOtherObjectFactory(
					new Class<?>[] { ObjectFactory.class,
							fr.belmerix.gind.gov.models_gov.ObjectFactory.class });
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public GisResource(Configuration conf) throws Exception {
		// The derivation uses String.replaceAll, but "h2" holds no regex metacharacters, so it
		// swaps every occurrence exactly like replace; a missing h2gis-server property makes the
		// constructor throw NullPointerException.
		this.storeH2GisClient = new StoreGisClient(
				((String) conf.getProperties().get("h2gis-server")).replaceAll("h2", "store"));
		this.findH2GisClient = new FindGisClient(
				((String) conf.getProperties().get("h2gis-server")).replaceAll("h2", "find"));
		this.findOSMGisClient = new FindGisClient(
				(String) conf.getProperties().get("osm-server"));
		this.conf = conf;
	}

	@POST
	@Path("/findConceptsHere")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public GJaxbFindConceptsFromLatLngResponse findConceptsHere(@Auth DWUser user, PointTO point) throws Exception {

		GJaxbFindConceptsFromLatLngResponse res = null;
		assert (user != null);
		try {
			GJaxbFindConceptsFromLatLng request = new GJaxbFindConceptsFromLatLng();
			request.setPoint(new GJaxbPoint());
			// Coordinates are sent in their toString form; a missing latitude or longitude in the
			// body causes a NullPointerException that is reported as a 500.
			request.getPoint().setLatitude(point.getLatitude().toString());
			request.getPoint().setLongitude(point.getLongitude().toString());
			res = this.findH2GisClient.findConceptsFromLatLng(request);
		} catch (Exception e) {
			throw new GindWebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR,
					ReflectionHelper.getCurrentMethod(this));
		}
		return res;
	}

	@POST
	@Path("/detectConceptsInside")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public GJaxbFindConceptsInsidePolygonResponse detectConceptsInside(@Auth DWUser user, GJaxbNode node)
			throws Exception {

		GJaxbFindConceptsInsidePolygonResponse queryAreaResp = null;
		assert (user != null);
		try {

			// Collaboration and knowledge space come from the authenticated user's current
			// selection, not from the request body.
			String collaborationName = user.getCurrentCollaborationName();
			String knownledgeSpaceName = user.getCurrentKnowledgeSpaceName();
			GJaxbFindConceptsInsidePolygon queryArea = new GJaxbFindConceptsInsidePolygon();
			// The port text is parsed on every call, and a missing or non-numeric
			// gis-notifier-port-for-h2gis value throws NumberFormatException, which becomes a 500;
			// the host is always localhost and the path /FindGisCallBack.
			queryArea.setCallbackAddress("http://" + IPUtil.createPrettyHost("localhost",
					Integer.parseInt((String) this.conf.getProperties().get("gis-notifier-port-for-h2gis")), null)
					+ "/FindGisCallBack");
			queryArea.setPolygon(new GJaxbPolygon());

			GJaxbParam pc = new GJaxbParam();
			pc.setName("collaborationName");
			pc.setValue(collaborationName);
			queryArea.getParam().add(pc);
			GJaxbParam pk = new GJaxbParam();
			pk.setName("knownledgeSpaceName");
			pk.setValue(knownledgeSpaceName);
			queryArea.getParam().add(pk);
			GJaxbParam pp = new GJaxbParam();
			pp.setName("parentNodeId");
			// Unlike findInOSM, the polygon query also names the node whose area is searched, as
			// parentNodeId.
			pp.setValue(node.getId());
			queryArea.getParam().add(pp);

			// Area points are copied in their stored order, so the polygon keeps the node's vertex
			// order; an empty point list sends an empty polygon, and a node without
			// geoLocalisation or area fails with a 500.
			for (GJaxbNode.GeoLocalisation.Area.Point pt : node.getGeoLocalisation().getArea().getPoint()) {
				GJaxbPoint newPt = new GJaxbPoint();
				newPt.setLatitude(String.valueOf(pt.getLatitude()));
				newPt.setLongitude(String.valueOf(pt.getLongitude()));
				queryArea.getPolygon().getPoint().add(newPt);
			}
			// The polygon search goes to the client derived from h2gis-server, not the OSM one.
			queryAreaResp = this.findH2GisClient.findConceptsInsidePolygon(queryArea);
		} catch (Exception e) {
			throw new GindWebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR,
					ReflectionHelper.getCurrentMethod(this));
		}
		return queryAreaResp;
	}

	@POST
	@Path("/findInOSM")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public GJaxbFindConceptsInsideBBoxResponse findInOSM(@Auth DWUser user, BoundingBox boundingBox) throws Exception {

		GJaxbFindConceptsInsideBBoxResponse queryAreaResp = null;
		assert (user != null);
		try {

			String collaborationName = user.getCurrentCollaborationName();
			String knownledgeSpaceName = user.getCurrentKnowledgeSpaceName();

			GJaxbFindConceptsInsideBBox queryBBox = new GJaxbFindConceptsInsideBBox();
			queryBBox.setCallbackAddress("http://" + IPUtil.createPrettyHost("localhost",
					Integer.parseInt((String) this.conf.getProperties().get("gis-notifier-port-for-h2gis")), null)
					+ "/FindGisCallBack");
			// Corners are copied field by field as strings and passed on as given, with no
			// reordering; a missing corner or coordinate throws and becomes a 500.
			queryBBox.setLeftBottom(new GJaxbFindConceptsInsideBBox.LeftBottom());
			queryBBox.getLeftBottom().setPoint(new GJaxbPoint());
			queryBBox.getLeftBottom().getPoint().setLongitude(boundingBox.getLeftBottom().getLongitude().toString());
			queryBBox.getLeftBottom().getPoint().setLatitude(boundingBox.getLeftBottom().getLatitude().toString());
			queryBBox.setRightTop(new GJaxbFindConceptsInsideBBox.RightTop());
			queryBBox.getRightTop().setPoint(new GJaxbPoint());
			queryBBox.getRightTop().getPoint().setLongitude(boundingBox.getRightTop().getLongitude().toString());
			queryBBox.getRightTop().getPoint().setLatitude(boundingBox.getRightTop().getLatitude().toString());

			GJaxbParam pc = new GJaxbParam();
			pc.setName("collaborationName");
			pc.setValue(collaborationName);
			queryBBox.getParam().add(pc);
			GJaxbParam pk = new GJaxbParam();
			pk.setName("knownledgeSpaceName");
			pk.setValue(knownledgeSpaceName);
			queryBBox.getParam().add(pk);

			// Only this endpoint uses the client built from osm-server, although its callback
			// address still reads the h2gis notifier port property.
			queryAreaResp = this.findOSMGisClient.findConceptsInsideBBox(queryBBox);
		} catch (Exception e) {
			throw new GindWebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR,
					ReflectionHelper.getCurrentMethod(this));
		}
		return queryAreaResp;
	}
}
