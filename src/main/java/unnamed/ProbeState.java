/*
 * Plain mutable holder for a handler, a config block and an attempt count.
 */
package unnamed;

public final class ProbeState implements Flags {
   public Curve25519Field handler;
   public CodeBlock config;
   public int attempts;
}
