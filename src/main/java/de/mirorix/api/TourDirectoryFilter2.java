/*
 * Accepts only directories whose name, lowercased in the default locale, ends with ".tour"; plain
 * files are always rejected.
 */
package de.mirorix.api;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

final class TourDirectoryFilter2 implements FileFilter
{
   @Override
   public boolean accept(File file)
   {
      if (file.isDirectory())
      {
         String name = file.getName();
         return name.toLowerCase(Locale.getDefault()).endsWith(".tour");
      }
      return false;
   }
}
