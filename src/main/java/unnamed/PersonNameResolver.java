/*
 * Acts as a Transform with two behaviours picked by constructor argument order: roster first gives
 * mode 0, activity first gives mode 1. Mode 0 turns an account id into a display name by trying
 * the roster entries, then the participants of the activity's current table, then a fixed fallback
 * text. Mode 1 takes a relay option and, when the activity is in a suitable state, configures its
 * flow buffer with the catalog relay and that option's equivalent, then redraws the relay panel.
 */
package unnamed;

import java.util.List;

import org.draranex.app.DraraNexTavoloActivity;

public final class PersonNameResolver implements Transform {
    public final RosterMessage source;
    public final DraraNexTavoloActivity activity;
    public final int mode;

    public PersonNameResolver(RosterMessage rosterMessage, DraraNexTavoloActivity tavoloActivity) {
        this.mode = 0;
        this.source = rosterMessage;
        this.activity = tavoloActivity;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.mode) {
            case 0: {
                String s = (String) obj;
                int zero = DraraNexTavoloActivity.DEFAULT_ZERO;
                s.getClass();
                SocialKnownContact contact = null;
                // The first roster entry with a matching account id wins; its name is used only if
                // non-null, and otherwise the table is tried.
                for (Object item : (List) this.source.entries) {
                    if (((SocialKnownContact) item).accountId.equals(s)) {
                        contact = (SocialKnownContact) item;
                        break;
                    }
                }
                if (contact != null) {
                    String name = contact.displayName;
                    if (name != null) {
                        return name;
                    }
                }
                SocialTableSnapshot table = this.activity.currentTable2;
                if (table != null) {
                    Entry participant = null;
                    for (Object item : table.participants) {
                        if (((Entry) item).accountId.equals(s)) {
                            participant = (Entry) item;
                            break;
                        }
                    }
                    if (participant != null) {
                        // Unlike the roster branch, this returns a matching participant's
                        // displayName even when it is null.
                        return participant.displayName;
                    }
                }
                // Reached when neither source has the id or when there is no current table.
                return "una persona";
            }
            default: {
                RelayOption option = (RelayOption) obj;
                int zero = DraraNexTavoloActivity.DEFAULT_ZERO;
                option.getClass();
                // The update is skipped unless the activity is active, its state is not collapsed
                // and its cards are not built yet; either way UnitType.a is returned.
                if (this.activity.active && !this.activity.state.collapsed && !this.activity.cardsBuilt) {
                    MultiModeCodec codec = this.activity.flowBuffer;
                    RelayCatalog catalog = (RelayCatalog) this.source.peer;
                    if (codec != null) {
                        codec.forEncryption = true;
                        codec.primary = catalog.relay;
                        // The secondary relay is the catalog's equivalent of the chosen option,
                        // and the panel is rendered only after all three fields are set.
                        codec.secondary = catalog.findEquivalent(option);
                        this.activity.renderRelayPanel();
                    } else {
                        throw null;
                    }
                }
                return UnitType.a;
            }
        }
    }

    public PersonNameResolver(DraraNexTavoloActivity tavoloActivity, RosterMessage rosterMessage) {
        this.mode = 1;
        this.activity = tavoloActivity;
        this.source = rosterMessage;
    }
}
