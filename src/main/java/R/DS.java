package R;

import BI.NZ;

/**
 * Font part of a cell or shape format (FS implements it).
 */
public interface DS extends NZ
{
}
