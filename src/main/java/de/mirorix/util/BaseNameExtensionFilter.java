/*
 * Accepts only the one file name built from the sanitized base name, a dot and the unsanitized
 * extension, compared case-insensitively in the default locale; "My Track" with "gpx" matches
 * "my_track.GPX".
 */
package de.mirorix.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

final class BaseNameExtensionFilter implements FilenameFilter {

  final String baseName;
  final String extension;

  BaseNameExtensionFilter(String baseName, final String extension) {
    this.baseName = baseName;
    this.extension = extension;
  }
  
  @Override
  public boolean accept(File dir, String filename) {
    String filenameWithExt = FileUtils.sanitizeFileName(baseName).concat("." + extension);
    return filename.toLowerCase(Locale.getDefault()).equals(filenameWithExt.toLowerCase(Locale.getDefault()));
  }

}
