package unnamed;

/**
 * Marks a key exchange whose server sends a key exchange message of its own, so the handshake
 * both writes and expects one.
 */
public interface TerminalFrame {
}
