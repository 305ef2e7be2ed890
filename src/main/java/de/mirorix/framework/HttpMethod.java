package de.mirorix.framework;

/**
 * REST principal HTTP methods.
 * 
 */
public enum HttpMethod {
	/**
	 * PUT method.
	 */
	PUT,
	/**
	 * POST method.
	 */
	POST,
	/**
	 * GET method.
	 */
	GET,
	/**
	 * DELETE method.
	 */
	DELETE;
}
