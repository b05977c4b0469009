/*
 * Keeps a fixed table of operation-method singletons and resolves a parameter group to its method
 * through the name of the group's descriptor. createParameterizedTransform records the method it
 * used in a per-factory field, which getLastMethodUsed then reports, so the two are called in that
 * order on the same factory.
 */
package com.naver.maroon.referencing.operation;

import com.naver.maroon.referencing.operation.method.Abridged_Molodenski;
import com.naver.maroon.referencing.operation.method.Affine;
import com.naver.maroon.referencing.operation.method.Ellipsoid_To_Geocentric;
import com.naver.maroon.referencing.operation.method.Geocentric_To_Ellipsoid;
import com.naver.maroon.referencing.operation.method.LambertConformal_1SP;
import com.naver.maroon.referencing.operation.method.LambertConformal_2SP;
import com.naver.maroon.referencing.operation.method.LambertConformal_Belgium;
import com.naver.maroon.referencing.operation.method.Mercator_1SP;
import com.naver.maroon.referencing.operation.method.Mercator_2SP;
import com.naver.maroon.referencing.operation.method.Mercator_Auxiliary_Sphere;
import com.naver.maroon.referencing.operation.method.Molodenski;
import com.naver.maroon.referencing.operation.method.Orthographic;
import com.naver.maroon.referencing.operation.method.Transverse_Mercator;
import com.naver.maroon.referencing.parameter.ParameterValueGroup;

/**
 * Builds math transforms from the operation methods, found by name ignoring case.
 */
public class MathTransformFactory {

    /**
     * Searched in this order, so if two names matched case-insensitively, the earlier entry would
     * win.
     */
    private static final OperationMethod[] METHODS = {Mercator_1SP.getInstance(),
            Mercator_2SP.getInstance(), Mercator_Auxiliary_Sphere.getInstance(),
            Transverse_Mercator.getInstance(), LambertConformal_1SP.getInstance(),
            LambertConformal_2SP.getInstance(), LambertConformal_Belgium.getInstance(),
            Orthographic.getInstance(), Affine.getInstance(), Molodenski.getInstance(),
            Abridged_Molodenski.getInstance(), Ellipsoid_To_Geocentric.getInstance(),
            Geocentric_To_Ellipsoid.getInstance()};

    private OperationMethod fLastMethodUsed;

    /**
     * @throws IllegalArgumentException for an unknown method name
     */
    private static OperationMethod getMethod(String name) {
        // A case-insensitive linear scan over METHODS that returns the first match.
        for (OperationMethod method : METHODS) {
            if (method.getName().equalsIgnoreCase(name)) {
                return method;
            }
        }
        // The unknown name goes into the message.
        throw new IllegalArgumentException("unknown operation method " + name);
    }

    /**
     * Returns new parameter values of the method, set to their defaults.
     */
    public ParameterValueGroup getDefaultParameters(String methodName) {
        return getMethod(methodName).getParameters().createValue();
    }

    /**
     * Builds the transform of the method that the parameter group is named after.
     */
    public MathTransform createParameterizedTransform(ParameterValueGroup parameters) {
        // Recorded before the transform is built, so if getMathTransform throws, getLastMethodUsed
        // still names the method that failed. An unknown name throws first and leaves the previous
        // value in place.
        fLastMethodUsed = getMethod(parameters.getDescriptor().getName());
        return fLastMethodUsed.getMathTransform(parameters);
    }

    /**
     * Null until createParameterizedTransform has found a method on this factory.
     */
    public OperationMethod getLastMethodUsed() {
        return fLastMethodUsed;
    }

    public void adjustParameters(ParameterValueGroup parameters) {
        // Looks the method up by the group's name, as createParameterizedTransform does, but
        // without recording it.
        getMethod(parameters.getDescriptor().getName()).adjustParameters(parameters);
    }
}
