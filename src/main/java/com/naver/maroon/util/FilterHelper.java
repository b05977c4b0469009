package com.naver.maroon.util;

import com.naver.maroon.filter.And;
import com.naver.maroon.filter.BBox;
import com.naver.maroon.filter.BinarySpatialOperator;
import com.naver.maroon.filter.Contains;
import com.naver.maroon.filter.Crosses;
import com.naver.maroon.filter.Equals;
import com.naver.maroon.filter.Filter;
import com.naver.maroon.filter.Intersects;
import com.naver.maroon.filter.Overlaps;
import com.naver.maroon.filter.Touches;
import com.naver.maroon.filter.Within;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

/** Helper class for Filter objects
 *
 */
public class FilterHelper {

    /** Extracts the bounding box of a filter.
     *
     * Spatial operators yield the envelope of their geometry operand, a BBox filter
     * yields its bounding box and an And filter yields the first envelope found
     * among its children.
     *
     * @param filter a filter object
     * @return extracted envelope. If no filterable envelope is found, null is returned
     */
    public static Envelope extractFilterableBoundingBox(Filter filter) {

        Envelope bbox;

        if (filter == null) {

            bbox = null;

        } else if (filter instanceof Intersects ||
                   filter instanceof Within ||
                   filter instanceof Contains ||
                   filter instanceof Equals ||
                   filter instanceof Touches ||
                   filter instanceof Crosses ||
                   filter instanceof Overlaps) {

            BinarySpatialOperator so = (BinarySpatialOperator) filter;

            // The operand is evaluated without a feature. An envelope results only when that
            // evaluation alone yields a Geometry.
            Object obj = so.getExpression2().evaluate(null);

            if (obj != null && obj instanceof Geometry) {
                Geometry geo = (Geometry) obj;
                // Copied because getEnvelopeInternal() returns the geometry's own envelope.
                // Changes by the caller must not alter it.
                bbox = new Envelope(geo.getEnvelopeInternal());
            } else {
                bbox = null;
            }

        } else if (filter instanceof BBox) {

            BBox bboxFilter = (BBox) filter;
            bbox = bboxFilter.getBoundingBox();

        } else if (filter instanceof And) {

            And and = (And) filter;
            bbox = null;
            // Children are tried in order and the first envelope found wins. Later children are
            // not intersected with it, so the result can be wider than the And.
            for (Filter f : and.getChildren()) {
                bbox = extractFilterableBoundingBox(f);
                if (bbox != null) {
                    break;
                }
            }

        } else {

            // Or, Not, Disjoint and comparison filters give null, since features outside any
            // single envelope can match them.
            bbox = null;

        }

        return bbox;
    }
}
