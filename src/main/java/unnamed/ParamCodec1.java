package unnamed;

import java.util.Map;

/**
 * ParamCodec's lambdas. Mode 1 writes one parameter entry as "key=value".
 */
public final class ParamCodec1 implements Transform {
    public final int mode;

    public ParamCodec1(int mode) {
        this.mode = mode;
    }

    @Override
    public Object invoke(Object value) {
        switch (this.mode) {
            case 1: {
                Map.Entry entry = (Map.Entry) value;
                return entry.getKey() + "=" + entry.getValue();
            }
            default:
                throw new IllegalStateException("ParamCodec1 mode " + this.mode);
        }
    }
}
