package unnamed;

import java.util.HashMap;

/** Parameter sets looked up by their numeric type code. */
public final class ParamTable extends HashMap<Integer, Object> {
}
