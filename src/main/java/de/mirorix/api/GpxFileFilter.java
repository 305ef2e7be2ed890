/*
 * Accepts only plain files whose name ends in .gpx, lowercased under the default locale first.
 */
package de.mirorix.api;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

final class GpxFileFilter implements FileFilter
{
	@Override
	public boolean accept(final File pathname)
	{
		final String name = pathname.getName().toLowerCase(Locale.getDefault());
		return !pathname.isDirectory() && name.endsWith(".gpx");
	}
}
