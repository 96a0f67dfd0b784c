package unnamed;

import java.util.Map;

/**
 * Run under the contact graph's lock (mode 0): the account status with the number of contacts
 * the stored record holds.
 */
public final class ContactGraphTask implements Task {
    public final int mode;
    public final RecoveryKitStore store;

    public ContactGraphTask(int mode, RecoveryKitStore store) {
        this.mode = mode;
        this.store = store;
    }

    @Override
    public Object invoke() {
        AccountRecord record = this.store.state;
        int contacts = 0;
        if (record != null && record.body.length > 0) {
            Map body = PayloadCodec.decodeMap(record.body);
            if (body.containsKey("contacts")) {
                contacts = PayloadCodec.getList(body, "contacts").size();
            }
        }
        return this.store.buildStatus(Integer.valueOf(contacts));
    }
}
