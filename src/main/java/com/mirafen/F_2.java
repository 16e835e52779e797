package com.mirafen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Static table of upper-cased key/value pairs loaded once, when the class is first used, from a
 * "<locale>.funct" file such as "de_DE.funct".
 */
public class F_2 
{

	private static ArrayList keys = new ArrayList();
	private static ArrayList values = new ArrayList();

	static {
		loadTranslations();
	}

	private F_2() {}

	/**
	 * Lookup is case-insensitive through upper-casing. A miss returns the input unchanged, and a
	 * hit returns the stored value upper-cased. A null argument throws.
	 */
	public static String translateToLocale(String original)
	{
		// indexOf is a linear scan, and on duplicate keys the first entry read wins.
		int i = keys.indexOf(original.toUpperCase());
		if (i == -1) {
			return original;
		}

		return (String)values.get(i);
	}

	private static void loadTranslations()
	{
		Locale loc = Locale.getDefault();
		String country = loc.getCountry();
		String language = loc.getLanguage();
		String functLoc = loc.toString();
		int lineNr = 0;
		String fileName = functLoc + ".funct";
		try {
			InputStream inStream = openStream(fileName);
			// With no file or resource found the table stays empty, so every lookup returns its
			// input.
			if (inStream == null) {
				return;
			}
			// Read with the platform default encoding, so the file must be saved in it.
			BufferedReader reader = new BufferedReader(new InputStreamReader(inStream,
				System.getProperty("file.encoding")));

			String line = "";
			while ((line = reader.readLine()) != null) {
				String text = line.trim();
				int equals = -1;
				// Lines without '=' are skipped. The key is everything before the first '=' and is
				// not trimmed again.
				if ((equals = text.indexOf('=')) != -1) {
					String valueName = text.substring(0, equals);
					String value = readValue(text.substring(equals + 1), reader);

					keys.add(valueName.toUpperCase());
					values.add(value.toUpperCase());
				}
			}
		}
		catch (Exception ex) {
			return;
		}
	}

	/**
	 * Replaces each occurrence of the three-character sequence matched by the pattern with a
	 * newline. The reader is never read here, so a value always ends on its own line.
	 */
	private static final String readValue(String val, BufferedReader reader)
	{
		int lineNr = 0;
		StringBuffer buf = new StringBuffer();
		int ind = -1;
		while ((ind = val.indexOf("\\\\n")) != -1) {
			buf.append(val.substring(0, ind)).append("\n");
			val = val.substring(ind + 3);
		}

		buf.append(val);

		return buf.toString();
	}

	/**
	 * Tries the filesystem first and falls back to the classpath.
	 */
	private static final InputStream openStream(String fileName)
	{
		InputStream inStream = null;
		try {
			inStream = openFile(fileName);
		}
		catch (Throwable t) {
		}

		if (inStream == null) {
			inStream = openResource(fileName);
		}

		return inStream;
	}

	/**
	 * Get a input stream to a file with the given name.
	 *
	 * @param fileName the file path relative to the file system root.
	 *
	 * @return an input stream to a file with the given name or null if the file
	 * 	could not be found.
	 */
	private static final InputStream openFile(String fileName)
	{
		// Resolved against the root directory "\\", not the working directory.
		fileName = fileName.replace('/', File.separatorChar);

		try {
			return new FileInputStream(new File(new File("\\"), fileName));
		}
		catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * Get an input stream to a resource with the given name.
	 *
	 * @param fileName the resource path, looked up through the class loader
	 * 	of <code>View</code>.
	 *
	 * @return an input stream to the resource with the given name.
	 */
	private static final InputStream openResource(String fileName)
	{
		// Separators are normalised back to '/' as class loader resource names require.
		fileName = fileName.replace(File.separatorChar, '/');

		ClassLoader loader = View.class.getClassLoader();
		if (loader != null) {
			return loader.getResourceAsStream(fileName);
		}
		else {
			return ClassLoader.getSystemResourceAsStream(fileName);
		}
	}
}
