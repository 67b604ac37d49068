/*
 * Holds a box as two corner points, left-bottom and right-top, each null until its setter is
 * called and replaceable independently.
 */
package fr.belmerix.gind.r.ioplay.resources.bo;

public class BoundingBox {

    /**
     * Package-private, so classes in this package can read or assign it without the accessors.
     */
    PointTO leftBottom = null;
    PointTO rightTop = null;

    public PointTO getLeftBottom() {
        return leftBottom;
    }

    public void setLeftBottom(PointTO leftBottom) {
        this.leftBottom = leftBottom;
    }

    public PointTO getRightTop() {
        return rightTop;
    }

    public void setRightTop(PointTO rightTop) {
        this.rightTop = rightTop;
    }

}
