package R;

import java.util.HashMap;

/**
 * Context shared by the part readers and writers during one XLSX read or write (QL builds it).
 */
public class LL {
    /** VML shape type id to the kind of shape it defines. */
    HashMap<String, String> G = new HashMap<String, String>();

    /**
     * Each read or write starts with an empty shape-type map.
     */
    LL(QL owner) {
    }
}
