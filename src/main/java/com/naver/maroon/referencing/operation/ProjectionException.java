/*
 * An unchecked exception for points a projection cannot handle, so callers need not declare it.
 */
package com.naver.maroon.referencing.operation;

/**
 * Thrown when a point cannot be projected, such as a point on the hidden side of an orthographic
 * projection, or when an inverse projection does not converge.
 */
public class ProjectionException extends RuntimeException {

    /** ID for serialization */
    private static final long serialVersionUID = 3031350727691500915L;

    public ProjectionException() {
        super();
    }

    /**
     * cphi2 throws it through this constructor with a message.
     */
    public ProjectionException(String message) {
        super(message);
    }
}
