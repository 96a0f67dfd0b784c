/*
 * Set an own key, then derive a shared secret into a buffer.
 */
package unnamed;

public interface KeyAgreement {
   void agree(ParameterSet2 key, byte[] buffer, int offset);

   int getKeySize();

   void setKey(ParameterSet2 key);
}
