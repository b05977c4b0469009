/*
 * Reads well-known text for coordinate reference systems into a tree of WKTNode objects, builds
 * CRS objects from that tree, and writes fragments of such text. The stream constructors run
 * parse, which walks the characters once and returns a keyword node. That node becomes the single
 * child of fRootNode, which is the shape toCRS expects, because parseCRS dispatches on the keyword
 * of the first child. The parse* methods then pull named child nodes from the top down: a
 * projected CRS reads its nested geographic CRS first, and that CRS's ellipsoid and angular unit
 * feed the projection parameters. The static append* methods stand apart and write into a
 * StringBuffer the caller supplies.
 */
package com.naver.maroon.referencing.wkt;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.crs.CRSFactory;
import com.naver.maroon.referencing.crs.CoordinateReferenceSystem;
import com.naver.maroon.referencing.crs.GeocentricCRS;
import com.naver.maroon.referencing.crs.GeographicCRS;
import com.naver.maroon.referencing.crs.ProjectedCRS;
import com.naver.maroon.referencing.crs.SingleCRS;
import com.naver.maroon.referencing.cs.AxisDirection;
import com.naver.maroon.referencing.cs.CSFactory;
import com.naver.maroon.referencing.cs.CartesianCS;
import com.naver.maroon.referencing.cs.CoordinateSystemAxis;
import com.naver.maroon.referencing.cs.EllipsoidalCS;
import com.naver.maroon.referencing.datum.BursaWolfParameters;
import com.naver.maroon.referencing.datum.DatumFactory;
import com.naver.maroon.referencing.datum.Ellipsoid;
import com.naver.maroon.referencing.datum.GeodeticDatum;
import com.naver.maroon.referencing.datum.PrimeMeridian;
import com.naver.maroon.referencing.datum.Transform;
import com.naver.maroon.referencing.operation.MathTransform;
import com.naver.maroon.referencing.operation.MathTransformFactory;
import com.naver.maroon.referencing.operation.OperationMethod;
import com.naver.maroon.referencing.parameter.ParameterValue;
import com.naver.maroon.referencing.parameter.ParameterValueGroup;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.measure.unit.NonSI;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;
import javax.measure.unit.UnitFormat;

public class WKTHelper implements Serializable {

    private static final long serialVersionUID = -3303816964219731115L;
    /**
     * Shared formatter for unit names other than the special cases metre, degree and radian.
     */
    private static final UnitFormat sUnitFormat = UnitFormat.getInstance();
    /**
     * UnitFormat.format requires a FieldPosition, but the position it fills is never read.
     */
    private static final FieldPosition sDummy = new FieldPosition(0);

    /**
     * Holder whose first child is the parsed keyword node; the stream constructors append to this
     * empty-text node, while the node constructor replaces it outright.
     */
    private WKTNode fRootNode = new WKTNode(null, "");

    /**
     * For toCRS to work, the given node must hold the CRS keyword node as its first child, as
     * getRootNode of another helper does.
     */
    public WKTHelper(WKTNode rootNode) {
        fRootNode = rootNode;
    }

    public WKTHelper(InputStream is, String charsetName) throws ParseException, IOException {
        fRootNode.addChild(parse(is, charsetName));
    }

    /**
     * Encodes the text with the platform default charset, then decodes it with the charset named
     * by the file.encoding property.
     */
    public WKTHelper(String wkt) throws ParseException, IOException {
        this(new java.io.ByteArrayInputStream(wkt.getBytes()));
    }

    public WKTHelper(InputStream is) throws ParseException, IOException {
        this(is, java.lang.System.getProperty("file.encoding"));
    }

    public WKTNode parse(InputStream is) throws ParseException, IOException {
        return parse(is, java.lang.System.getProperty("file.encoding"));
    }

    /**
     * curNode is the node being filled and textBuffer holds the token read so far. In PARENT state
     * a token becomes a keyword on '[' or a value on ',' or ']', and a '"' switches the node to
     * STRING state until the closing quote. Reading stops at the first character after the top
     * keyword's closing bracket, so trailing text is ignored; input that ends before the brackets
     * close returns the partial tree.
     */
    public WKTNode parse(InputStream is, String charsetName) throws ParseException, IOException {

        char ch;
        // Counts the characters consumed and serves as the offset of any ParseException.
        int curPos = 0;
        WKTNode topNode = new WKTNode(null);
        WKTNode curNode = topNode;
        StringBuffer textBuffer = new StringBuffer();
        int r; //read result
        BufferedReader br = new BufferedReader(new InputStreamReader(is, charsetName));
        String error;
        while ((r = br.read()) != -1) {
            ch = (char) r;
            // Becomes null once the top keyword's bracket has closed, since that node has no
            // parent.
            if (curNode == null) {
                break;
            }
            switch (curNode.getType()) {
                case PARENT:
                    switch (ch) {
                        case '[':
                            // A bracket with no keyword before it, as in [1], is rejected.
                            if (textBuffer.length() == 0) {
                                error = textBuffer.toString();
                                throw new ParseException(error, curPos);
                            }
                            curNode.setText(textBuffer.toString());
                            // The new empty child receives the first value inside the bracket.
                            curNode = new WKTNode(curNode);
                            textBuffer.setLength(0);
                            break;
                        case ',':
                            // A bare token ends here; a quoted string or a closed bracket before
                            // it has already left the buffer empty.
                            if (textBuffer.length() > 0) {
                                String text = textBuffer.toString();
                                try {
                                    // Only a leading number has to parse, so 6378137 becomes
                                    // NUMBER, EAST becomes STRING, and 3abc also becomes NUMBER;
                                    // in this locale '.' is the decimal separator.
                                    NumberFormat nmf = NumberFormat.getInstance(Locale.KOREAN);
                                    nmf.parse(text);
                                    curNode.setType(WKTNode.NodeType.NUMBER);
                                } catch (ParseException pe) {
                                    curNode.setType(WKTNode.NodeType.STRING);
                                }
                                curNode.setText(text);
                                textBuffer.setLength(0);
                                // The next value is a sibling, so the new node hangs off the
                                // parent of this value.
                                curNode = new WKTNode(curNode.getParent());
                            } else {
                                // Here curNode is already the enclosing keyword node, so the new
                                // node becomes its next child.
                                curNode = new WKTNode(curNode);
                            }
                            break;
                        case ']':
                            if (textBuffer.length() > 0) {
                                String text = textBuffer.toString();
                                try {
                                    NumberFormat nmf = NumberFormat.getInstance(Locale.KOREAN);
                                    nmf.parse(text);
                                    curNode.setType(WKTNode.NodeType.NUMBER);
                                } catch (ParseException pe) {
                                    curNode.setType(WKTNode.NodeType.STRING);
                                }
                                curNode.setText(text);
                                textBuffer.setLength(0);
                                // Climbs past both the value node and its keyword node, so that
                                // after 298.257223563] closes SPHEROID the next sibling goes to
                                // DATUM.
                                curNode = curNode.getParent().getParent();
                            } else {
                                // After a closed string or a nested bracket, curNode is the
                                // keyword node itself, so one step up is enough.
                                curNode = curNode.getParent();
                            }
                            break;
                        case '\n':
                        case '\r':
                        case '\t':
                        case ' ':
                            // whitespace outside strings is skipped and not counted
                            continue;
                        case '"':
                            // A quote must start a token, so text such as ab"c" is rejected.
                            if (textBuffer.length() > 0) {
                                error = textBuffer.toString();
                                throw new ParseException(error, curPos);
                            }
                            curNode.setType(WKTNode.NodeType.STRING);
                            break;
                        default:
                            textBuffer.append(ch);
                    }
                    break;
                case STRING:
                    // A quote preceded by a backslash does not end the string, and the backslash
                    // stays in the text.
                    if (ch == '"' && (textBuffer.length() == 0
                            || textBuffer.charAt(textBuffer.length() - 1) != '\\')) {
                        curNode.setText(textBuffer.toString());
                        // Returning to the keyword node lets a following ',' or ']' with an empty
                        // buffer act on it.
                        curNode = curNode.getParent();
                        textBuffer.setLength(0);
                    } else {
                        textBuffer.append(ch);
                    }
            }
            curPos++;
        }
        return topNode;

    }

    public WKTNode getRootNode() {
        return fRootNode;
    }

    public CoordinateReferenceSystem toCRS() {
        return parseCRS(fRootNode);
    }

    /**
     * Dispatches on the keyword of the root's first child; any other keyword, such as COMPD_CS,
     * throws a bare RuntimeException.
     */
    private CoordinateReferenceSystem parseCRS(WKTNode rootNode) {
        SingleCRS crs = null;
        String name = rootNode.getChildAt(0).getText();
        if (name.equalsIgnoreCase("PROJCS")) {
            crs = parseProjCRS(rootNode);
        } else if (name.equalsIgnoreCase("GEOGCS")) {
            crs = parseGeogCRS(rootNode);
        } else if (name.equalsIgnoreCase("GEOCCS")) {
            crs = parseGeocCRS(rootNode);
        } else {
            throw new RuntimeException();
        }
        return crs;
    }

    /**
     * pullNode matches direct children only, so the UNIT read here is the projected one, not the
     * one nested in GEOGCS.
     */
    private ProjectedCRS parseProjCRS(WKTNode parent) {

        WKTNode node = parent.pullNode("PROJCS");
        String name = node.pullString(0);
        Authority auth = parseAuthority(node);
        GeographicCRS geogCRS = parseGeogCRS(node);
        Ellipsoid ellipsoid = geogCRS.getDatum().getEllipsoid();
        Unit linearUnit = parseUnit(node, SI.METRE);
        // The geographic axes use the GEOGCS UNIT whether they are defaulted or read from AXIS
        // nodes, so this is the unit for the angular projection parameters.
        Unit angularUnit = geogCRS.getCoordinateSystem().getAxis(0).getUnit();
        ParameterValueGroup paramGroup = parseProjection(node, ellipsoid, linearUnit, angularUnit);
        MathTransformFactory mathFac = new MathTransformFactory();
        MathTransform transform = mathFac.createParameterizedTransform(paramGroup);
        // Must come after createParameterizedTransform on the same factory instance, because it
        // reports the method that call used.
        OperationMethod om = mathFac.getLastMethodUsed();

        List<CoordinateSystemAxis> axises = new ArrayList<CoordinateSystemAxis>();
        List<WKTNode> axisNodes = node.pullNodes("AXIS");
        for (WKTNode axisNode : axisNodes) {
            axises.add(parseAxis(axisNode, linearUnit));
        }

        // Without AXIS nodes, a two-axis Cartesian system pointing east and north in the linear
        // unit is assumed.
        if (axises.size() == 0) {
            axises.add(CSFactory.getInstance().createCoordinateSystemAxis(
                    null, null, "X", AxisDirection.EAST, linearUnit));
            axises.add(CSFactory.getInstance().createCoordinateSystemAxis(
                    null, null, "Y", AxisDirection.NORTH, linearUnit));
        }

        CartesianCS cartesianCS = new CartesianCS(null, null, axises.toArray(new CoordinateSystemAxis[0]));
        return new ProjectedCRS(name, auth, om, geogCRS, transform, cartesianCS, paramGroup);
    }

    /**
     * The direction is usually an unquoted token such as EAST; the parser typed it STRING because
     * it is not numeric, so pullString finds it.
     */
    private CoordinateSystemAxis parseAxis(WKTNode node, Unit unit) {
        String name = node.pullString(0);
        String orientation = node.pullString(1);
        Authority auth = parseAuthority(node);
        // Upper-casing lets a lower-case token such as north match a constant name.
        AxisDirection direction = AxisDirection.valueOf(orientation.toUpperCase());
        return CSFactory.getInstance().createCoordinateSystemAxis(name, auth, name, direction, unit);
    }

    private GeographicCRS parseGeogCRS(WKTNode parent) {
        WKTNode node = parent.pullNode("GEOGCS");
        String name = node.pullString(0);
        // Angles default to radians; UNIT["degree",0.0174532925199433] gives radian times that
        // factor.
        Unit unit = parseUnit(node, SI.RADIAN);
        // The PRIMEM longitude is always read as degrees, and the GEOGCS UNIT is not applied to
        // it.
        PrimeMeridian primeMD = parsePrimeMeridian(node, NonSI.DEGREE_ANGLE);
        GeodeticDatum datum = parseGeodeticDatum(node, primeMD);
        Authority auth = parseAuthority(node);

        List<CoordinateSystemAxis> axises = new ArrayList<CoordinateSystemAxis>();
        List<WKTNode> axisNodes = node.pullNodes("AXIS");
        for (WKTNode axisNode : axisNodes) {
            axises.add(parseAxis(axisNode, unit));
        }

        // The default order is longitude, then latitude.
        if (axises.size() == 0) {
            axises.add(CSFactory.getInstance().createCoordinateSystemAxis(
                    null, null, "Lon", AxisDirection.EAST, unit));
            axises.add(CSFactory.getInstance().createCoordinateSystemAxis(
                    null, null, "Lat", AxisDirection.NORTH, unit));
        }

        EllipsoidalCS ellipsoidalCS = new EllipsoidalCS(null, null, axises.toArray(new CoordinateSystemAxis[0]));
        return CRSFactory.getInstance().createGeographicCRS(name, auth, datum, ellipsoidalCS);
    }

    private GeocentricCRS parseGeocCRS(WKTNode parent) {

        WKTNode node = parent.pullNode("GEOCCS");
        String name = node.pullString(0);
        Unit unit = parseUnit(node, SI.METRE);
        PrimeMeridian primeMD = parsePrimeMeridian(node, NonSI.DEGREE_ANGLE);
        GeodeticDatum datum = parseGeodeticDatum(node, primeMD);
        Authority auth = parseAuthority(node);

        List<CoordinateSystemAxis> axises = new ArrayList<CoordinateSystemAxis>();
        List<WKTNode> axisNodes = node.pullNodes("AXIS");
        for (WKTNode axisNode : axisNodes) {
            axises.add(parseAxis(axisNode, unit));
        }

        // Three default axes, X, Y and Z, all in the linear unit.
        if (axises.size() == 0) {
            axises.add(CSFactory.getInstance().createCoordinateSystemAxis(
                    null, null, "X", AxisDirection.OTHER, unit));
            axises.add(CSFactory.getInstance().createCoordinateSystemAxis(
                    null, null, "Y", AxisDirection.EAST, unit));
            axises.add(CSFactory.getInstance().createCoordinateSystemAxis(
                    null, null, "Z", AxisDirection.NORTH, unit));
        }

        CartesianCS ellipsoidalCS = new CartesianCS(null, null, axises.toArray(new CoordinateSystemAxis[0]));
        return CRSFactory.getInstance().createGeocentricCRS(name, auth, datum, ellipsoidalCS);
    }

    private GeodeticDatum parseGeodeticDatum(WKTNode parent, PrimeMeridian meridian) {
        WKTNode node = parent.pullNode("DATUM");
        String name = node.pullString(0);
        Ellipsoid ellipsoid = parseEllipsoid(node);
        BursaWolfParameters toWGS84 = parseToWGS84(node);
        Transform transform = parseTransform(node);
        Transform inverseTransform = parseInverseTransform(node);
        Authority auth = parseAuthority(node);

        // Stays null rather than an empty array when there is no TOWGS84 node.
        BursaWolfParameters[] bwps = null;
        if (toWGS84 != null) {
            bwps = new BursaWolfParameters[]{toWGS84};
        }

        return DatumFactory.getInstance().createGeodeticDatum(name, auth, ellipsoid, meridian, bwps, transform, inverseTransform);
    }

    private Transform parseTransform(WKTNode parent) {
        WKTNode node = parent.pullNode("TRANSFORM");
        if (node == null) {
            return null;
        }
        String method = node.pullString(0);
        String params = node.pullString(1);
        return new Transform(method, params);
    }

    private Transform parseInverseTransform(WKTNode parent) {
        WKTNode node = parent.pullNode("INVERSE_TRANSFORM");
        if (node == null) {
            return null;
        }
        String method = node.pullString(0);
        String params = node.pullString(1);
        return new Transform(method, params);
    }

    /**
     * Accepts three translations, or seven values when more than three children are present; in
     * that case indices 3 to 6 must all be numbers.
     */
    private BursaWolfParameters parseToWGS84(WKTNode parent) {
        WKTNode node = parent.pullNode("TOWGS84");
        if (node == null) {
            return null;
        }
        BursaWolfParameters info = new BursaWolfParameters(GeodeticDatum.WGS84);
        info.dx = node.pullDouble(0);
        info.dy = node.pullDouble(1);
        info.dz = node.pullDouble(2);
        if (node.getChildren().size() > 3) {
            info.ex = node.pullDouble(3);
            info.ey = node.pullDouble(4);
            info.ez = node.pullDouble(5);
            info.ppm = node.pullDouble(6);
        }
        return info;
    }

    private Ellipsoid parseEllipsoid(WKTNode parent) {
        WKTNode node = parent.pullNode("SPHEROID");
        String name = node.pullString(0);
        double semiMajorAxis = node.pullDouble(1);
        double inverseFlattening = node.pullDouble(2);
        Authority auth = parseAuthority(node);
        // An inverse flattening of 0 marks a sphere; infinity makes the flattening 1/infinity,
        // which is zero.
        if (inverseFlattening == 0.0) {
            inverseFlattening = Double.POSITIVE_INFINITY;
        }
        // The semi-major axis is always taken as metres, whatever UNIT the text gives.
        return DatumFactory.getInstance().createFlattenedSphere(name, auth, semiMajorAxis, inverseFlattening, SI.METRE);
    }

    private PrimeMeridian parsePrimeMeridian(WKTNode parent, Unit unit) {
        WKTNode node = parent.pullNode("PRIMEM");
        String name = node.pullString(0);
        double longitude = node.pullDouble(1);
        Authority auth = parseAuthority(node);
        return DatumFactory.getInstance().createPrimeMeridian(name, auth, longitude, unit);
    }

    /**
     * Only the factor at index 1 is read and the unit name is ignored. A missing UNIT or a factor
     * of exactly 1.0 returns the default unit unchanged; otherwise the result is the default unit
     * times the factor, so METRE with 0.3048 gives a foot-sized unit.
     */
    private Unit parseUnit(WKTNode parent, Unit unit) {
        WKTNode node = parent.pullNode("UNIT");
        double factor = 1.0;
        if (node != null) {
            factor = node.pullDouble(1);
        }
        return (factor == 1.0) ? unit : unit.times(factor);
    }

    private Authority parseAuthority(WKTNode parent) {
        WKTNode node = parent.pullNode("AUTHORITY");
        if (node == null) {
            return null;
        }
        String auth = node.pullString(0);
        String code = node.pullString(1);
        return new Authority(auth, code);
    }

    /**
     * Starts from the factory's default parameters for the method name, fills the semi axes from
     * the ellipsoid, then applies each PARAMETER node of the PROJCS node, since those nodes are
     * siblings of PROJECTION, not its children.
     */
    private ParameterValueGroup parseProjection(WKTNode parent, Ellipsoid ellipsoid, Unit linearUnit, Unit angularUnit) {

        WKTNode node = parent.pullNode("PROJECTION");
        String method = node.pullString(0);

        MathTransformFactory mtf = new MathTransformFactory();
        ParameterValueGroup parameters = mtf.getDefaultParameters(method);

        if (ellipsoid != null) {
            Unit axisUnit = ellipsoid.getAxisUnit();
            parameters.parameter("semi_major").setValue(ellipsoid.getSemiMajorAxis(), axisUnit);
            parameters.parameter("semi_minor").setValue(ellipsoid.getSemiMinorAxis(), axisUnit);
        }

        List<WKTNode> paramNodes = parent.pullNodes("PARAMETER");
        for (WKTNode paramNode : paramNodes) {

            String paramName = paramNode.pullString(0);
            double paramValue = paramNode.pullDouble(1);

            ParameterValue parameter = parameters.parameter(paramName);
            Unit expected = parameter.getDescriptor().getUnit();
            // A parameter with a length unit takes its value in the PROJCS UNIT, and one with an
            // angle unit takes it in the GEOGCS unit, so central_meridian 127 under a degree
            // GEOGCS means 127 degrees.
            if (expected != null && !Unit.ONE.equals(expected)) {
                if (linearUnit != null && SI.METRE.isCompatible(expected)) {
                    parameter.setValue(paramValue, linearUnit);
                    continue;
                }
                if (angularUnit != null && javax.measure.unit.SI.RADIAN.isCompatible(expected)) {
                    parameter.setValue(paramValue, angularUnit);
                    continue;
                }
            }
            // Dimensionless parameters and parameters without a unit are stored as plain numbers;
            // integer parameters are truncated by the cast, so 2.9 becomes 2.
            if (Integer.class.equals(parameter.getDescriptor().getValueClass())) {
                parameter.setValue((int) paramValue);
            } else {
                parameter.setValue(paramValue);
            }
        }
        // Runs once every value, including the semi axes, is in place.
        mtf.adjustParameters(parameters);
        return parameters;
    }

    /**
     * Writes AUTHORITY["name","code"], preceded by a comma when separator is true; a null
     * authority writes nothing, not even the comma.
     */
    public static void appendAuthority(StringBuffer sb, Authority authority, boolean separator) {
        if (authority != null) {
            if (separator) {
                sb.append(",");
            }
            sb.append("AUTHORITY[\"");
            sb.append(authority.getName());
            sb.append("\",\"");
            sb.append(authority.getCode());
            sb.append("\"]");
        }
    }

    public static StringBuffer appendObject(Object value, StringBuffer sb) {
        if (value instanceof Number) {
            // Built from toString, so the output keeps the digits of the number's string form, up
            // to twenty fractional digits. A Double of 1.0E-5 is written as 0.000010.
            BigDecimal bd = new BigDecimal(value.toString());
            // Larger scales are rounded half up to 20 places. A negative scale keeps exponent
            // form, so a Double of 1.0E10 is written as 1.0E+10.
            if (bd.scale() > 20) {
                bd = bd.setScale(20, RoundingMode.HALF_UP);
            }
            sb.append(bd.toString());
        } else {
            // Any other value is written between double quotes, using its toString text as is.
            sb.append('"');
            sb.append(value.toString());
            sb.append('"');
        }
        return sb;
    }

    /**
     * Writes nothing, not even the separator, for a unit that is not an angle. The factor is the
     * size of one unit in radians and is appended with StringBuffer.append(double) rather than
     * appendObject, so a degree writes about 0.01745.
     */
    public static void appendAngularUnit(StringBuffer sb, Unit unit, boolean separator) {
        Unit base = javax.measure.unit.SI.RADIAN;
        if (javax.measure.unit.SI.RADIAN.isCompatible(unit)) {
            if (separator) {
                sb.append(",");
            }
            sb.append("UNIT[\"");
            if (unit.equals(NonSI.DEGREE_ANGLE)) {
                sb.append("degree");
            } else if (unit.equals(javax.measure.unit.SI.RADIAN)) {
                sb.append("radian");
            } else {
                // Any other angle unit is named by the shared UnitFormat.
                sUnitFormat.format(unit, sb, sDummy);
            }
            sb.append("\",");
            sb.append(unit.getConverterTo(base).convert(1.0));
            sb.append("]");
        }
    }

    /**
     * Works like appendAngularUnit but for lengths, except that the factor goes through
     * appendObject, so a foot unit writes 0.3048.
     */
    public static void appendLinearUnit(StringBuffer sb, Unit unit, boolean separator) {
        Unit base = SI.METRE;
        if (SI.METRE.isCompatible(unit)) {
            if (separator) {
                sb.append(",");
            }
            sb.append("UNIT[\"");
            if (unit.equals(SI.METRE)) {
                sb.append("metre");
            } else {
                sUnitFormat.format(unit, sb, sDummy);
            }
            sb.append("\",");
            appendObject(unit.getConverterTo(base).convert(1.0), sb);
            sb.append("]");
        }
    }
}
