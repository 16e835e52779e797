package S;

import BI.EI;

/**
 * Shape-record factory of one drawing. Drawing n of the group owns the shape IDs
 * n * 1024 + 1, n * 1024 + 2, ...
 */
public class EZ
{
    /** The drawing a factory belongs to. */
    public interface Client
    {
    }

    final X_2 dgg;
    final int drawingId;
    /** Last shape number handed out in this drawing. */
    int lastShape;

    EZ(X_2 dgg, int drawingId)
    {
        this.dgg = dgg;
        this.drawingId = drawingId;
    }

    /**
     * A new shape record with the next free ID of this drawing.
     */
    public SZ I()
    {
        // Drawing 2's third shape gets ID 2 * 1024 + 3 = 2051.
        return new SZ(drawingId * 1024 + ++lastShape);
    }

    /**
     * A record with an ID read from a file; later IDs of the drawing follow it.
     */
    SZ I(int id)
    {
        // Reading ID 2060 in drawing 2 raises lastShape to at least 12, so the next new ID is
        // 2061.
        lastShape = Math.max(lastShape, id - drawingId * 1024);
        return new SZ(id);
    }

    /**
     * The factory of the copy of a drawing: in a copied drawing group the copy keeps the IDs of
     * the source, in the same group it gets a drawing number of its own.
     */
    public EZ makeDstCopyForClient(Client client, EI ei)
    {
        X_2 dst = (X_2) dgg.getDstCopy(ei);
        // In the same group the copy gets a new factory with a drawing number of its own.
        if (dst == dgg)
            return dgg.I(client);
        EZ copy = dst.I(client, drawingId, null);
        // The copy carries on after the source's last number, so new shapes do not reuse copied
        // IDs.
        copy.lastShape = lastShape;
        return copy;
    }

    /**
     * Records this factory as the copy of src.
     */
    public void setDstCopy(EZ src, EI ei)
    {
        ei.setDstCopy(src, this);
    }
}
