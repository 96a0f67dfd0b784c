package unnamed;

/** A cipher keyed, with its IV, through init. */
public interface KeyedCipher {
    void init(IvParameters parameters, boolean forEncryption);
}
