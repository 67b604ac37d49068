package fr.belmerix.gind.gis.mappingmodel;

/** Sample mapping model of the stand-ins: the places of sample.geojson, beside it. */
public class SampleMappingModel extends AbstractMappingModel {
    private String geoJSONFile = null;

    @Override
    public void init() {
        geoJSONFile = getClass().getResource("sample.geojson").toString();
    }

    @Override
    public String getName() {
        return "sample";
    }

    @Override
    public String getClassifier() {
        return "Place";
    }

    @Override
    public String getGeoJSONFile() {
        return geoJSONFile;
    }
}
