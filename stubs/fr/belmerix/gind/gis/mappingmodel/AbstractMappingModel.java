package fr.belmerix.gind.gis.mappingmodel;

/** Stand-in for the platform's GIS mapping models: each maps the features of a GeoJSON file to a classifier. */
public abstract class AbstractMappingModel {

    public abstract void init() throws Exception;

    public abstract String getName();

    public abstract String getClassifier();

    public abstract String getGeoJSONFile();
}
