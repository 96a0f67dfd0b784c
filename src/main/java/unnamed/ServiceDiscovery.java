package unnamed;

import java.util.Collection;

/**
 * Finds the service providers a class loader offers.
 */
public abstract class ServiceDiscovery {
    public abstract Collection findServices(ClassLoader loader);
}
