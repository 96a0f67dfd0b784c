package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;

public interface ScalarGenerator {
    void initialize(BigInteger x, SecureRandom rand);

    BigInteger getOrder();

    boolean hasSecret();

    void verify(BigInteger r, BigInteger s, byte[] hash);
}
