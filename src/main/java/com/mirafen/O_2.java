package com.mirafen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Options of a PDF export: fonts are embedded, taken from the font directories of the system and
 * written with the Identity-H encoding.
 */
public class O_2
{
    public O_2()
    {
    }

    public boolean getEmbedFonts()
    {
        return true;
    }

    /** The font directories chosen for the export; null for the system's. */
    public List<String> getFontDirectories()
    {
        return null;
    }

    /** The font directories of the system that exist here, the user's own first. */
    public List<String> getDefaultFontDirectories()
    {
        // Candidates cover Linux, macOS and Windows; only those that are directories on this
        // machine are kept, in this order.
        String home = System.getProperty("user.home");
        String windows = System.getenv("WINDIR");
        String[] candidates = {home + "/.fonts", home + "/.local/share/fonts", home + "/Library/Fonts",
            "/usr/share/fonts", "/usr/local/share/fonts", "/Library/Fonts", "/System/Library/Fonts",
            (windows != null ? windows : "C:/Windows") + "/Fonts"};
        List<String> dirs = new ArrayList<String>();
        for (String d : candidates) {
            if (new File(d).isDirectory()) {
                dirs.add(d);
            }
        }
        // A new list on every call; empty when no candidate exists.
        return dirs;
    }

    /** The encodings of single fonts by their alias; null when every font takes the default. */
    public Map<String, String> getFontEncodings()
    {
        return null;
    }
}
