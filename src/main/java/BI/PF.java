package BI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Output to a URL: the data written to getOutputStream() is sent to the server (an HTTP POST
 * for http URLs), whose reply can then be read as text.
 */
public class PF
{
    private final URLConnection connection;
    private OutputStream output;
    // true once the server's reply was asked for
    private boolean replied;

    public PF(URL url) throws IOException
    {
        connection = url.openConnection();
        // URLConnection refuses getOutputStream unless output is enabled before connecting.
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);
    }

    public OutputStream getOutputStream() throws IOException
    {
        // Made once; later calls get the same stream until the upload is finished.
        if (output == null)
            output = connection.getOutputStream();
        return output;
    }

    /**
     * Ends the upload and returns the body of the server's reply. A reply with an HTTP error
     * status throws IOException.
     */
    public String readResultString() throws IOException
    {
        // The request body must be closed before the reply is read.
        finishOutput();
        // Set before reading, so disconnect never fetches the reply again, even when reading
        // fails.
        replied = true;
        InputStream in = connection.getInputStream();
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
                bytes.write(buffer, 0, n);
            return new String(bytes.toByteArray(), replyCharset());
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Closes the connection. An HTTP upload is only sent when the reply is asked for, so a reply
     * that was not read yet is fetched first and an error status throws IOException.
     */
    public void disconnect() throws IOException
    {
        try
        {
            if (!replied)
            {
                // Asking for the status code is what sends the upload when the reply was never
                // read.
                finishOutput();
                replied = true;
                if (connection instanceof HttpURLConnection)
                {
                    HttpURLConnection http = (HttpURLConnection) connection;
                    int status = http.getResponseCode();
                    // Only 4xx and 5xx statuses fail; other statuses are accepted.
                    if (status >= 400)
                        throw new IOException(status + " " + http.getResponseMessage());
                }
            }
        }
        finally
        {
            if (connection instanceof HttpURLConnection)
                ((HttpURLConnection) connection).disconnect();
        }
    }

    private void finishOutput() throws IOException
    {
        if (output != null)
        {
            output.close();
            // Nulling it makes a second call do nothing.
            output = null;
        }
    }

    // charset named in the reply's content type, UTF-8 if none
    private Charset replyCharset()
    {
        String type = connection.getContentType();
        if (type != null)
        {
            for (String part : type.split(";"))
            {
                part = part.trim();
                // Parameter names ignore case, e.g. text/plain; Charset="UTF-16" decodes as
                // UTF-16.
                if (part.regionMatches(true, 0, "charset=", 0, 8))
                {
                    try
                    {
                        return Charset.forName(part.substring(8).replace("\"", "").trim());
                    }
                    catch (IllegalArgumentException e)
                    {
                        // An unknown or malformed charset name falls back to UTF-8.
                        break;
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }
}
