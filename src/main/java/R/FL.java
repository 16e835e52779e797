package R;

import com.mirafen.CellException;

/**
 * Exception for validation rule errors; the no-argument form uses eGeneric.
 */
public class FL extends BI.UC {

  /** Generic error. */
  public final static CellException.EType eGeneric = new CellException.EType(AG.class, 1073741849, (short) 42);

  /** Bad validation rule. */
  public static final CellException.EType eBadValidationRule = new CellException.EType(AG.class, 1073741858, (short) 40);

  /** No formula with rule. */
  public static final CellException.EType eNoFormulaWithRule = new CellException.EType(AG.class, 1073741856, (short) 40);

  public FL() {
    super(eGeneric);
  }

  /**
   * Constructs an exception of the given type.
   *
   * @param  aExceptionType  Exception type.
   */
  public FL(CellException.EType aExceptionType) {
    super(aExceptionType);
  }
  
}
