/*
 * A final, member-less subclass of AF; everything comes from AF.
 */
package S;

import BI.AF;

public final class AI extends AF
{
}
