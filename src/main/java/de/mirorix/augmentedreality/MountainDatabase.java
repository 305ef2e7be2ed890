/*
 * Gives access to a prebuilt SQLite database that ships as an app asset. ensureDatabaseCopied
 * copies the asset into the app's databases folder when no readable database is there.
 * openDatabase then opens that file for reading and writing, and both query methods use that
 * handle, so they need openDatabase to have run first. onCreate and onUpgrade are empty, so the
 * schema and data come only from the asset.
 */
package de.mirorix.augmentedreality;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MountainDatabase extends SQLiteOpenHelper
{

	private SQLiteDatabase database;

	private final Context context;

	public MountainDatabase(Context mountainApp)
	{
		super(mountainApp, DATABASE_NAME, null, DATABASE_VERSION);
		context = mountainApp;
	}

	private void copyFromAssets() throws IOException
	{

		// The asset is the database name with an extra suffix appended.
		InputStream myInput = context.getAssets().open(
				DATABASE_NAME.concat(".ogg"));
		// Asking the helper for a database first makes it create the databases folder and an empty
		// file, so FileOutputStream has a directory to write into and overwrites that file.
		getReadableDatabase();
		OutputStream myOutput = new FileOutputStream(getDatabasePath());

		byte[] buffer = new byte[1024];
		int length;
		// Copies in 1 KB chunks until read reports the end of the stream.
		while ((length = myInput.read(buffer)) > 0)
		{
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	private boolean databaseExists()
	{
		boolean deb = true;
		try
		{
			// Existence is tested by opening read-only. Any SQLiteException, whether the file is
			// missing or unreadable, counts as absent and triggers a copy.
			SQLiteDatabase.openDatabase(getDatabasePath(), null,
					SQLiteDatabase.OPEN_READONLY).close();
		}
		catch (SQLiteException e)
		{
			deb = false;
		}
		return deb;
	}

	private String getDatabasePath()
	{

		StringBuilder a = new StringBuilder();

		a.append(context.getFilesDir().getAbsolutePath());
		// Cuts the trailing five-character folder name "files", so "<app dir>/files" becomes "<app
		// dir>/" and the result is "<app dir>/databases/Mountains.db".
		CharSequence b = a.subSequence(0, a.length() - 5);
		Log.e("FilesDir Substring", b.toString());
		a = new StringBuilder();
		a.append(b);
		a.append("databases/");
		a.append(DATABASE_NAME);
		Log.e("FileDir concat", a.toString());
		return a.toString();
	}

	public Cursor queryPois(String tourrid)
	{
		// The route id is bound as a query argument rather than written into the SQL text.
		String selection = "rid = ?";
		String[] selectionArgs = new String[]
		{ tourrid };
		String[] columns = new String[]
		{ "name", "latitude", "longitude", "altitude" };
		return database.query("mt_pois", columns, selection,
				selectionArgs, null, null, null);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

	}

	private static final String	DATABASE_NAME		= "Mountains.db";
	private static final int	DATABASE_VERSION	= 1;

	public void ensureDatabaseCopied() throws IOException
	{
		if (!databaseExists())
		{
			copyFromAssets();
		}
	}

	public void openDatabase()
	{
		database = SQLiteDatabase.openDatabase(getDatabasePath(), null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	public Cursor queryIndex()
	{
		return database.query("mt_index", null, null, null, null, null,
				null);
	}

	@Override
	public synchronized void close()
	{
		// database is null when openDatabase was never called.
		if (database != null)
		{
			database.close();
		}
		super.close();
	}
}
