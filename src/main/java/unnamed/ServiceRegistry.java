/*
 * Finds ListFactory providers through ServiceLoader for a given class loader, logs what was found,
 * and caches the list against that loader. getServices reloads only when the cached loader differs
 * from the one passed or has been collected. An instance built with registered false still loads
 * and logs the providers, but always hands back an empty list.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ServiceLoader;

public final class ServiceRegistry extends AbstractServiceRegistry {
    /**
     * A weak reference, so the cache does not keep a class loader alive. A null argument to
     * getServices never matches, so it reloads on every call.
     */
    public WeakReference<ClassLoader> loaderRef;
    public List services;
    public final boolean registered;

    public ServiceRegistry(boolean registered) {
        this.registered = registered;
    }

    public static List loadServices(boolean registered, ClassLoader classLoader) {
        ArrayList arrayList = new ArrayList();
        for (Object next : ServiceLoader.load(ListFactory.class, classLoader)) {
            // Any non-null provider fails the cast; only null entries are collected
            if (next != null) {
                throw new ClassCastException();
            }
            arrayList.add(null);
        }
        // A non-empty result is sorted, logged at the first log level and returned as an
        // unmodifiable list. An empty result is logged at the second level and returned as the
        // shared empty list.
        if (!arrayList.isEmpty()) {
            Collections.sort(arrayList, new ComparatorByIndex(6));
            AbstractServiceRegistry.log.p("ServiceLoader {}(s) {}: {}", ListFactory.class.getSimpleName(), registered ? "registered" : "detected", arrayList);
            return Collections.unmodifiableList(arrayList);
        }
        AbstractServiceRegistry.log.c("ServiceLoader {}(s) {}: []", ListFactory.class.getSimpleName(), registered ? "registered" : "detected");
        return Collections.EMPTY_LIST;
    }

    @Override
    public synchronized Collection getServices(ClassLoader classLoader) {
        WeakReference<ClassLoader> weakReference = this.loaderRef;
        ClassLoader classLoader2 = weakReference == null ? null : (ClassLoader) weakReference.get();
        if (classLoader2 == null || classLoader2 != classLoader) {
            List loaded = loadServices(this.registered, classLoader);
            this.loaderRef = new WeakReference<>(classLoader);
            // The loaded list is still used for logging as "detected", but an unregistered
            // registry caches nothing from it.
            this.services = !this.registered ? Collections.EMPTY_LIST : loaded;
        }
        return this.services;
    }
}
