package T;

import R.JG;

/**
 * The regions and options of one filter run, made by F_2.getFilterInfo and read back by
 * F_2.extract.
 */
public class O_2 {

  F_2 filter;
  JG database;
  JG criteria;
  JG extractRegion;
  boolean extract;
  boolean unique;

  // scratch filters (Z_2): the column whose conditions are evaluated
  boolean cond1, cond2, and;
  /**
   * -1 until Z_2.getFilterInfo sets it. It is a sheet column; Z_2.matches subtracts the database's
   * first column to reach the filter.
   */
  int column = -1;

  public void I(F_2 f, JG db, JG crit, JG ext, boolean extract, boolean unique) {
    filter = f;
    database = db;
    criteria = crit;
    extractRegion = ext;
    this.extract = extract;
    this.unique = unique;
  }

  public JG getDBRegion() {
    return database;
  }

  public JG getCriteriaRegion() {
    return criteria;
  }
}
