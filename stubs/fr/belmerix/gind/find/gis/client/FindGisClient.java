package fr.belmerix.gind.find.gis.client;

import fr.belmerix.gind.commons.utils.ws.SPIWebServicePrimitives;
import fr.belmerix.gind.gis.find_gis.FindGis;
import fr.belmerix.gind.gis.find_gis.GJaxbFindConceptsFromLatLng;
import fr.belmerix.gind.gis.find_gis.GJaxbFindConceptsFromLatLngResponse;
import fr.belmerix.gind.gis.find_gis.GJaxbFindConceptsInsideBBox;
import fr.belmerix.gind.gis.find_gis.GJaxbFindConceptsInsideBBoxResponse;
import fr.belmerix.gind.gis.find_gis.GJaxbFindConceptsInsidePolygon;
import fr.belmerix.gind.gis.find_gis.GJaxbFindConceptsInsidePolygonResponse;
import fr.belmerix.gind.h2gis.gis.H2GisFindGisImpl;

/** Stand-in for the platform's find-GIS SOAP client: createClient, and the older client object. */
public class FindGisClient implements FindGis {
    private final FindGis client;

    public FindGisClient(String address) {
        this.client = createClient(address, H2GisFindGisImpl.class);
    }

    /** A client of the finder at the address, whose implementation names its WSDL and service. */
    public static FindGis createClient(String address, Class<?> implementation) {
        return SPIWebServicePrimitives.createClient(address, implementation, FindGis.class);
    }

    @Override
    public GJaxbFindConceptsFromLatLngResponse findConceptsFromLatLng(GJaxbFindConceptsFromLatLng parameters) {
        return client.findConceptsFromLatLng(parameters);
    }

    @Override
    public GJaxbFindConceptsInsidePolygonResponse findConceptsInsidePolygon(GJaxbFindConceptsInsidePolygon parameters) {
        return client.findConceptsInsidePolygon(parameters);
    }

    @Override
    public GJaxbFindConceptsInsideBBoxResponse findConceptsInsideBBox(GJaxbFindConceptsInsideBBox parameters) {
        return client.findConceptsInsideBBox(parameters);
    }
}
