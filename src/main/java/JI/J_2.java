package JI;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helpers over org.w3c.dom elements of package parts (parsed without namespace awareness, so
 * tag names keep their prefixes).
 */
public class J_2 {
    /**
     * A tag without prefix also matches that local name under any prefix ("row" matches
     * "x:row"), since writers differ in whether they prefix the main namespace.
     */
    private static boolean matches(Node n, String tag) {
        if (n.getNodeType() != Node.ELEMENT_NODE)
            return false;
        String name = n.getNodeName();
        int colon = tag.indexOf(':');
        if (name.equals(tag) || colon < 0 && name.endsWith(":" + tag))
            return true;
        // a prefixed tag ("v:shape") whose prefix the part never declares matches its local name
        // under the writer's own prefix ("ns0:shape")
        if (colon < 0 || name.indexOf(':') < 0 || !name.endsWith(tag.substring(colon)))
            return false;
        for (Node p = n; p instanceof Element; p = p.getParentNode()) {
            if (((Element) p).hasAttribute("xmlns:" + tag.substring(0, colon)))
                return false;
        }
        return true;
    }

    /**
     * First child element with the tag, or null (also for a null parent, so lookups can be
     * chained through optional elements).
     */
    public static Element getChildNodeByTagName(Element parent, String tag) {
        if (parent == null)
            return null;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (matches(n, tag))
                return (Element) n;
        }
        return null;
    }

    /**
     * All child elements with the tag, in document order.
     */
    public static List<Element> getChildren(Element parent, String tag) {
        List<Element> list = new ArrayList<Element>();
        if (parent != null) {
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (matches(n, tag))
                    list.add((Element) n);
            }
        }
        return list;
    }

    /**
     * The attribute's value, or null when the element or the attribute is missing.
     */
    public static String getAttribute(Element e, String name) {
        return hasAttribute(e, name) ? e.getAttribute(name) : null;
    }

    public static boolean hasAttribute(Element e, String name) {
        return e != null && e.hasAttribute(name);
    }

    /**
     * The element's text content.
     */
    public static String getValue(Element e) {
        return e.getTextContent();
    }

    public static double getValueAsDouble(Element e) {
        return Double.parseDouble(getValue(e).trim());
    }
}
