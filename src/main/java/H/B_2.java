package H;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Locates a document: a local file, a URL, a path relative to another locator, or the bytes of a
 * stream that has been read in. Locators are not changed after they are made, so books and their
 * copies share them.
 */
public class B_2 {

	// Absolute, or relative to the directory of another locator; null for stream contents.
	private final URI uri;
	// The bytes of a stream; null for a locator with a URI.
	private final byte data[];

	/**
	 * Exactly one of uri and data is non-null. Every factory and every derived locator keeps this.
	 */
	private B_2(URI uri, byte data[]) {
		this.uri = uri;
		this.data = data;
	}

	public static B_2 getARL(File f) {
		return new B_2(f.getAbsoluteFile().toURI(), null);
	}

	/**
	 * Takes a URL ("http://host/a.xls", "file:/d/a.xls"), an absolute file path, or a relative
	 * path. A one-letter scheme is a drive letter, so "C:\d\a.xls" is a file path.
	 */
	public static B_2 getARL(String name) {
		int colon = name.indexOf(':');
		// A colon at index 0 or 1, or no colon at all, skips URI parsing, so "C:\d" is never read
		// as scheme "C".
		if (colon > 1) {
			try {
				URI u = new URI(name);
				// Text such as "d/a:b", whose colon follows a slash, parses as a relative URI and
				// is taken as a path.
				if (u.isAbsolute())
					return new B_2(u, null);
			} catch (URISyntaxException e) {
				// not a URL: taken as a path below
			}
		}
		File f = new File(name);
		if (f.isAbsolute())
			return getARL(f);
		// The platform separator becomes '/'. For example, "d\a b.xls" on Windows gives the path
		// "d/a b.xls", printed as "d/a%20b.xls".
		try {
			// encodes the characters a URI does not allow, such as spaces
			return new B_2(new URI(null, null, name.replace(File.separatorChar, '/'), null), null);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(name, e);
		}
	}

	/**
	 * Reads the stream to its end and keeps its bytes. The stream is not closed.
	 */
	public static B_2 getARL(InputStream in) throws IOException {
		// Everything is read now, so getJavaInputStream can open fresh streams any number of
		// times.
		return new B_2(null, in.readAllBytes());
	}

	/**
	 * The file this locator names, or null for a URL other than a file URL and for stream
	 * contents. A relative locator gives a relative File.
	 */
	public File getFile() {
		if (uri == null)
			return null;
		// The relative File resolves against the working directory, not against another locator.
		if (!uri.isAbsolute())
			return new File(uri.getPath().replace('/', File.separatorChar));
		// new File(URI) throws for any scheme but "file", so other URLs give null instead.
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return new File(uri);
		return null;
	}

	/**
	 * Opens a new stream on the document; each call starts at its first byte.
	 */
	public InputStream getJavaInputStream() throws IOException {
		// Checked first, since uri is null for stream contents.
		if (data != null)
			return new ByteArrayInputStream(data);
		File f = getFile();
		if (f != null)
			return new FileInputStream(f);
		// Reached only for absolute non-file URIs, because relative ones got a File above.
		return uri.toURL().openStream();
	}

	/**
	 * The path, with '/' separators: relative for a relative locator, the whole path otherwise;
	 * null for stream contents.
	 */
	public String getRelativePath() {
		// getPath decodes escapes, so "%20" comes back as a space.
		return (uri != null) ? uri.getPath() : null;
	}

	/**
	 * The locator of target relative to the directory of this one, e.g. "/d/a.xls" relativizing
	 * "/d/b.xls" gives "b.xls". A target outside that directory, or without a URI, is returned as
	 * it is.
	 */
	public B_2 relativize(B_2 target) {
		if (uri == null || target.uri == null || !uri.isAbsolute())
			return target;
		// resolve(".") drops the last segment: "file:/d/a.xls" gives "file:/d/".
		URI dir = uri.resolve(".");
		URI rel = dir.relativize(target.uri);
		// URI.relativize returns its argument itself when dir is no prefix of it, so identity
		// tells the cases apart.
		return (rel == target.uri) ? target : new B_2(rel, null);
	}

	/**
	 * The locator that a relative one names from the directory of this one; an absolute locator
	 * or stream contents are returned as they are.
	 */
	public B_2 resolve(B_2 relative) {
		if (uri == null || relative.uri == null || relative.uri.isAbsolute())
			return relative;
		// For example, base "file:/d/a.xls" with "b.xls" gives "file:/d/b.xls".
		return new B_2(uri.resolve(relative.uri), null);
	}

	/**
	 * The URI as text; stream contents have no URI and give the default text.
	 */
	@Override
	public String toString() {
		return (uri != null) ? uri.toString() : super.toString();
	}
}
