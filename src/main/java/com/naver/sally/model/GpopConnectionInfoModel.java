/*
 * Holds a connection info response: a build date, an API section with ssl and url values plus a
 * fallback pair of the same shape, and an empty optional section.
 */
package com.naver.sally.model;

public class GpopConnectionInfoModel {
    public String buildDate;
    public Connection connection;
    public Optional optional;

    public static class Connection {
        public Apis apis;

        public static class Apis {
            public String ssl;
            public String url;
            public Fallback fallback;

            public static class Fallback {
                public String ssl;
                public String url;
            }
        }
    }

    /**
     * An inner, non-static class, so creating one needs an enclosing GpopConnectionInfoModel
     * instance, unlike the static nested classes.
     */
    public class Optional {

    }
}
