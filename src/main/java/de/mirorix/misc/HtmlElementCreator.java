package de.mirorix.misc;

/**
 * Class: HtmlElementCreator
 * 
 */

public final class HtmlElementCreator {
}
