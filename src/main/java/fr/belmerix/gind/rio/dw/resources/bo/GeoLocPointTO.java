/*
 * Holds a point as nullable lat and lng values, the keys of the body the service test posts to
 * gis/findConceptsHere.
 */
package fr.belmerix.gind.rio.dw.resources.bo;

public class GeoLocPointTO {

	private Double lat = null;
	private Double lng = null;

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}
}
