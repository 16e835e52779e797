package ZI;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File filter that uses a list of file extensions to determine if a file should be accepted
 */

public class ExtensionFileFilter extends FileFilter {

	private String[] extensions;
	private String description;
	private short fileType;

	/**
	 * Constructor 
	 */
	
	public ExtensionFileFilter(String ext, String desc, short fileType) {
		this.extensions = new String[1];
		this.extensions[0] = ext;
		int numExt = extensions.length;
		// The label lists every extension, e.g. "JPEG Files" with {"jpg","jpeg"} becomes "JPEG
		// Files (*.jpg; *.jpeg)".
		if (numExt > 0) {
			String s = desc + " (";
			for (int i=0; i<numExt; i++) {
				s = s + "*." + extensions[i];
				if (i < numExt-1) s = s + "; ";
			}
			desc = s + ")";
		}
		this.description = desc;
		this.fileType = fileType;
	}

	/**
	 * Constructor
	 */

	public ExtensionFileFilter(String[] ext, String desc, short fileType) {
		this.extensions = ext;
		int numExt = extensions.length;
		// An empty array leaves the description as given and the filter then accepts directories
		// only.
		if (numExt > 0) {
			String s = desc + " (";
			for (int i=0; i<numExt; i++) {
				s = s + "*." + extensions[i];
				if (i < numExt-1) s = s + "; ";
			}
			desc = s + ")";
		}
		this.description = desc;
		this.fileType = fileType;
	}

	/**
	 * Implementation of javax.swing.filechooser.FileFilter.accept()
	 */

	public boolean accept(File ff) {
		// Directories are always accepted so the chooser can still navigate into them.
		return ff != null && (ff.isDirectory() || matchesExtension(getFileExtension(ff)));
	}

	/**
	 * Return descriptive string identifying the permissable files (such as "JPEG Files")
	 */

	public String getDescription() {
		return this.description;
	}

	/**
	 * Return i-th file extension (with a leading dot)
	 */

	public String getExt(int i) {
		String s = "." + extensions[i];
		return s;
	}

	/**
	 * Extract the file extension (without the dot)
	 */

	private String getFileExtension(File f) {

		String name = f.getName();
		String ext = null;

		int i = name.lastIndexOf('.');
		// A leading dot (".profile") or trailing dot ("a.") yields no extension, so such files
		// match only a "*" entry.
		if (i > 0 && i < name.length() - 1) {
			ext = name.substring(i+1).toLowerCase();
		}

		return ext;

	}

	/**
	 * return number of extensions.
	 */

	public int getLength() {
		return extensions.length;
	}

	/**
	 * return extension filetype
	 */

	public short getFileType() {
		return fileType;
	}


	/**
	 * Compare specified file extension with permitted file extensions
	 */

	private boolean matchesExtension(String ext) {
		boolean match;
		// A null extension can still pass through a "*" entry, which is checked before match.
		if (ext != null) match = true; else match = false;
		for (int j=0; j<extensions.length; j++) {
				String k = extensions[j];
				if (k.equals("*")) return true;
				// The file's extension is lowercased, but comparison ignores case anyway, so
				// stored extensions may use any case.
				if (match && k.equalsIgnoreCase(ext)) return true;
		}
		return false;
	}
	


}
