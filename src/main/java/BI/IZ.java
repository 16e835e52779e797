package BI;

/**
 * Copy directive: the step of a copy that an object's copy hook runs for its fields. A copy goes
 * through these steps, each a call of the hook with the destination as receiver and the source as
 * argument:
 * <ul>
 * <li>new instance: the destination was just made; owned field objects get their new instances,</li>
 * <li>set dst copy: the destination is recorded as the copy of the source, with its parts,</li>
 * <li>pre copy: runs before the copy proper,</li>
 * <li>copy: the state of the source is copied into the destination,</li>
 * <li>dispose: the object (source and destination alike) is being disposed.</li>
 * </ul>
 * The hook asks the directive for the CopyMethod of each kind of field (full, peculiar, borrowed,
 * borrowed final, identity) and lets it copy, clone or assign the field.
 */
public class IZ
{
    /**
     * The numbers are not the order of the steps: newInstance runs new instance, set dst copy,
     * then pre copy, and the copy step comes later.
     */
    private static final int NEW_INSTANCE = 0;
    private static final int PRE_COPY = 1;
    private static final int COPY = 2;
    private static final int SET_DST_COPY = 3;
    private static final int DISPOSE = 4;

    /** Field kinds of a CopyMethod. */
    private static final int FULL = 0;
    private static final int PECULIAR = 1;
    private static final int BORROWED = 2;
    private static final int BORROWED_FINAL = 3;

    /**
     * One shared directive per step, and the constructor is private. Tell the steps apart with the
     * is... methods.
     */
    private static final IZ s_newInstance = new IZ(NEW_INSTANCE);
    private static final IZ s_preCopy = new IZ(PRE_COPY);
    private static final IZ s_copy = new IZ(COPY);
    private static final IZ s_setDstCopy = new IZ(SET_DST_COPY);
    private static final IZ s_dispose = new IZ(DISPOSE);

    private final int step;
    private final CopyMethod full;
    private final CopyMethod peculiar;
    private final CopyMethod borrowed;
    private final CopyMethod borrowedFinal;

    private IZ(int step)
    {
        this.step = step;
        full = new CopyMethod(step, FULL);
        peculiar = new CopyMethod(step, PECULIAR);
        borrowed = new CopyMethod(step, BORROWED);
        borrowedFinal = new CopyMethod(step, BORROWED_FINAL);
    }

    public static IZ getNewInstanceMethodStrategy()
    {
        return s_newInstance;
    }

    public static IZ getPreCopyMethodStrategy()
    {
        return s_preCopy;
    }

    public static IZ getCopyMethodStrategy()
    {
        return s_copy;
    }

    public static IZ getSetDstCopyMethodStrategy()
    {
        return s_setDstCopy;
    }

    public static IZ getDisposeMethodStrategy()
    {
        return s_dispose;
    }

    public boolean isNewInstance()
    {
        return step == NEW_INSTANCE;
    }

    public boolean isCopy()
    {
        return step == COPY;
    }

    public boolean isSetDstCopy()
    {
        return step == SET_DST_COPY;
    }

    public boolean isDispose()
    {
        return step == DISPOSE;
    }

    /**
     * Fields that the object owns: they get copies of their own, deep copied.
     */
    public CopyMethod full()
    {
        return full;
    }

    /**
     * Fields that each object keeps for itself (its group, cache, environment): they are not
     * copied; the destination's own object is recorded as the copy of the source's.
     */
    public CopyMethod peculiar()
    {
        return peculiar;
    }

    /**
     * Fields that refer to objects owned elsewhere: the destination refers to their copies where
     * copies were made, otherwise to the same objects.
     */
    public CopyMethod borrowed()
    {
        return borrowed;
    }

    /**
     * Final fields that refer to objects owned elsewhere, set by the constructor: the destination's
     * object is recorded as the copy of the source's.
     */
    public CopyMethod borrowedFinal()
    {
        return borrowedFinal;
    }

    /**
     * Fields that identify the object (index, id, view infos): restored by undo copies like owned
     * fields, kept by the destination in other copies.
     */
    public CopyMethod identity(EI ei)
    {
        // Undo copies restore the identity fields. Other copies, and a null context, keep the
        // destination's values.
        return ei != null && ei.isUndo() ? full : peculiar;
    }

    /**
     * How one kind of field is handled in one step of the copy. Each method takes the source's
     * field value and the destination's current one, and returns (or fills) the destination's.
     */
    public static class CopyMethod
    {
        private final int step;
        private final int kind;

        CopyMethod(int step, int kind)
        {
            this.step = step;
            this.kind = kind;
        }

        /** Whether the field takes the source value in this step. */
        private boolean takesSource()
        {
            // Plain values change only in the copy step, and only for full and borrowed fields.
            // Peculiar and borrowed final fields keep the destination's value.
            return step == COPY && (kind == FULL || kind == BORROWED);
        }

        /**
         * Records dst as the copy of src when the two differ and no copy of src is known yet.
         */
        private static void record(Object src, Object dst, EI ei)
        {
            // The first record wins: a copy already known for src is never replaced here.
            if (src != null && dst != null && src != dst && ei != null && !ei.hasDstCopy(src)) {
                ei.setDstCopy(src, dst);
            }
        }

        /**
         * Copies a field whose object the destination already has (typically a final field made
         * by the constructor).
         */
        public void copy(Object src, Object dst, EI ei)
        {
            // Nothing is done when either side is missing or both are the same object.
            if (src == null || dst == null || src == dst) {
                return;
            }
            switch (kind) {
            case FULL:
                // Recorded before the deep copy, so that references back to src inside it find
                // dst.
                if (step == COPY) {
                    record(src, dst, ei);
                    AC.copy(src, dst, ei);
                } else if (step == NEW_INSTANCE || step == SET_DST_COPY) {
                    record(src, dst, ei);
                }
                break;
            case BORROWED:
                if (step == COPY) {
                    borrowedCopy(src, dst, ei);
                }
                break;
            default:
                // peculiar and borrowed final: the destination keeps its object, which stands
                // for the source's one from now on.
                if (step != PRE_COPY && step != DISPOSE) {
                    record(src, dst, ei);
                }
                break;
            }
        }

        /**
         * Copies a container of borrowed objects: the destination gets the copies of the source's
         * elements where copies were made, otherwise the same elements.
         */
        private static void borrowedCopy(Object src, Object dst, EI ei)
        {
            // The destination's container decides the kind; src must be of the same kind, or the
            // cast fails.
            if (dst instanceof S_2) {
                ((S_2)dst).shallowCopy((S_2)src, ei);
            } else if (dst instanceof RD) {
                ((RD)dst).setObject((SJ)AC.getDstCopy(((RD)src).getObjectIfThere(), ei));
            } else if (dst instanceof Object[]) {
                Object[] from = (Object[])src;
                Object[] to = (Object[])dst;
                // Only the common length is filled: 3 source and 5 destination elements fill slots
                // 0 to 2, and slots 3 and 4 keep their values.
                int n = Math.min(from.length, to.length);
                for (int i = 0; i < n; i++) {
                    to[i] = AC.getDstCopy(from[i], ei);
                }
            } else {
                // A single borrowed object cannot be replaced in a final field; its copy is the
                // destination's object.
                record(src, dst, ei);
            }
        }

        /**
         * Copies a field that may be replaced: returns the destination's new value.
         */
        public Object clone(Object src, Object dst, EI ei)
        {
            switch (kind) {
            case FULL:
                if (src == null) {
                    // A null source empties the field in the copy and new-instance steps. Other
                    // steps leave the destination's value.
                    return step == COPY || step == NEW_INSTANCE ? null : dst;
                }
                if (step == NEW_INSTANCE) {
                    // An object of the same class that the constructor already made is reused;
                    // otherwise the source's object gets its new instance now, filled in the
                    // copy step.
                    if (dst != null && dst != src && dst.getClass() == src.getClass()) {
                        record(src, dst, ei);
                        return dst;
                    }
                    return AC.newInstance(src, ei);
                }
                if (step == COPY) {
                    // Without a separate destination object of the same class, the field is
                    // replaced by a clone.
                    if (dst == null || dst == src || dst.getClass() != src.getClass()) {
                        return AC.clone(src, ei);
                    }
                    record(src, dst, ei);
                    AC.copy(src, dst, ei);
                    return dst;
                }
                if (step == SET_DST_COPY) {
                    record(src, dst, ei);
                }
                return dst;
            case BORROWED:
                return step == COPY ? AC.getDstCopy(src, ei) : dst;
            default:
                if (step != PRE_COPY && step != DISPOSE) {
                    record(src, dst, ei);
                }
                return dst;
            }
        }

        public Object assign(Object src, Object dst, EI ei)
        {
            return takesSource() ? src : dst;
        }

        public boolean assign(boolean src, boolean dst, EI ei)
        {
            return takesSource() ? src : dst;
        }

        public short assign(short src, short dst, EI ei)
        {
            return takesSource() ? src : dst;
        }

        public int assign(int src, int dst, EI ei)
        {
            return takesSource() ? src : dst;
        }

        public double assign(double src, double dst, EI ei)
        {
            return takesSource() ? src : dst;
        }
    }
}
