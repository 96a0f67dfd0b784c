/*
 * Wraps a BigInteger as a NumberSource. Equality and hashing both use the wrapped number's value,
 * so two wrappers of equal values are equal and share a hash. toBigInteger returns the stored
 * instance itself.
 */
package unnamed;

import java.math.BigInteger;

public final class BigIntegerValue implements NumberSource
{
    public final BigInteger value;

    public BigIntegerValue(BigInteger value)
    {
        this.value = value;
    }

    @Override
    public final int sizeInBits()
    {
        return 1;
    }

    @Override
    public final BigInteger toBigInteger()
    {
        return value;
    }

    @Override
    public final boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (!(o instanceof BigIntegerValue))
        {
            return false;
        }

        BigIntegerValue other = (BigIntegerValue)o;

        return value.equals(other.value);
    }

    @Override
    public final int hashCode()
    {
        return value.hashCode();
    }
}
