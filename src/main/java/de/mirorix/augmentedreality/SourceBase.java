/*
 * Empty common base type for point sources such as PoiSource.
 */
package de.mirorix.augmentedreality;

public abstract class SourceBase
{
}
