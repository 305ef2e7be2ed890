package de.mirorix.api;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Accepts the leftover entries of the old tracks directory: everything except the tour
 * directories (directories whose name ends in ".tour", in any case), which are migrated.
 */
final class ChildFileFilter implements FileFilter
{
   @Override
   public boolean accept(File file)
   {
      return !(file.isDirectory() && file.getName().toLowerCase(Locale.getDefault()).endsWith(".tour"));
   }
}
