package fr.belmerix.gind.h2gis.gis;

import fr.belmerix.gind.gis.store_gis.GJaxbDeployGeoJSONFile;
import fr.belmerix.gind.gis.store_gis.GJaxbDeployGeoJSONFileResponse;
import fr.belmerix.gind.gis.store_gis.GJaxbGetGeoJSONFilesStored;
import fr.belmerix.gind.gis.store_gis.GJaxbGetGeoJSONFilesStoredResponse;
import fr.belmerix.gind.gis.store_gis.GJaxbLoadGeoJSONFile;
import fr.belmerix.gind.gis.store_gis.GJaxbLoadGeoJSONFileResponse;
import fr.belmerix.gind.gis.store_gis.GJaxbUndeployGeoJSONFile;
import fr.belmerix.gind.gis.store_gis.GJaxbUndeployGeoJSONFileResponse;
import fr.belmerix.gind.gis.store_gis.StoreGis;

import jakarta.jws.WebService;
import jakarta.xml.ws.WebServiceException;

import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.geojson.GeoJsonReader;

/**
 * Stand-in for the platform's H2GIS store server: each GeoJSON file, given by URL or in a zip,
 * becomes a memory table named after the file, of its features' geometries by id.
 */
@WebService(portName = "store_gisSOAP", serviceName = "store_gis", targetNamespace = "http://www.gind.belmerix.fr/gis/store_gis/",
        wsdlLocation = "wsdl/store-gis.wsdl", endpointInterface = "fr.belmerix.gind.gis.store_gis.StoreGis")
public class H2GisStoreGisImpl implements StoreGis {
    final Map<String, Map<String, Geometry>> tables = new ConcurrentHashMap<>();

    @Override
    public GJaxbLoadGeoJSONFileResponse loadGeoJSONFile(GJaxbLoadGeoJSONFile parameters) {
        GJaxbLoadGeoJSONFileResponse resp = new GJaxbLoadGeoJSONFileResponse();
        try (InputStream in = URI.create(parameters.getUrl()).toURL().openStream()) {
            resp.setCount(load(parameters.getUrl(), in));
        } catch (Exception e) {
            throw new WebServiceException(e);
        }
        return resp;
    }

    @Override
    public GJaxbDeployGeoJSONFileResponse deployGeoJSONFile(GJaxbDeployGeoJSONFile parameters) {
        GJaxbDeployGeoJSONFileResponse resp = new GJaxbDeployGeoJSONFileResponse();
        try (InputStream in = parameters.getPackage().getZip().getInputStream()) {
            resp.setCount(load(parameters.getName(), in));
        } catch (Exception e) {
            throw new WebServiceException(e);
        }
        return resp;
    }

    @Override
    public GJaxbGetGeoJSONFilesStoredResponse getGeoJSONFilesStored(GJaxbGetGeoJSONFilesStored parameters) {
        GJaxbGetGeoJSONFilesStoredResponse resp = new GJaxbGetGeoJSONFilesStoredResponse();
        resp.getTableName().addAll(new TreeSet<>(tables.keySet()));
        return resp;
    }

    @Override
    public GJaxbUndeployGeoJSONFileResponse undeployGeoJSONFile(GJaxbUndeployGeoJSONFile parameters) {
        GJaxbUndeployGeoJSONFileResponse resp = new GJaxbUndeployGeoJSONFileResponse();
        Map<String, Geometry> table = tables.remove(parameters.getTableName());
        resp.setCount(table == null ? 0 : table.size());
        return resp;
    }

    /** Stores the GeoJSON file, or each file of the zip, and counts the features stored. */
    private long load(String fileName, InputStream in) throws Exception {
        if (fileName.endsWith(".zip")) {
            long count = 0;
            ZipInputStream zip = new ZipInputStream(in);
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (!entry.isDirectory()) {
                    count += load(entry.getName(), zip);
                }
            }
            return count;
        }
        String tableName = fileName.replaceAll(".*/|\\.[^.]*$", "");
        JSONArray features = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("features");
        Map<String, Geometry> table = new LinkedHashMap<>();
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.getJSONObject(i);
            table.put(tableName + "/" + feature.optString("id", String.valueOf(i)),
                    new GeoJsonReader().read(feature.getJSONObject("geometry").toString()));
        }
        tables.put(tableName, table);
        return table.size();
    }
}
