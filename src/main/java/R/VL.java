/*
 * Reads the color scheme of an OOXML theme element into a table of Color objects, and answers
 * lookups by palette index or by key. parse walks a:themeElements/a:clrScheme and converts each
 * named slot through parseColor. It stores each result twice: under the upper-case name that
 * THEME_KEYS uses, and under the scheme's own tag such as dk1. tx1 and tx2 are filled last, from
 * the dark colors. Both getThemeColor overloads read the same table, so they return parsed colors
 * only after parse has run.
 */
package R;

import java.awt.Color;
import java.util.Hashtable;

import org.w3c.dom.Element;

public class VL {
    /**
     * Maps a palette index to a key for getThemeColor(int). Entries 12 and 13 repeat light keys,
     * but that method returns white for any index above 11, so it never reads them.
     */
    String[ ] THEME_KEYS = {
        "LIGHT_1",            // 0
        "DARK_1",             // 1
        "LIGHT_2",            // 2
        "DARK_2",             // 3
        "ACCENT_1",           // 4
        "ACCENT_2",           // 5
        "ACCENT_3",           // 6
        "ACCENT_4",           // 7
        "ACCENT_5",           // 8
        "ACCENT_6",           // 9
        "HYPERLINK",          // 10
        "FOLLOWED_HYPERLINK", // 11
        "LIGHT_1",            // 12
        "LIGHT_2"             // 13
    };

    /**
     * Keys are strings and values are Color. A slot missing from the scheme leaves no entry under
     * either of its keys.
     */
    Hashtable colors = new Hashtable();
    /**
     * Both stay null unless the theme or color scheme element carries a name attribute.
     */
    String themeName, schemeName;

    VL() {
    }
    
    /**
     * A null element returns at once and leaves the table untouched. Calling parse again
     * overwrites the slots present in the new scheme and keeps the rest.
     */
    void parse(Element themeElement) {
        if (themeElement == null)
            return;

        // theme name
        if (JI.J_2.hasAttribute(themeElement, "name"))
            themeName = JI.J_2.getAttribute(themeElement, "name");
        
        // color scheme name
        Element themeElementsNode = JI.J_2.getChildNodeByTagName(themeElement, "a:themeElements");
        Element clrSchemeNode = JI.J_2.getChildNodeByTagName(themeElementsNode, "a:clrScheme");
        if (JI.J_2.hasAttribute(clrSchemeNode, "name"))
            schemeName = JI.J_2.getAttribute(clrSchemeNode, "name");

        // parse color values
        Color color;
        Element childNode;

        childNode = JI.J_2.getChildNodeByTagName(clrSchemeNode, "a:dk1");

        if (childNode != null) {
            color = parseColor(childNode);
            colors.put("DARK_1", color);
            colors.put("dk1", color);
        }

        childNode = JI.J_2.getChildNodeByTagName(clrSchemeNode, "a:lt1");
        if (childNode != null) {
            Color c = parseColor(childNode);
            colors.put("LIGHT_1", parseColor(childNode));
            colors.put("lt1", parseColor(childNode));
        }

        childNode = JI.J_2.getChildNodeByTagName(clrSchemeNode, "a:dk2");
        if (childNode != null) {
            color = parseColor(childNode);
            colors.put("DARK_2", color);
            colors.put("dk2", color);
        }

        childNode = JI.J_2.getChildNodeByTagName(clrSchemeNode, "a:lt2");
        if (childNode != null) {
            color = parseColor(childNode);
            colors.put("LIGHT_2", color);
            colors.put("lt2", color);
        }

        childNode = JI.J_2.getChildNodeByTagName(clrSchemeNode, "a:accent1");
        if (childNode != null) {
            color = parseColor(childNode);
            colors.put("ACCENT_1", color);
            colors.put("accent1", color);
        }

        childNode = JI.J_2.getChildNodeByTagName(clrSchemeNode, "a:accent2");
        if (childNode != null) {
            color = parseColor(childNode);
            colors.put("ACCENT_2", color);
            colors.put("accent2", color);
        }

        childNode = JI.J_2.getChildNodeByTagName(clrSchemeNode, "a:accent3");
        if (childNode != null) {
            color = parseColor(childNode);
            colors.put("ACCENT_3", color);
            colors.put("accent3", color);
        }

        childNode = JI.J_2.getChildNodeByTagName(clrSchemeNode, "a:accent4");
        if (childNode != null) {
            color = parseColor(childNode);
            colors.put("ACCENT_4", color);
            colors.put("accent4", color);
        }

        childNode = JI.J_2.getChildNodeByTagName(clrSchemeNode, "a:accent5");
        if (childNode != null) {
            color = parseColor(childNode);
            colors.put("ACCENT_5", color);
            colors.put("accent5", color);
        }

        childNode = JI.J_2.getChildNodeByTagName(clrSchemeNode, "a:accent6");
        if (childNode != null) {
            color = parseColor(childNode);
            colors.put("ACCENT_6", color);
            colors.put("accent6", color);
        }

        childNode = JI.J_2.getChildNodeByTagName(clrSchemeNode, "a:hlink");
        if (childNode != null) {
            color = parseColor(childNode);
            colors.put("HYPERLINK", color);
            colors.put("hlink", color);
        }

        childNode = JI.J_2.getChildNodeByTagName(clrSchemeNode, "a:folHlink");
        if (childNode != null) {
            color = parseColor(childNode);
            colors.put("FOLLOWED_HYPERLINK", color);
            colors.put("folHlink", color);
        }
        
        // text colors follow the dark colors
        colors.put("tx1", getThemeColor("dk1"));
        colors.put("tx2", getThemeColor("dk2"));
        
    }
    
    /**
     * a:sysClr is checked before a:srgbClr, and null comes back when the element has neither
     * child.
     */
    private Color parseColor(Element element) {
        // sysClr (system color)
        Element child = JI.J_2.getChildNodeByTagName(element, "a:sysClr");
        // Only the window and windowText names map to white and black; any other system color uses
        // II.B_2.scText.
        if (child != null) {
            String val = JI.J_2.getAttribute(child, "val");
            if (val.equalsIgnoreCase("window"))
                return new Color(0xFFFFFF);
            else if (val.equalsIgnoreCase("windowText"))
                return new Color(0x000000);
            else
                return II.B_2.scText;
        }

        // srgbClr
        child = JI.J_2.getChildNodeByTagName(element, "a:srgbClr");
        // The hex text is parsed as a long and cast to int, and Color(int) keeps the low 24 bits
        // as opaque RGB; for example FF8000 gives red 255, green 128, blue 0.
        if (child != null) {
            String val = JI.J_2.getAttribute(child, "val");
            long rgb = Long.parseLong(val, 16);
            return new Color((int) rgb);
        }

        return null;
    }

    /**
     * Indices 0 to 11 go through THEME_KEYS. A slot absent from the scheme gives null, not a
     * default, and a negative index throws ArrayIndexOutOfBoundsException.
     */
    public Color getThemeColor(int absoluteIndex) {
        if (absoluteIndex > 11)
            return Color.WHITE;

        return (Color) colors.get(THEME_KEYS[absoluteIndex]);
    }

    /**
     * Unlike the int overload, a missing key yields black rather than null.
     */
    public Color getThemeColor(String key) {
        Color color = (Color) colors.get(key);
        return (color != null) ? color : Color.BLACK;
    }
}
