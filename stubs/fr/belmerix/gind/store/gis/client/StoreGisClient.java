package fr.belmerix.gind.store.gis.client;

import fr.belmerix.gind.commons.utils.ws.SPIWebServicePrimitives;
import fr.belmerix.gind.gis.store_gis.GJaxbDeployGeoJSONFile;
import fr.belmerix.gind.gis.store_gis.GJaxbDeployGeoJSONFileResponse;
import fr.belmerix.gind.gis.store_gis.GJaxbGetGeoJSONFilesStored;
import fr.belmerix.gind.gis.store_gis.GJaxbGetGeoJSONFilesStoredResponse;
import fr.belmerix.gind.gis.store_gis.GJaxbLoadGeoJSONFile;
import fr.belmerix.gind.gis.store_gis.GJaxbLoadGeoJSONFileResponse;
import fr.belmerix.gind.gis.store_gis.GJaxbUndeployGeoJSONFile;
import fr.belmerix.gind.gis.store_gis.GJaxbUndeployGeoJSONFileResponse;
import fr.belmerix.gind.gis.store_gis.StoreGis;
import fr.belmerix.gind.h2gis.gis.H2GisStoreGisImpl;

/** Stand-in for the platform's store-GIS SOAP client: createClient, and the older client object. */
public class StoreGisClient implements StoreGis {
    private final StoreGis client;

    public StoreGisClient(String address) {
        this.client = createClient(address);
    }

    public static StoreGis createClient(String address) {
        return SPIWebServicePrimitives.createClient(address, H2GisStoreGisImpl.class, StoreGis.class);
    }

    @Override
    public GJaxbLoadGeoJSONFileResponse loadGeoJSONFile(GJaxbLoadGeoJSONFile parameters) {
        return client.loadGeoJSONFile(parameters);
    }

    @Override
    public GJaxbDeployGeoJSONFileResponse deployGeoJSONFile(GJaxbDeployGeoJSONFile parameters) {
        return client.deployGeoJSONFile(parameters);
    }

    @Override
    public GJaxbGetGeoJSONFilesStoredResponse getGeoJSONFilesStored(GJaxbGetGeoJSONFilesStored parameters) {
        return client.getGeoJSONFilesStored(parameters);
    }

    @Override
    public GJaxbUndeployGeoJSONFileResponse undeployGeoJSONFile(GJaxbUndeployGeoJSONFile parameters) {
        return client.undeployGeoJSONFile(parameters);
    }
}
