/*
 * Common base for stores, exposing their configuration properties and location URI.
 */
package com.naver.maroon;

import java.net.URI;
import java.util.Properties;

public interface DataStore
{

	Properties getProperties();

	URI getURI();

}
