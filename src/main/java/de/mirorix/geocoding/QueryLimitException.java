package de.mirorix.geocoding;

/**
 * Exception that is thrown if the geocoding service reports that the query
 * limit is exceeded.
 */
public final class QueryLimitException extends Exception {

}
