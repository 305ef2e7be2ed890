package de.mirorix.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

public class FileUtils {

  /**
   * Follows the same rules as DownloadProgressDialog.formatBytes: whole kilobytes, the locale's decimal
   * separator, and values up to 1024 shown as bytes.
   */
  public static String formatFileSize(long bytes) {
    String result = null;
    if (bytes > 1024) {
      DecimalFormat df = new DecimalFormat("0.0");
      double kb = bytes / 1024;
      if (kb > 1024) {
        double mb = kb / 1024;
        if (mb > 1024) {
          // GByte
          double gb = mb / 1024;
          result = df.format(gb) + " GB";
        } else {
          result = df.format(mb) + " MB";
        }
      } else {
        result = df.format(kb) + " KB";
      }
    } else {
      result = bytes + " Byte";
    }
    return result;
  }

  public static String getDisplayName(Context context, Uri uri) {
    String displayName = null;
    String[] projection = { OpenableColumns.DISPLAY_NAME };
    Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
    // Only a null cursor falls back to the last path segment. A missing column leaves the result
    // null.
    if (cursor != null) {
      int columnIndex = cursor.getColumnIndex(projection[0]);
      if (columnIndex >= 0 && cursor.moveToFirst()) {
        displayName = cursor.getString(columnIndex);
      }
      cursor.close();
    } else {
      displayName = uri.getLastPathSegment();
    }
    return displayName;
  }

  /**
   * Pruefe ob es eine Datei mit dem gleichen Namen und der gleichen Endung
   * (extension) im Zielverzeichnis gibt und erzeuge im schlimmsten Fall einen
   * eindeutigen Dateinamen.
   */
  public static String uniqueFileName(File fileDir, String fileName, final String extension) {
    String newFileName = fileName;

    // Matches are checked against the sanitized name. Candidates " (2)" up to " (n+1)" are tried,
    // where n is the number of files starting with the sanitized name. If all of them are taken,
    // the unchanged name is returned.
    if (hasMatchingFile(fileDir, newFileName, extension)) {
      // wie viele aehnliche Dateinamen gibt es ?
      File[] prefixFiles = fileDir.listFiles(new PrefixFilenameFilter(fileName));
      int i = 1;
      while (true) {
        if (i > 1 + prefixFiles.length) {
          newFileName = fileName;
          break;
        }
        i++;
        newFileName = fileName.concat(" (" + i + ")");
        if (!hasMatchingFile(fileDir, newFileName, extension)) {
          break;
        }
      }
    }

    return newFileName;
  }

  /**
   * Dateinamen so aendern, dass dieser keine fuer ein Dateiname ungueltigen
   * Zeichen enthaelt.
   */
  public static String sanitizeFileName(String fileName) {
    // fuer alle Zeichen die kein Wort sind die Regex-Variable \W benutzen
    return fileName.replaceAll("\\W+", "_");
  }

  /** Loesche das Verzeichnis komplett incl. Inhalt */
  public static boolean deleteRecursively(File pathDir) {
    // Returns false for null, for a plain file, and at the first entry that cannot be deleted;
    // entries already removed stay removed. An empty directory is simply deleted.
    boolean result = false;

    if (pathDir != null) {
      File[] files = pathDir.listFiles();

      if (files != null) {
        for (File file : files) {
          boolean recursive = true;

          if (file.isDirectory()) {
            recursive = deleteRecursively(file);
          } else {
            recursive = file.delete();
          }

          if (!recursive) {
            return false;
          }
        }

        result = pathDir.delete();
      }
    }

    return result;
  }

  /**
   * Prueft ob <code>file</code> ein direktes Kind-Element von
   * <code>directory</code> is, d.H. das Parent <code>directory</code> ist.
   */
  public static boolean isDirectParent(File directory, File file) {
    boolean result = false;

    if (file != null && file.exists() && directory != null && directory.isDirectory()) {
      File parent = file.getParentFile();
      // Paths are compared as written, so a relative and an absolute path to the same directory do
      // not match.
      if (parent != null && directory.getPath().equals(parent.getPath())) {
        result = true;
      }
    }

    return result;
  }

  /**
   * Kopiert eine Datei von <code>sourceLocation</code> nach
   * <code>targetLocation</code>.
   * 
   * @throws IOException wenn ein Fehler auftritt
   */
  public static void copyFile(File sourceLocation, File targetLocation) throws IOException {
    InputStream is = new FileInputStream(sourceLocation);
    try {
      // FileOutputStream overwrites an existing target.
      OutputStream output = new FileOutputStream(targetLocation);
      try {
        StreamUtils.copy(is, output);
      } finally {
        StreamUtils.closeQuietly(output);
      }
    } finally {
      StreamUtils.closeQuietly(is);
    }
  }

  private static boolean hasMatchingFile(File fileDir, String fileName, final String extension) {
    File[] matches = fileDir.listFiles(new BaseNameExtensionFilter(fileName, extension));
    return matches != null && matches.length > 0; 
  }

  public static boolean isFileUri(String url) {
    // The prefix test is case-sensitive, and input rejected by TextHelper.isNotEmpty gives false.
    return TextHelper.isNotBlank(url) ? url.startsWith("file://") : false;
  }
  
  public static boolean isContentUri(String url) {
    return TextHelper.isNotBlank(url) ? url.startsWith("content://") : false;
  }
  
  public static boolean isFileOrContentUri(String fileUrl) {
    return isFileUri(fileUrl) || isContentUri(fileUrl);
  }

  public static String toPath(String url) {
    return isFileUri(url) ? url.substring("file://".length()) : url;
  }
  
  public static File toFile(String url) {
    return new File(toPath(url));
  }

}
