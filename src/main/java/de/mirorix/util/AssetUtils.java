package de.mirorix.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import template.engine.html.HtmlTemplate;
import de.mirorix.application.AppConfig2;

public class AssetUtils
{
  /**
   * Returns null when the asset cannot be opened.
   */
  public static HtmlTemplate openParser(Context c, String file)
  {
    HtmlTemplate parser = null;
    try
    {
      parser = new HtmlTemplate(new InputStreamReader(c.getAssets().open(file)));
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return parser;
  }

  /**
   * Checks assets for additional media in different locations. Searches for files in a static order: language, common, root.
   * 
   * @param c
   *          Context
   * @param folder
   *          Current asset folder or empty string for root
   * @param file
   *          Relative filename including extension
   */
  public static String findAdditionalMedia(Context c, String folder, String file)
  {
    // Returns the file content, or null if no location holds it or an I/O error occurs.
    AssetManager am = c.getAssets();

    String[] sub;
    InputStream in = null;

    try
    {
      String lang = AppConfig2.getSessionProvider().resolveLanguage();

      String lang_specific = String.format("AdditionalMedia/%s.lproj", lang);
      // An empty folder lists the language directory itself. For example, language "de" and folder
      // "img" list AdditionalMedia/de.lproj/img.
      sub = am.list(folder.length() > 0 ? lang_specific.concat("/").concat(folder) : lang_specific);

      // check for additional media in specific language
      for (int i = 0; i < sub.length; i++)
      {
        if (sub[i].equals(file))
        {
          if (folder.length() > 0)
            folder = folder.concat("/");

          in = am.open(String.format("AdditionalMedia/%s.lproj/", lang).concat(folder).concat(file));
        }
      }

      // check for additional media commonly for all languages
      if (in == null)
      {
        sub = am.list(folder.length() > 0 ? "AdditionalMedia".concat("/").concat(folder) : "AdditionalMedia");

        for (int i = 0; i < sub.length; i++)
        {
          if (sub[i].equals(file))
          {
            if (folder.length() > 0)
              folder = folder.concat("/");

            in = am.open("AdditionalMedia/".concat(folder).concat(file));
          }
        }
      }

      // check the asset root for the file
      if (in == null)
      {
        // An empty folder lists the asset root.
        sub = am.list(folder);

        for (int i = 0; i < sub.length; i++)
        {
          if (sub[i].equals(file))
          {
            if (folder.length() > 0)
              folder = folder.concat("/");

            in = am.open(folder.concat(file));
          }
        }
      }

      if (in != null)
      {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
          copyStream(in, out);
        }
        finally
        {
          StreamUtils.closeQuietly(in);
        }
        // Bytes are decoded with the platform default charset.
        return new String(out.toByteArray());
      }

    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return null;
  }

  private static String joinPath(String folder, String file)
  {
    return folder + "/" + file;
  }

  /**
   * Copies in 1 KB chunks until end of stream. Neither stream is closed here.
   */
  private static void copyStream(InputStream in, OutputStream out) throws IOException
  {
    byte[] buffer = new byte[1024];
    int n;

    while ((n = in.read(buffer)) != -1)
      out.write(buffer, 0, n);

    out.flush();
  }

  public static String findAdditionalImage(Context c, String file)
  {
    String img = null;

    ArrayList<String> list = listAssets(c, "AdditionalImages");

    if (!list.contains(file))
    {
      // fall back to the @2x variant, inserted before the extension
      file = file.substring(0, file.length() - 4).concat("@2x").concat(file.substring(file.length() - 4, file.length()));

      if (!list.contains(file))
        file = null;
    }

    if (file != null)
      img = "AdditionalImages/".concat(file);

    return img;
  }
/**
 * Returns null when the asset cannot be opened.
 */
public static Drawable loadDrawable(Context con, String file)
  {
    Drawable d = null;

    try
    {
      InputStream is = con.getAssets().open(file);
      try
      {
        Bitmap bmi = BitmapFactory.decodeStream(is);
        d = new BitmapDrawable(con.getResources(), bmi);
      }
      finally
      {
        StreamUtils.closeQuietly(is);
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

    return d;
  }

  /**
   * Looks for a file or folder in current language's asset directory.<br>
   * 
   * @param con
   *          Context
   * @param relPath
   *          Relative path to directory or subdirectory
   * @return Relative path to file or null
   */

  public static String findMediaPath(Context con, String relPath)
  {
    String path = null;
    String lang_specific = String.format("AdditionalMedia/%s.lproj", AppConfig2.getSessionProvider().resolveLanguage());

    // The trailing slash is dropped to match listing entries: "maps/" becomes "maps".
    if (relPath != null && relPath.endsWith("/"))
      relPath = relPath.substring(0, relPath.length() - 1);

    ArrayList<String> list = listAssets(con, lang_specific);

    // Only direct children of the language folder match; a nested path like "a/b" is never found.
    if (list.contains(relPath))
    {
      // For example, this gives "AdditionalMedia/de.lproj/maps".
      path = joinPath(lang_specific, relPath);
    }

    return path;
  }

  /**
   * Reads an asset file and returns its content.
   * 
   * @param con
   *          Context
   * @param file
   *          Asset file path
   * 
   * @return The file contents or NULL if not found / not readable
   */
  public static String readAsset(final Context con, final String file)
  {
    AssetManager am = con.getAssets();
    InputStream is;

    try
    {
      is = am.open(file);
      if (is != null)
      {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
          copyStream(is, out);
        }
        finally
        {
          StreamUtils.closeQuietly(is);
        }
        return new String(out.toByteArray());
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Returns an empty list when the folder cannot be listed.
   */
  private static ArrayList<String> listAssets(Context c, String folder)
  {
    ArrayList<String> list = new ArrayList<String>();

    try
    {
      Resources res = c.getResources();
      list.addAll(Arrays.asList(res.getAssets().list(folder)));
    }
    catch (IOException e)
    {
    }
    return list;
  }
}
