/*
 * Passes a feature when the envelope of its default geometry intersects a fixed envelope given at
 * construction. It has no child expressions, so a visitor sees only this node.
 */
package com.naver.maroon.filter;

import com.naver.maroon.feature.Feature;
import com.naver.maroon.util.FilterVisitor;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

public class BBox implements SpatialOperator {

    private static final long serialVersionUID = -6728534225264178123L;
    
    private Envelope fBBox;
    
    public BBox(Envelope bbox) {
        fBBox = bbox;
    }
    
    public boolean evaluate(Feature feature) {
        boolean result;

        // The parameter is already typed as Feature, so this test is false only for null, and a
        // null feature yields false instead of an exception.
        if (feature instanceof Feature) {
            Feature f = feature;
            Geometry geo = f.getDefaultGeometry();
            // Only bounding boxes are compared, so a shape whose envelope touches the box passes
            // even if the shape itself does not, and a feature with no geometry never matches.
            result = geo == null? false : fBBox.intersects(geo.getEnvelopeInternal());
        } else {
            result = false;
        }

        return result;
    }

    public Envelope getBoundingBox() {
        return fBBox;
    }

    public int hashCode() {
        return fBBox.hashCode();
    }

    public boolean equals(Object obj) {
        boolean result = false;

        if (obj != null) {
            if (this == obj) {
                result = true;
            } else if (getClass().equals(obj.getClass())) {
                BBox other = (BBox)obj;
                result = fBBox.equals(other.fBBox);
            }
        }

        return result;
    }

    @Override
    public void accept(FilterVisitor visitor) {
        visitor.visit(this);
    }
}
