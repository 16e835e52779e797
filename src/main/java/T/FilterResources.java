package T;

import BI.JF;
import BI.SB;

public class FilterResources extends JF implements JF.UIClassGroup {

  protected static final String resourceNames[] = {
	"rscBadExtractRange",
    "rscOnlyCopyToActiveSheet"
  };

  protected static final String EMPTY[] = new String[] {
  };

  private static final String[] messages = {
    "\u00016\0The extract range has a missing or illegal field name.",
    "\u00014\0You can only copy filtered data to the active sheet.",
  };

  private static int classId = I();
  private static SB cache = new SB(4);

  @Override
public String getResourceData(int index) {
    String result = null;

    index = I(index, 0x40000000);

    if (index >= 0)
      result = messages[index];

    return result;
  }

  public FilterResources() {
    super(classId);
  }

}
