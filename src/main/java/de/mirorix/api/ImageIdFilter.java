/*
 * Accepts a file when the image's id ends with that file's name, so the name must be a tail of the
 * id.
 */
package de.mirorix.api;

import de.mirorix.objects.GPXImage;

import java.io.File;
import java.io.FilenameFilter;

final class ImageIdFilter implements FilenameFilter
{
   final GPXImage img;

   ImageIdFilter(GPXImage img)
   {
      this.img = img;
   }

   @Override
   public boolean accept(File file, String s)
   {
      return img.getId().endsWith(s);
   }
}
