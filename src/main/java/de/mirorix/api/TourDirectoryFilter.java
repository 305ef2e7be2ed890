/*
 * Accepts only directories whose name ends in .tour, lowercased under the default locale first.
 */
package de.mirorix.api;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

final class TourDirectoryFilter implements FileFilter
{
	@Override
	public boolean accept(final File pathname)
	{
		final String name = pathname.getName().toLowerCase(Locale.getDefault());
		return pathname.isDirectory() && name.endsWith(".tour");
	}
}
