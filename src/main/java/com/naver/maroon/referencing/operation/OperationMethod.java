package com.naver.maroon.referencing.operation;

import com.naver.maroon.referencing.Authority;
import com.naver.maroon.referencing.IdentifiedObject;
import com.naver.maroon.referencing.parameter.ParameterDescriptor;
import com.naver.maroon.referencing.parameter.ParameterDescriptorGroup;
import com.naver.maroon.referencing.parameter.ParameterValueGroup;

import java.io.Serializable;

import javax.measure.unit.SI;
import javax.measure.unit.Unit;

/**
 * An algorithm for creating a <code>MathTransform</code> parametrized by a set of parameters
 * according to a math transform method. This is not a transformation or conversion per se, but
 * rather an abstract concept that can be realized by transformations or conversions in the form of
 * a {@link CoordinateOperation} object with various parameter values and/or coordinate
 * reference systems.
 * <p>
 * A <code>OperationMethod</code> is a method instance, described by a number of
 * {@link ParameterDescriptor} objects. Each of these descriptors, together with a set of specific
 * parameter values, forms a complete description of that particular method.
 * 
 */
public abstract class OperationMethod extends IdentifiedObject implements Serializable {

    /** Constant semi-major axis. */
    public static final ParameterDescriptor SEMI_MAJOR = new ParameterDescriptor<Double>(
                    "semi_major", null, Double.class, SI.METRE, Double.NaN, 0.0,
                    Double.POSITIVE_INFINITY);

    /** Constant semi-minor axis. */
    public static final ParameterDescriptor SEMI_MINOR = new ParameterDescriptor<Double>(
                    "semi_minor", null, Double.class, SI.METRE, Double.NaN, 0.0,
                    Double.POSITIVE_INFINITY);

    /** Constant dimension of the MathTransform. */
    public static final ParameterDescriptor DIM = new ParameterDescriptor<Integer>("dim", null,
                    Integer.class, SI.METRE, 2, 2, 3);

    /** Constant translation in x directio. */
    public static final ParameterDescriptor DX = new ParameterDescriptor<Double>("dx", null,
                    Double.class, SI.METRE, 0.0, Double.NEGATIVE_INFINITY,
                    Double.POSITIVE_INFINITY);

    /** Constant translation in y directio. */
    public static final ParameterDescriptor DY = new ParameterDescriptor<Double>("dy", null,
                    Double.class, SI.METRE, 0.0, Double.NEGATIVE_INFINITY,
                    Double.POSITIVE_INFINITY);

    /** Constant translation on z direction. */
    public static final ParameterDescriptor DZ = new ParameterDescriptor<Double>("dz", null,
                    Double.class, SI.METRE, 0.0, Double.NEGATIVE_INFINITY,
                    Double.POSITIVE_INFINITY);

    /** Constant Source crs semi major axe. */
    public static final ParameterDescriptor SRC_SEMI_MAJOR = new ParameterDescriptor<Double>(
                    "src_semi_major", null, Double.class, SI.METRE, Double.NaN, 0.0,
                    Double.POSITIVE_INFINITY);

    /** Constant Source crs semi minor axe. */
    public static final ParameterDescriptor SRC_SEMI_MINOR = new ParameterDescriptor<Double>(
                    "src_semi_minor", null, Double.class, SI.METRE, Double.NaN, 0.0,
                    Double.POSITIVE_INFINITY);

    /** Constant Destination crs semi major axe. */
    public static final ParameterDescriptor TGT_SEMI_MAJOR = new ParameterDescriptor<Double>(
                    "tgt_semi_major", null, Double.class, SI.METRE, Double.NaN, 0.0,
                    Double.POSITIVE_INFINITY);

    /** Constant Destination crs semi minor axe. */
    public static final ParameterDescriptor TGT_SEMI_MINOR = new ParameterDescriptor<Double>(
                    "tgt_semi_minor", null, Double.class, SI.METRE, Double.NaN, 0.0,
                    Double.POSITIVE_INFINITY);

    /** Constant number of rows of the matrix. */
    public static final ParameterDescriptor NUM_ROW = new ParameterDescriptor<Integer>("num_row",
                    null, Integer.class, Unit.ONE, 3, 2, 50);

    /** Constant number of columns of the matrix. */
    public static final ParameterDescriptor NUM_COL = new ParameterDescriptor<Integer>("num_col",
                    null, Integer.class, Unit.ONE, 3, 2, 50);

    /** Constant Element of the matrix. */
    public static final ParameterDescriptor ELEMENTS = new ParameterDescriptor<Double[]>(
                    "elements", null, Double[].class, null, null, null, null);

    /** ID for serialization */
    private static final long serialVersionUID = -1728530848746303438L;

    /** Class of {@link CoordinateOperation}. */
    private Class<?> fOperationClass;

    /**
     * Constructs an operation method from a set of properties.
     * 
     * @param auth Authority for the method.
     * @param name The operation name.
     * @param clazz The <code>CoordinateOperation</code> class corresponding to this method.
     */
    protected OperationMethod(String name, Authority auth, Class<?> clazz) {

        // The name and authority go to IdentifiedObject. clazz is stored unchecked and may be
        // null.
        super(name, auth);
        fOperationClass = clazz;
    }

    /**
     * Returns The <code>CoordinateOperation</code> class corresponding to this method.
     * 
     * @return The <code>CoordinateOperation</code> class
     */
    public Class<?> getOperationClass() {
        // This returns exactly the class passed to the constructor.
        return fOperationClass;
    }

    /**
     * Compute the <code>MathTransform</code> with the given parameters
     * 
     * @param parameters parameter values for the method
     * @return The <code>MathTransform</code>
     */
    public abstract MathTransform getMathTransform(ParameterValueGroup parameters);

    /**
     * Gets the list of usual parameters descriptors.
     * 
     * @return parameters descriptors for the method
     */
    public abstract ParameterDescriptorGroup getParameters();

    /**
     * Adjusts a set of parameters in a <code>ParameterValueGroup</code> to the default values.
     * 
     * @param parameters set of parameters to adjust
     */
    public void adjustParameters(ParameterValueGroup parameters) {

    }

    /**
     * Gets value of parameter by on the name of this parameter.
     * 
     * @param desc descriptors of parameter
     * @param value set of parameters values
     * 
     * @return value of requested parameter
     */
    public static double doubleValue(ParameterDescriptor desc, ParameterValueGroup value) {
        // The value is looked up by the descriptor's name, not by the descriptor object, so any
        // parameter in the group with that name matches. For example, SEMI_MAJOR reads the
        // parameter named "semi_major".
        return value.parameter(desc.getName()).doubleValue();
    }

    /**
     * Gets value of parameter by on the name of this parameter.
     * 
     * @param desc descriptors of parameter
     * @param value set of parameters values
     * 
     * @return value of requested parameter
     */
    protected static int intValue(ParameterDescriptor desc, ParameterValueGroup value) {
        // This uses the same name-based lookup as doubleValue, returning the value as an int. It
        // is protected, so it is visible only to subclasses and to classes in this package.
        return value.parameter(desc.getName()).intValue();
    }

    /**
     * Returns the dimension of source CRS of this operation method.
     * 
     * @return dimension of source CRS
     */
    public abstract int getSourceDimensions();

    /**
     * Returns the dimension of target CRS of this operation method.
     * 
     * @return dimension of target CRS
     */
    public abstract int getTargetDimensions();

    /**
     * {@inheritDoc}
     */
    @Override
    public String toWKT() throws UnsupportedOperationException {
        // The WKT holds only the method name in a PROJECTION element, never the parameter values.
        // For example, a method named Mercator gives PROJECTION["Mercator"].
        StringBuffer sb = new StringBuffer();
        sb.append("PROJECTION[\"");
        sb.append(getName());
        // The name is appended as it stands, with no escaping.
        sb.append("\"]");

        return sb.toString();
    }

}
