package unnamed;

/**
 * The services a relay account lease's owner runs on, as ServiceAccessor hands them out: the slot
 * of the relay principal's certificate, the service registry, the settings, and the current
 * record of the account with the handle of its session.
 */
public final class LeaseServices {
    public final CertificateSlot certificateSlot;
    public final Object registry;
    public final Object settings;
    public final RecordBundle session;

    public LeaseServices(CertificateSlot certificateSlot, Object registry, Object settings, RecordBundle session) {
        this.certificateSlot = certificateSlot;
        this.registry = registry;
        this.settings = settings;
        this.session = session;
    }
}
