package fr.belmerix.gind.h2gis.gis;

import fr.belmerix.gind.commons.utils.ws.SPIWebServicePrimitives;
import fr.belmerix.gind.gis.find_gis.FaultMessage;
import fr.belmerix.gind.gis.find_gis.FindGis;
import fr.belmerix.gind.gis.find_gis.FindGisCallback;
import fr.belmerix.gind.gis.find_gis.GJaxbConceptFound;
import fr.belmerix.gind.gis.find_gis.GJaxbFindConceptsFromLatLng;
import fr.belmerix.gind.gis.find_gis.GJaxbFindConceptsFromLatLngResponse;
import fr.belmerix.gind.gis.find_gis.GJaxbFindConceptsInsideBBox;
import fr.belmerix.gind.gis.find_gis.GJaxbFindConceptsInsideBBoxResponse;
import fr.belmerix.gind.gis.find_gis.GJaxbFindConceptsInsidePolygon;
import fr.belmerix.gind.gis.find_gis.GJaxbFindConceptsInsidePolygonResponse;
import fr.belmerix.gind.gis.find_gis.GJaxbPoint;
import fr.belmerix.gind.gis.find_gis.GJaxbQueryStarted;
import fr.belmerix.gind.gis.find_gis.GJaxbReceiveConceptContainedInBBox;
import fr.belmerix.gind.gis.find_gis.GJaxbReceiveConceptContainedInPolygon;
import fr.belmerix.gind.gis.find_gis.GJaxbStatistic;
import fr.belmerix.gind.modeler.genericmodel.GJaxbNode;
import fr.belmerix.gind.modeler.genericmodel.GJaxbPointType;
import fr.belmerix.gind.modeler.genericmodel.GJaxbProperty;
import fr.belmerix.gind.r.ioplay.FindGisCallbackIOPlayImpl;

import jakarta.jws.WebService;
import jakarta.xml.ws.WebServiceException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * Stand-in for the platform's H2GIS finder: it searches the store's features with JTS. An area
 * query answers its id and the number of nodes found, then calls back the callbackAddress once per
 * node, with the request's properties.
 */
@WebService(portName = "find_gisSOAP", serviceName = "find_gis", targetNamespace = "http://www.gind.belmerix.fr/gis/find_gis/",
        wsdlLocation = "wsdl/find-gis.wsdl", endpointInterface = "fr.belmerix.gind.gis.find_gis.FindGis")
public class H2GisFindGisImpl implements FindGis {
    private static final GeometryFactory GEOMETRIES = new GeometryFactory();
    private final H2GisStoreGisImpl store;

    public H2GisFindGisImpl(H2GisStoreGisImpl store) {
        this.store = store;
    }

    @Override
    public GJaxbFindConceptsFromLatLngResponse findConceptsFromLatLng(GJaxbFindConceptsFromLatLng parameters) {
        GJaxbFindConceptsFromLatLngResponse resp = new GJaxbFindConceptsFromLatLngResponse();
        resp.getNode().addAll(find(GEOMETRIES.createPoint(coordinate(parameters.getPoint()))::intersects));
        return resp;
    }

    @Override
    public GJaxbFindConceptsInsidePolygonResponse findConceptsInsidePolygon(GJaxbFindConceptsInsidePolygon parameters) {
        List<Coordinate> ring = new ArrayList<>();
        parameters.getPolygon().getPoint().forEach(point -> ring.add(coordinate(point)));
        ring.add(ring.get(0));
        List<GJaxbNode> nodes = find(GEOMETRIES.createPolygon(ring.toArray(new Coordinate[0]))::covers);
        GJaxbFindConceptsInsidePolygonResponse resp = started(new GJaxbFindConceptsInsidePolygonResponse(), nodes);
        FindGisCallback callback = SPIWebServicePrimitives.createClient(parameters.getCallbackAddress(), FindGisCallbackIOPlayImpl.class, FindGisCallback.class);
        try {
            for (GJaxbNode node : nodes) {
                callback.receiveConceptContainedInPolygon(found(new GJaxbReceiveConceptContainedInPolygon(), resp, parameters.getProperty(), node));
            }
        } catch (FaultMessage e) {
            throw new WebServiceException(e);
        }
        return resp;
    }

    @Override
    public GJaxbFindConceptsInsideBBoxResponse findConceptsInsideBBox(GJaxbFindConceptsInsideBBox parameters) {
        List<GJaxbNode> nodes = find(GEOMETRIES.toGeometry(new Envelope(coordinate(parameters.getLeftBottom().getPoint()),
                coordinate(parameters.getRightTop().getPoint())))::covers);
        GJaxbFindConceptsInsideBBoxResponse resp = started(new GJaxbFindConceptsInsideBBoxResponse(), nodes);
        FindGisCallback callback = SPIWebServicePrimitives.createClient(parameters.getCallbackAddress(), FindGisCallbackIOPlayImpl.class, FindGisCallback.class);
        try {
            for (GJaxbNode node : nodes) {
                callback.receiveConceptContainedInBBox(found(new GJaxbReceiveConceptContainedInBBox(), resp, parameters.getProperty(), node));
            }
        } catch (FaultMessage e) {
            throw new WebServiceException(e);
        }
        return resp;
    }

    private List<GJaxbNode> find(Predicate<Geometry> test) {
        List<GJaxbNode> nodes = new ArrayList<>();
        store.tables.values().forEach(table -> table.forEach((id, geometry) -> {
            if (test.test(geometry)) {
                nodes.add(node(id, geometry));
            }
        }));
        return nodes;
    }

    private static Coordinate coordinate(GJaxbPoint point) {
        return new Coordinate(Double.parseDouble(point.getLongitude()), Double.parseDouble(point.getLatitude()));
    }

    private static GJaxbNode node(String id, Geometry geometry) {
        GJaxbNode.Geolocation.ItemView view = new GJaxbNode.Geolocation.ItemView();
        view.setArea(new GJaxbNode.Geolocation.ItemView.Area());
        for (Coordinate coordinate : geometry.getCoordinates()) {
            GJaxbPointType point = new GJaxbPointType();
            point.setLatitude(coordinate.y);
            point.setLongitude(coordinate.x);
            view.getArea().getPoint().add(point);
        }
        GJaxbNode node = new GJaxbNode();
        node.setId(id);
        node.setGeolocation(new GJaxbNode.Geolocation());
        node.getGeolocation().getItemView().add(view);
        return node;
    }

    private static <T extends GJaxbQueryStarted> T started(T query, List<GJaxbNode> nodes) {
        query.setQueryId(UUID.randomUUID().toString());
        query.setNumberNodesFound(nodes.size());
        return query;
    }

    private static <T extends GJaxbConceptFound> T found(T concept, GJaxbQueryStarted query, List<GJaxbProperty> properties, GJaxbNode node) {
        concept.setQueryId(query.getQueryId());
        concept.setStatistic(new GJaxbStatistic());
        concept.getStatistic().setNumberNodesFound(query.getNumberNodesFound());
        concept.getProperty().addAll(properties);
        concept.setNode(node);
        return concept;
    }
}
