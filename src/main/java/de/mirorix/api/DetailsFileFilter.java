package de.mirorix.api;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Set;

final class DetailsFileFilter implements FilenameFilter
{
   final Set<String> ids;

   DetailsFileFilter(Set<String> ids)
   {
      this.ids = ids;
   }

   /**
    * The tail after the last dash is the id, so 'details-de-42' is accepted if ids holds '42'.
    */
   @Override
   public boolean accept(File dir, String filename)
   {
      // check start of filename and check if suffix exists in set
      return filename.startsWith("details-") && ids.contains(LegacyDataMigrator.getSuffixFromLastDash(filename));
   }
}
