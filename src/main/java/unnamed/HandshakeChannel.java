/*
 * Secret store that also dispatches relay tasks and seals labelled data under a secret and policy.
 */
package unnamed;

public interface HandshakeChannel extends SecretStore {
   void dispatch(RelayTask first, BinaryOperation operation, RelayTask second);

   byte[] seal(String label, SharedSecret secret, byte[] data, RequestPolicy policy, DispatchTask4 task);
}
