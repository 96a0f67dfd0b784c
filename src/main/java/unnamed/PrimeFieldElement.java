/*
 * Represents an element of the integers modulo a given modulus, stored as a BigInteger value with
 * the modulus and an optional reduction constant that every derived element inherits. Each
 * arithmetic method reads other operands through getValue, forms the raw BigInteger result and
 * brings it back into range with multiplyMod or reduce, or with one conditional add or subtract
 * for addition-like steps, then wraps it in a new instance. reduce folds high bits using the
 * reduction constant when set and otherwise calls BigInteger.mod. sqrt picks one of three methods
 * by the modulus's low bits and verifies its candidate.
 */
package unnamed;

import java.math.BigInteger;
import java.util.Random;

public final class PrimeFieldElement extends AbstractCodec
{
    /**
     * Expected in 0..modulus−1; add2, subtract2, addOne and negate correct with a single step and
     * rely on this.
     */
    public final BigInteger value;
    public final BigInteger modulus;
    /**
     * When null, reduce uses BigInteger.mod; when set, the folding in reduce assumes modulus = 2^n
     * − reductionConstant with n = modulus.bitLength().
     */
    public final BigInteger reductionConstant;

    public PrimeFieldElement(BigInteger modulus, BigInteger reductionConstant,
                             BigInteger val)
    {
        this.modulus = modulus;
        this.reductionConstant = reductionConstant;
        value = val;
    }

    @Override
    public final FieldElement divide(FieldElement other)
    {
        BigInteger m = this.modulus;
        BigInteger curVal = this.value;
        BigInteger otherVal = other.getValue();
        // Division multiplies by the inverse of the other value from ModularMath.modInverse;
        // reductionConstant carries over unchanged.
        BigInteger divisor = ModularMath.modInverse(m, otherVal);
        BigInteger quotient = multiplyMod(curVal, divisor);
        return new PrimeFieldElement(m, reductionConstant, quotient);
    }

    @Override
    public final FieldElement sqrt()
    {
        // Zero and one are their own square roots and are returned as is.
        if(!this.isZero() && !this.isOne())
        {
            BigInteger m = this.modulus;
            // Only odd moduli are handled; bits 1 and 2 then choose a method by the modulus mod 4
            // and mod 8.
            if(m.testBit(0))
            {
                boolean mRem4Is3 = m.testBit(1);
                BigInteger rc = this.reductionConstant;
                BigInteger curVal = this.value;
                BigInteger one = BigIntConstants.ONE;
                if(mRem4Is3)
                {
                    // For modulus ≡ 3 mod 4, (m >> 2) + 1 equals (m + 1) / 4 and value^((m+1)/4)
                    // is a root when one exists; e.g. m = 7, value 2: 2^2 = 4 and 4^2 = 16 ≡ 2.
                    // Squaring back catches non-residues, which get null.
                    BigInteger exponent = m.shiftRight(2).add(one);
                    PrimeFieldElement root = new PrimeFieldElement(m, rc, curVal.modPow(exponent, m));
                    if(root.square().equals(this))
                    {
                        return root;
                    }
                    else
                    {
                        return null;
                    }
                }
                else
                {
                    BigInteger two = BigIntConstants.TWO;
                    if(m.testBit(2))
                    {
                        // For modulus ≡ 5 mod 8, mu = value^((m−5)/8), h2 = value^((m+3)/8) and k2
                        // = value^((m−1)/4), which is ±1 for a residue. Example m = 13, value 3:
                        // mu = 3, h2 = 9, k2 = 27 ≡ 1, and 9^2 = 81 ≡ 3.
                        BigInteger mu = curVal.modPow(m.shiftRight(3), m);
                        BigInteger h2 = this.multiplyMod(mu, curVal);
                        BigInteger k2 = this.multiplyMod(h2, mu);
                        if(k2.equals(one))
                        {
                            PrimeFieldElement sq = new PrimeFieldElement(m, rc, h2);
                            if(sq.square().equals(this))
                            {
                                return sq;
                            }
                            else
                            {
                                return null;
                            }
                        }
                        else
                        {
                            // When k2 is not 1, h2 is corrected by 2^((m−1)/4), since m >> 2 =
                            // (m−1)/4 here; for m = 13, value 10: h2 = 9, 9·8 = 72 ≡ 7 and 7^2 =
                            // 49 ≡ 10.
                            BigInteger adjusted = this.reduce(h2.multiply(two.modPow(m.shiftRight(2), m)));
                            PrimeFieldElement sq = new PrimeFieldElement(m, rc, adjusted);
                            if(sq.square().equals(this))
                            {
                                return sq;
                            }
                            else
                            {
                                return null;
                            }
                        }
                    }
                    else
                    {
                        // Remaining case, modulus ≡ 1 mod 8: Euler's criterion value^((m−1)/2) = 1
                        // confirms a residue first, so non-residues return null without entering
                        // the search.
                        BigInteger legendreExp = m.shiftRight(1);
                        if(curVal.modPow(legendreExp, m).equals(one))
                        {
                            // fourX becomes 4·value mod m by two doublings, each needing at most
                            // one subtraction because its input is below m.
                            BigInteger fourX = curVal.shiftLeft(1);
                            if(fourX.compareTo(m) >= 0)
                            {
                                fourX = fourX.subtract(m);
                            }
                            fourX = fourX.shiftLeft(1);
                            if(fourX.compareTo(m) >= 0)
                            {
                                fourX = fourX.subtract(m);
                            }
                            // The ladder computes Lucas terms at index k = (m + 1) / 2 with
                            // parameters P = g and Q = value.
                            BigInteger k = legendreExp.add(one);
                            BigInteger mMinusOne = m.subtract(one);
                            Random random = new Random();

                            // Lucas-sequence square root with a random non-residue discriminant
                            while(true)
                            {
                                // Draws g with the modulus's bit length, retrying until g < m and
                                // g^2 − 4·value is a non-residue, as this method requires.
                                BigInteger g = new BigInteger(m.bitLength(), random);
                                if(g.compareTo(m) < 0
                                    && this.reduce(g.multiply(g).subtract(fourX)).modPow(legendreExp, m).equals(mMinusOne))
                                {
                                    // Scans bits of k from the top down to just above its lowest
                                    // set bit, tracking Q powers ql and qh, U at the high index,
                                    // and V at the low and high indices.
                                    int kLength = k.bitLength();
                                    int kLsb = k.getLowestSetBit();
                                    int jj = kLength - 1;
                                    BigInteger ql = one;
                                    BigInteger qh = ql;
                                    BigInteger uh = qh;
                                    BigInteger vl = two;
                                    BigInteger vh = g;

                                    while(true)
                                    {
                                        ql = this.multiplyMod(ql, qh);
                                        if(jj < kLsb + 1)
                                        {
                                            break;
                                        }

                                        if(k.testBit(jj))
                                        {
                                            qh = this.multiplyMod(ql, curVal);
                                            uh = this.multiplyMod(uh, vh);
                                            vl = this.reduce(vh.multiply(vl).subtract(g.multiply(ql)));
                                            vh = this.reduce(vh.multiply(vh).subtract(qh.shiftLeft(1)));
                                        }
                                        else
                                        {
                                            uh = this.reduce(uh.multiply(vl).subtract(ql));
                                            vh = this.reduce(vh.multiply(vl).subtract(g.multiply(ql)));
                                            vl = this.reduce(vl.multiply(vl).subtract(ql.shiftLeft(1)));
                                            qh = ql;
                                        }

                                        --jj;
                                    }

                                    // The kLsb trailing zero bits of k are applied afterwards as
                                    // doublings of U and V, with t4 holding the matching Q power.
                                    BigInteger t1 = this.multiplyMod(ql, curVal);
                                    BigInteger t2 = this.reduce(uh.multiply(vl).subtract(ql));
                                    BigInteger t3 = this.reduce(vh.multiply(vl).subtract(g.multiply(ql)));
                                    BigInteger t4 = this.reduce(ql.multiply(t1));

                                    for(int step = 1; step <= kLsb; ++step)
                                    {
                                        t2 = this.multiplyMod(t2, t3);
                                        t3 = this.reduce(t3.multiply(t3).subtract(t4.shiftLeft(1)));
                                        t4 = this.reduce(t4.multiply(t4));
                                    }

                                    // If V^2 equals 4·value, V/2 is a root: an odd V is replaced
                                    // by m − V so the shift halves exactly, giving the negated
                                    // root, which squares to the same value.
                                    if(this.multiplyMod(t3, t3).equals(fourX))
                                    {
                                        return new PrimeFieldElement(m, rc,
                                            (t3.testBit(0) ? m.subtract(t3) : t3).shiftRight(1));
                                    }

                                    // A U other than ±1 returns null; with U equal to ±1 the outer
                                    // loop draws another g.
                                    if(!t2.equals(one) && !t2.equals(mMinusOne))
                                    {
                                        return null;
                                    }
                                }
                            }
                        }
                        else
                        {
                            return null;
                        }
                    }
                }
            }
            else
            {
                throw new RuntimeException("not done yet");
            }
        }
        else
        {
            return this;
        }
    }

    @Override
    public final int bitLength()
    {
        // Reports the modulus's bit length, not the value's.
        return this.modulus.bitLength();
    }

    @Override
    public final FieldElement square()
    {
        BigInteger curVal = this.value;
        BigInteger q = this.multiplyMod(curVal, curVal);
        return new PrimeFieldElement(this.modulus, this.reductionConstant, q);
    }

    @Override
    public final FieldElement squareAndAddProduct(FieldElement pt2, FieldElement pt3)
    {
        // Computes value^2 + pt2·pt3 with a single reduction at the end.
        BigInteger otherVal2 = pt2.getValue();
        BigInteger otherVal3 = pt3.getValue();
        BigInteger product2 = otherVal2.multiply(otherVal3);
        BigInteger curVal = this.value;
        BigInteger square = curVal.multiply(curVal);
        BigInteger q = square.add(product2);
        q = this.reduce(q);
        return new PrimeFieldElement(this.modulus, this.reductionConstant, q);
    }

    @Override
    public final FieldElement subtract2(FieldElement other)
    {
        BigInteger otherVal = other.getValue();
        BigInteger curVal = this.value;
        BigInteger res = curVal.subtract(otherVal);
        // Both operands lie below m, so the difference is above −m and one addition of m restores
        // the range.
        if(res.signum() < 0)
        {
            res = res.add(this.modulus);
        }

        return new PrimeFieldElement(this.modulus, this.reductionConstant, res);
    }

    @Override
    public final FieldElement invert()
    {
        BigInteger curVal = this.value;
        BigInteger negate = ModularMath.modInverse(this.modulus, curVal);
        return new PrimeFieldElement(this.modulus, reductionConstant, negate);
    }

    @Override
    public final FieldElement add2(FieldElement other)
    {
        BigInteger otherVal = other.getValue();
        BigInteger curVal = this.value;
        BigInteger res = curVal.add(otherVal);
        BigInteger m = this.modulus;
        // The sum is at most 2m − 2, so one subtraction suffices.
        if(res.compareTo(m) >= 0)
        {
            res = res.subtract(m);
        }

        return new PrimeFieldElement(m, reductionConstant, res);
    }

    @Override
    public final BigInteger getValue()
    {
        return this.value;
    }

    @Override
    public final FieldElement addOne()
    {
        BigInteger sum = this.value.add(BigIntConstants.ONE);
        BigInteger m = this.modulus;
        // Only m − 1 plus one reaches m, which wraps to zero.
        if(sum.compareTo(m) == 0)
        {
            sum = BigIntConstants.ZERO;
        }

        return new PrimeFieldElement(m, reductionConstant, sum);
    }

    @Override
    public final boolean equals(Object obj)
    {

        if(obj == this)
        {
            return true;
        }
        else if(!(obj instanceof PrimeFieldElement))
        {
            return false;
        }
        else
        {
            PrimeFieldElement pfe = (PrimeFieldElement)obj;
            // Equality and hashCode use modulus and value only, ignoring reductionConstant, so the
            // two stay consistent.
            return this.modulus.equals(pfe.modulus) && this.value.equals(pfe.value);
        }
    }

    @Override
    public final int hashCode()
    {
        return this.modulus.hashCode() ^ this.value.hashCode();
    }

    public final BigInteger multiplyMod(BigInteger a, BigInteger b)
    {
        BigInteger product = a.multiply(b);
        return this.reduce(product);
    }

    /**
     * With reductionConstant u set, each pass splits x into high part v and low qLen bits xr and
     * replaces x with v·u + xr, valid because 2^qLen ≡ u modulo the modulus; passes stop once x
     * has at most qLen + 1 bits, and repeated subtraction finishes.
     */
    public final BigInteger reduce(BigInteger x)
    {
        BigInteger q = this.modulus;
        BigInteger u = this.reductionConstant;
        if(u != null)
        {
            // Negative input is reduced as its absolute value and mirrored as modulus − x, so −3
            // with modulus 7 gives 7 − 3 = 4; a zero remainder stays zero.
            boolean negative = x.signum() < 0;
            if(negative)
            {
                x = x.abs();
            }

            int qLen = q.bitLength();
            boolean uIsOne = u.equals(BigIntConstants.ONE);

            BigInteger v;
            for(; x.bitLength() > qLen + 1; x = x.add(v))
            {
                v = x.shiftRight(qLen);
                BigInteger xr = x.subtract(v.shiftLeft(qLen));
                if(!uIsOne)
                {
                    v = v.multiply(u);
                }

                x = v;
                v = xr;
            }

            for(; x.compareTo(q) >= 0; x = x.subtract(q))
            {
                ;
            }

            if(negative && x.signum() != 0)
            {
                x = this.modulus.subtract(x);
            }

            return x;
        }
        else
        {
            // Without a constant, BigInteger.mod gives a non-negative result for a positive
            // modulus.
            return x.mod(q);
        }
    }

    @Override
    public final FieldElement multiply(FieldElement other)
    {
        BigInteger curVal = this.value;
        BigInteger otherVal = other.getValue();
        BigInteger product = multiplyMod(curVal, otherVal);
        return new PrimeFieldElement(this.modulus, reductionConstant, product);
    }

    @Override
    public final FieldElement multiplySubtractProduct(FieldElement pt2, FieldElement pt3, FieldElement pt4)
    {
        BigInteger otherVal2 = pt2.getValue();
        BigInteger otherVal3 = pt3.getValue();
        BigInteger otherVal4 = pt4.getValue();
        // Computes value·pt2 − pt3·pt4 with one reduction; reduce handles the negative difference.
        BigInteger product2 = otherVal3.multiply(otherVal4);
        BigInteger curVal = this.value;
        BigInteger specValue = curVal.multiply(otherVal2);
        BigInteger q = specValue.subtract(product2);
        q = this.reduce(q);
        return new PrimeFieldElement(this.modulus, this.reductionConstant, q);
    }

    @Override
    public final FieldElement multiplyAddProduct(FieldElement pt2, FieldElement pt3, FieldElement pt4)
    {
        BigInteger otherVal2 = pt2.getValue();
        BigInteger otherVal3 = pt3.getValue();
        BigInteger otherVal4 = pt4.getValue();
        BigInteger product2 = otherVal3.multiply(otherVal4);
        BigInteger curVal = this.value;
        BigInteger specValue = curVal.multiply(otherVal2);
        BigInteger q = specValue.add(product2);
        q = this.reduce(q);
        return new PrimeFieldElement(this.modulus, this.reductionConstant, q);
    }

    @Override
    public final FieldElement negate()
    {
        BigInteger curVal = this.value;
        // Zero is its own negation; m − 0 would leave m, outside the range.
        if(curVal.signum() == 0)
        {
            return this;
        }
        else
        {
            BigInteger negate = this.modulus.subtract(curVal);
            return new PrimeFieldElement(this.modulus, reductionConstant, negate);
        }
    }
}
