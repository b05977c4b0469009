package com.naver.maroon.referencing.operation;

/**
 * Exception thrown if a coordinate transformation or a <code>MathTransform</code> step cannot be
 * inverted.
 * 
 */
public class NoninvertibleTransformException extends RuntimeException {

    /** ID for serialization */
    private static final long serialVersionUID = 6619937093467940893L;

    /**
     * Constructs a <code>NoninvertibleTransformException</code> with <code>null</code> as its
     * error detail message and no cause.
     */
    public NoninvertibleTransformException() {
        // This class extends RuntimeException, so methods may throw it without declaring it, and
        // callers are not forced to catch it.
        super();
    }

    /**
     * Constructs a <code>NoninvertibleTransformException</code> with the given detail message.
     * 
     * @param message the detail message. The detail message is saved for later retrieval by the
     *        {@link #getMessage()} method.
     */
    public NoninvertibleTransformException(String message) {
        super(message);
    }

    /**
     * Constructs a <code>NoninvertibleTransformException</code> with the given cause. The detail
     * message, if any, is copied from the cause.
     * 
     * @param cause the cause (which is saved for later retrieval by the {@link #getCause()} method.
     *        A <code>null</code> value is allowed, and indicates that the cause is non-existent or
     *        unknown).
     */
    public NoninvertibleTransformException(Throwable cause) {
        // When only a cause is given, getMessage() yields the cause's text, or null if the cause
        // is null.
        super(cause);
    }

    /**
     * Constructs a Transform exception with the given detailed message and cause.
     * 
     * @param message the detail message. The detail message is saved for later retrieval by the
     *        {@link #getMessage()} method.
     * @param cause the cause (which is saved for later retrieval by the {@link #getCause()} method.
     *        A <code>null</code> value is allowed, and indicates that the cause is non-existent or
     *        unknown).
     */
    public NoninvertibleTransformException(String message, Throwable cause) {
        // Both message and cause may be null; neither is checked.
        super(message, cause);
    }

}
