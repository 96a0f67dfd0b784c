package unnamed;

/**
 * The bytes that arrive beside a signed grant (a preview part); bytes() gives them.
 */
public interface PayloadBytes {
   byte[] bytes();
}
