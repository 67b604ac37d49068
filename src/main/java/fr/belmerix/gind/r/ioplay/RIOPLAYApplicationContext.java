/*
 * Extends the inherited application context with an `openData` catalogue built from mapping models
 * found through `ServiceLoader`. The catalogue is filled in the constructor only when the
 * `loadGeoJSONZipFiles` property is true, and `toJSON` adds it to the inherited JSON.
 */
package fr.belmerix.gind.r.ioplay;

import fr.belmerix.gind.generic.application.DWApplicationService;
import fr.belmerix.gind.gis.mappingmodel.AbstractMappingModel;
import fr.belmerix.gind.r.ioga.RIOGAApplicationContext;

import java.util.Iterator;
import java.util.ServiceLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class RIOPLAYApplicationContext extends RIOGAApplicationContext {

    /**
     * Maps each classifier to an array of `{name, classifier, geoJSONFileUrl}` entries; it stays
     * empty when loading is off.
     */
    private JSONObject openData = new JSONObject();

    public RIOPLAYApplicationContext(DWApplicationService service) throws Exception {
        super(service);

        // Find all mapping model
        ServiceLoader<AbstractMappingModel> mappingModelsLoader = ServiceLoader.load(AbstractMappingModel.class);
        // The property is cast to `String` and parsed with `Boolean.valueOf`, so only a
        // case-insensitive "true" enables loading.
        if (service.getConfiguration().getProperties().get("loadGeoJSONZipFiles") != null
                && Boolean.valueOf((String) service.getConfiguration().getProperties().get("loadGeoJSONZipFiles"))) {
            // Clears the loader's provider cache, so the iteration below creates new provider
            // instances.
            mappingModelsLoader.reload();
            Iterator<AbstractMappingModel> mappingModelsIterator = mappingModelsLoader.iterator();
            while (mappingModelsIterator.hasNext()) {
                AbstractMappingModel mappingModel = mappingModelsIterator.next();
                // `init` runs before the name, classifier and GeoJSON file are read.
                mappingModel.init();
                // `isNull` is true for a missing key, so the array is created once per classifier.
                // Two models that share a classifier end up in the same array, in loader order.
                if (openData.isNull(mappingModel.getClassifier())) {
                    openData.put(mappingModel.getClassifier(), new JSONArray());
                }
                JSONObject mm = new JSONObject();
                mm.put("name", mappingModel.getName());
                mm.put("classifier", mappingModel.getClassifier());
                mm.put("geoJSONFileUrl", mappingModel.getGeoJSONFile());
                openData.getJSONArray(mappingModel.getClassifier()).put(mm);
            }
        }
    }

    @Override
    public JSONObject toJSON() throws Exception {
        // The inherited JSON gains an `openData` key that holds the catalogue.
        JSONObject context = super.toJSON();
        context.put("openData", openData);
        return context;
    }

}
