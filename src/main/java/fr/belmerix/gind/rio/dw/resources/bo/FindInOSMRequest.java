/*
 * Holds a bounding-box query for concepts and a generateSubClass flag, false unless set. Its keys,
 * box and generateSubClass, match the body the service test posts to gis/findInOSM.
 */
package fr.belmerix.gind.rio.dw.resources.bo;

import fr.belmerix.gind.gis.find_gis.GJaxbFindConceptsInsideBBox;

public class FindInOSMRequest {

	private GJaxbFindConceptsInsideBBox box = null;
	private boolean generateSubClass = false;

	public GJaxbFindConceptsInsideBBox getBox() {
		return box;
	}

	public void setBox(GJaxbFindConceptsInsideBBox box) {
		this.box = box;
	}

	public boolean isGenerateSubClass() {
		return generateSubClass;
	}

	public void setGenerateSubClass(boolean generateSubClass) {
		this.generateSubClass = generateSubClass;
	}
}
