/*
 * A single-method interface for supplying a current CertificateBase state.
 */
package unnamed;

public interface StateProvider {
    CertificateBase getState();
}
