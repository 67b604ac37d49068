package fr.belmerix.gind.osm.gis;

import fr.belmerix.gind.h2gis.gis.H2GisFindGisImpl;
import fr.belmerix.gind.h2gis.gis.H2GisStoreGisImpl;

import jakarta.jws.WebService;

/** Stand-in for the platform's OpenStreetMap finder: OpenStreetMap can't be reached here, so it searches the stored features. */
@WebService(portName = "find_gisSOAP", serviceName = "find_gis", targetNamespace = "http://www.gind.belmerix.fr/gis/find_gis/",
        wsdlLocation = "wsdl/find-gis.wsdl", endpointInterface = "fr.belmerix.gind.gis.find_gis.FindGis")
public class OsmFindGisImpl extends H2GisFindGisImpl {

    public OsmFindGisImpl(H2GisStoreGisImpl store) {
        super(store);
    }
}
