/*
 * Reads one named property inside a privileged action. Source 0 reads a java.security.Security
 * property, and source 1 or any other value reads a system property.
 */
package unnamed;

import java.security.PrivilegedAction;
import java.security.Security;

public final class PropertyReader implements PrivilegedAction {
  public final int source;
  public final String propertyName;

  public PropertyReader(int source, String propertyName) {
    this.source = source;
    this.propertyName = propertyName;
  }

  @Override
  public Object run() {
    int source = this.source;
    String propertyName = this.propertyName;
    switch (source) {
      case 0:
        return Security.getProperty(propertyName);
      case 1:
        return System.getProperty(propertyName);
      default:
        return System.getProperty(propertyName);
    }
  }
}
