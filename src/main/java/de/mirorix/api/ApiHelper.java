/*
 * Empty package-private class with no members or behavior.
 */
package de.mirorix.api;

class ApiHelper {

}
