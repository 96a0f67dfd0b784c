package unnamed;

import java.util.Arrays;

/**
 * The 12 words and the recovery file bytes of one account import. Steps run through execute get
 * both arrays (words first); close wipes them, and a closed session runs no more steps.
 */
public final class ImportSession implements AutoCloseable {
    private char[] phrase;
    private byte[] material;

    public ImportSession(char[] phrase, byte[] material) {
        this.phrase = phrase;
        this.material = material;
    }

    public final synchronized Object execute(BinaryOperation step) {
        if (phrase == null || material == null) {
            throw new IllegalStateException("IMPORT_SESSION_CLOSED");
        }
        return step.invoke(phrase, material);
    }

    @Override
    public final synchronized void close() {
        if (phrase != null) {
            Arrays.fill(phrase, '\0');
        }
        if (material != null) {
            Arrays.fill(material, (byte) 0);
        }
        phrase = null;
        material = null;
    }
}
