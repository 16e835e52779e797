package com.mirafen;

import BI.CC;
import BI.CF;
import BI.DB;
import BI.JC;
import BI.JF;

import java.util.HashMap;
import java.util.Map;

/**
 * Error of the public API. It carries an error number (getError()) and a message in the UI
 * locale of the program.
 * <p>
 * The message of an error number is the string 0x40000000 + number of the bundle CF, unless the
 * group replaced it with setMessage. An exception made from an EType takes its message from the
 * bundle class and message id of the type instead, and its number from the type. Error 111 is an
 * error with a text and a title of its own, e.g. the error box of a validation rule.
 */
public class CellException extends Exception
{
    /** Error number of a type without one and of a wrapped exception that is no CellException. */
    private static final short GENERAL_ERROR = 1;
    /** Error number of an exception with its own text and title. */
    private static final short TEXT_ERROR = 111;
    /** Resource number of the message of error 0 in CF. */
    private static final int ERROR_MESSAGE_BASE = 0x40000000;

    /** Messages set with setMessage, per group: key (lcid << 16 | error number) to text. */
    private static final JC customMessages = new JC() {
        @Override
        protected Object initialValue(CC group)
        {
            // Each group has a map of its own, so setMessage in one group leaves the other groups'
            // messages alone.
            return new HashMap<Long, String>();
        }
    };

    /** Bundles made for the messages: key (class name + '/' + lcid) to bundle. */
    private static final Map<String, JF> bundles = new HashMap<String, JF>();

    /**
     * The number getError() reports. It is taken from the type for an EType exception.
     */
    private final short m_nError;
    /** Message of its own, or null when it is looked up. */
    private final String m_text;
    /** Type the exception was made from, or null. */
    private final EType m_type;
    /** Title of an error with its own text, or null. */
    private final String m_description;

    /**
     * Kind of error with a message in a bundle: the bundle class, the resource number of the
     * message in it, and the error number reported by getError().
     */
    public static class EType
    {
        private final Class<? extends JF> m_resources;
        private final int m_nMessageId;
        private final short m_nError;

        public EType(Class<? extends JF> resources, int messageId)
        {
            this(resources, messageId, GENERAL_ERROR);
        }

        public EType(Class<? extends JF> resources, int messageId, short error)
        {
            m_resources = resources;
            m_nMessageId = messageId;
            m_nError = error;
        }
    }

    public CellException(short error)
    {
        super();
        m_nError = error;
        m_text = null;
        m_type = null;
        m_description = null;
    }

    /**
     * Wraps the exception. A CellException passes on its number, type and message; any other
     * exception gives the general error with its own message, if it has one.
     */
    public CellException(Throwable cause)
    {
        // The message passed up is null, since getMessage is overridden and finds the text itself.
        super(null, cause);
        if (cause instanceof CellException) {
            CellException e = (CellException) cause;
            // A wrapped CellException keeps its number, type and title, so wrapping again changes
            // nothing the caller sees.
            m_nError = e.m_nError;
            m_text = e.m_text;
            m_type = e.m_type;
            m_description = e.m_description;
        } else {
            m_nError = GENERAL_ERROR;
            // When the cause has no message, m_text stays null and getMessage falls back to the CF
            // text of error 1.
            m_text = (cause != null) ? cause.getMessage() : null;
            m_type = null;
            m_description = null;
        }
    }

    public CellException(short error, Throwable cause)
    {
        super(null, cause);
        m_nError = error;
        m_text = null;
        m_type = null;
        m_description = null;
    }

    public CellException(short error, String message, Throwable cause)
    {
        super(message, cause);
        m_nError = error;
        // A null message means getMessage looks the text up by the error number.
        m_text = message;
        m_type = null;
        m_description = null;
    }

    /**
     * An error with its own text and title (error 111).
     */
    public CellException(String text, String title)
    {
        super(text);
        m_nError = TEXT_ERROR;
        m_text = text;
        m_type = null;
        m_description = title;
    }

    protected CellException(EType type)
    {
        super();
        m_nError = type.m_nError;
        m_text = null;
        m_type = type;
        m_description = null;
    }

    public short getError()
    {
        return m_nError;
    }

    /**
     * The title of an error with its own text; the message for any other error.
     */
    public String getDescription()
    {
        // Only error 111 sets a title, so every other error returns its message here.
        return (m_description != null) ? m_description : getMessage();
    }

    /**
     * The message in the default UI locale.
     */
    @Override
    public String getMessage()
    {
        // Order: own text, then the type's bundle, then the number's text. An own text always
        // wins.
        if (m_text != null) {
            return m_text;
        }
        if (m_type != null) {
            JF bundle = getBundle(m_type.m_resources, DB.getDefault());
            // Empty text, not null, when the bundle class cannot be made.
            return (bundle != null) ? bundle.getString(m_type.m_nMessageId) : "";
        }
        return getMessage(m_nError, null, 0);
    }

    /**
     * The message of the error number in the locale (0: the group's UI locale, or the default one
     * without a group): the one the group set with setMessage, or else the one of CF.
     */
    public static String getMessage(short error, CC group, int lcid)
    {
        // lcid 0 turns into the group's UI locale, or the default one. The same rule in setMessage
        // keeps their keys in step.
        lcid = uiLocale(group, lcid);
        Map<Long, String> custom = messagesOf(group);
        // The map is locked for the lookup because setMessage changes it under the same lock.
        synchronized (custom) {
            String text = custom.get(key(error, lcid));
            if (text != null) {
                return text;
            }
        }
        JF bundle = getBundle(CF.class, lcid);
        // The resource number is the base plus the error: error 5 reads resource 0x40000005.
        return (bundle != null) ? bundle.getString(ERROR_MESSAGE_BASE + error) : "";
    }

    /**
     * Replaces the message of the error number in the group for the locale (0 as in getMessage);
     * null gives the message of CF back.
     */
    public static void setMessage(int error, CC group, int lcid, String message)
    {
        lcid = uiLocale(group, lcid);
        Map<Long, String> custom = messagesOf(group);
        synchronized (custom) {
            if (message != null) {
                custom.put(key(error, lcid), message);
            } else {
                custom.remove(key(error, lcid));
            }
        }
    }

    private static int uiLocale(CC group, int lcid)
    {
        if (lcid == 0) {
            // With no group, lcid stays 0 and the default locale is used below.
            lcid = (group != null) ? group.getUILocale() : 0;
        }
        return (lcid != 0) ? lcid : DB.getDefault();
    }

    @SuppressWarnings("unchecked")
    private static Map<Long, String> messagesOf(CC group)
    {
        return (Map<Long, String>) customMessages.get(group);
    }

    private static Long key(int error, int lcid)
    {
        // The locale goes above bit 16 and the error takes the low 16 bits. For example, lcid
        // 0x409 with error 111 gives 0x0409006F. The mask keeps a negative short from spreading
        // its sign over the lcid.
        return Long.valueOf(((long) lcid << 16) | (error & 0xffff));
    }

    /**
     * The bundle of the class for the UI locale: its localized subclass when there is one, else
     * the class itself; null when neither can be made.
     */
    private static JF getBundle(Class<? extends JF> cls, int lcid)
    {
        // One bundle per class and locale, made once and then reused.
        String key = cls.getName() + '/' + lcid;
        // The lookup and the creation both run under the lock, so two threads never make two
        // bundles for one key.
        synchronized (bundles) {
            JF bundle = bundles.get(key);
            if (bundle == null) {
                // Feature bundles come from the feature group's factory; all others come from the
                // UI one.
                DB factory = JF.FeatureClassGroup.class.isAssignableFrom(cls)
                        ? JF.FeatureClassGroup.D : JF.UIClassGroup.F;
                try {
                    bundle = cls.cast(factory.createLocalizedInstance(cls, lcid));
                } catch (ReflectiveOperationException e) {
                    try {
                        // With no localized subclass, the class itself serves, unlocalized.
                        bundle = cls.getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException e2) {
                        // Nothing is cached for a failure, so the next call tries again.
                        return null;
                    }
                }
                // The bundle is marked with the requested locale even when it is the unlocalized
                // fallback.
                bundle.m_lcidUI = lcid;
                bundles.put(key, bundle);
            }
            return bundle;
        }
    }
}
