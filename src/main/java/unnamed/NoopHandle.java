/*
 * ValueObserver that ignores both success and failure callbacks; toString returns a fixed label.
 */
package unnamed;

public final class NoopHandle extends ValueObserver {

    @Override // unnamed.ValueObserver
    public final void onFailure(Object obj) {
    }

    @Override // unnamed.ValueObserver
    public final void onSuccess(Object obj) {
    }

    @Override
    public final String toString() {
        return "NOOP_HANDLE";
    }
}
