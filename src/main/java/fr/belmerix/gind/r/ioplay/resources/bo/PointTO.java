/*
 * Holds a point as a latitude and a longitude. Each is a nullable Double that stays null until it
 * is set. The fields are package-private.
 */
package fr.belmerix.gind.r.ioplay.resources.bo;

public class PointTO {

    Double latitude = null;
    Double longitude = null;

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

}
