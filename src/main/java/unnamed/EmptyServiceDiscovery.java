/*
 * Service discovery that ignores the class loader and always returns an empty immutable list.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;

public final class EmptyServiceDiscovery extends ServiceDiscovery {
   @Override
   public final Collection findServices(ClassLoader loader) {
      return Collections.EMPTY_LIST;
   }
}
