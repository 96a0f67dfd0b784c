/*
 * Pairs a handshake-step class with a private copy of its bytes; toString shows only the class,
 * never the byte contents.
 */
package unnamed;

import java.util.Arrays;

public final class SemanticArtifact {
    public final HandshakeStep artifactClass;
    public final byte[] bytes;

    public SemanticArtifact(HandshakeStep artifactClass, byte[] bytes) {
       this.artifactClass = artifactClass;
       this.bytes = Arrays.copyOf(bytes, bytes.length);
    }

    @Override
    public final String toString() {
       return "B1SemanticArtifact(class=" + this.artifactClass + ")";
    }
}
