/*
 * Declares one way to obtain a SecretStorage, through getPayload().
 */
package unnamed;

public interface PayloadProvider {
    SecretStorage getPayload();
}
