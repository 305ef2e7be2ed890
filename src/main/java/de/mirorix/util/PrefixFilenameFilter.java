/*
 * Accepts names starting with the sanitized prefix, ignoring case in the default locale;
 * FileUtils.uniqueFileName counts these matches to bound its numbering loop.
 */
package de.mirorix.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

final class PrefixFilenameFilter implements FilenameFilter {

  final String prefix;

  PrefixFilenameFilter(String prefix) {
    this.prefix = prefix;
  }
  
  @Override
  public boolean accept(File dir, String filename) {
    return filename.toLowerCase(Locale.getDefault()).startsWith(FileUtils.sanitizeFileName(prefix).toLowerCase(Locale.getDefault()));
  }

}
