package S;

/**
 * Anchor of a shape in the public API, in the terms of the drawing's host (cells on a sheet).
 * The host's client (W_2) converts it to and from client anchors.
 */
public interface IB
{
}
