package unnamed;

/**
 * A polynomial over a GaloisField. coefficients[0] is the coefficient of the highest power;
 * leading zeros are dropped, so the zero polynomial is the single coefficient 0.
 */
public final class GaloisPolynomial {
    public final GaloisField field;
    public final int[] coefficients;

    public GaloisPolynomial(GaloisField field, int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.field = field;
        int length = coefficients.length;
        if (length > 1 && coefficients[0] == 0) {
            int firstNonZero = 1;
            while (firstNonZero < length && coefficients[firstNonZero] == 0) {
                firstNonZero++;
            }
            if (firstNonZero == length) {
                this.coefficients = new int[]{0};
            } else {
                this.coefficients = new int[length - firstNonZero];
                System.arraycopy(coefficients, firstNonZero, this.coefficients, 0, this.coefficients.length);
            }
        } else {
            this.coefficients = coefficients;
        }
    }

    public int degree() {
        return this.coefficients.length - 1;
    }

    public boolean isZero() {
        return this.coefficients[0] == 0;
    }

    /** The coefficient of x^degree. */
    public int coefficient(int degree) {
        return this.coefficients[this.coefficients.length - 1 - degree];
    }

    public int evaluateAt(int a) {
        if (a == 0) {
            return coefficient(0);
        }
        if (a == 1) {
            int result = 0;
            for (int c : this.coefficients) {
                result ^= c;
            }
            return result;
        }
        int result = this.coefficients[0];
        for (int i = 1; i < this.coefficients.length; i++) {
            result = this.field.multiply(a, result) ^ this.coefficients[i];
        }
        return result;
    }

    /** The sum, which in characteristic 2 is also the difference. */
    public GaloisPolynomial add(GaloisPolynomial other) {
        if (isZero()) {
            return other;
        }
        if (other.isZero()) {
            return this;
        }
        int[] smaller = this.coefficients;
        int[] larger = other.coefficients;
        if (smaller.length > larger.length) {
            int[] swap = smaller;
            smaller = larger;
            larger = swap;
        }
        int[] sum = new int[larger.length];
        int lengthDiff = larger.length - smaller.length;
        System.arraycopy(larger, 0, sum, 0, lengthDiff);
        for (int i = lengthDiff; i < larger.length; i++) {
            sum[i] = smaller[i - lengthDiff] ^ larger[i];
        }
        return new GaloisPolynomial(this.field, sum);
    }

    public GaloisPolynomial multiply(GaloisPolynomial other) {
        if (isZero() || other.isZero()) {
            return this.field.zero;
        }
        int[] a = this.coefficients;
        int[] b = other.coefficients;
        int[] product = new int[a.length + b.length - 1];
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < b.length; j++) {
                product[i + j] ^= this.field.multiply(a[i], b[j]);
            }
        }
        return new GaloisPolynomial(this.field, product);
    }

    public GaloisPolynomial multiplyScalar(int scalar) {
        if (scalar == 0) {
            return this.field.zero;
        }
        if (scalar == 1) {
            return this;
        }
        int[] product = new int[this.coefficients.length];
        for (int i = 0; i < product.length; i++) {
            product[i] = this.field.multiply(this.coefficients[i], scalar);
        }
        return new GaloisPolynomial(this.field, product);
    }

    /** This polynomial times coefficient * x^degree. */
    public GaloisPolynomial multiplyByMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        if (coefficient == 0) {
            return this.field.zero;
        }
        int[] product = new int[this.coefficients.length + degree];
        for (int i = 0; i < this.coefficients.length; i++) {
            product[i] = this.field.multiply(this.coefficients[i], coefficient);
        }
        return new GaloisPolynomial(this.field, product);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(8 * degree());
        for (int degree = degree(); degree >= 0; degree--) {
            int c = coefficient(degree);
            if (c != 0) {
                if (result.length() > 0) {
                    result.append(" + ");
                }
                if (degree == 0 || c != 1) {
                    result.append(c);
                }
                if (degree != 0) {
                    result.append(degree == 1 ? "x" : "x^" + degree);
                }
            }
        }
        return result.length() == 0 ? "0" : result.toString();
    }
}
