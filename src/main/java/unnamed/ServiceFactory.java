/*
 * A task that builds one application service per index: 0 DelayedTaskScheduler, 1 InfoFetcher, 2
 * PersonaConnection, 3 TableController, 4 RecoveryCoordinator, 5 RecoveryDocumentManager, and any
 * other index NotificationController. Each call constructs a new instance bound to the
 * application, and nothing is cached here.
 */
package unnamed;

import org.draranex.app.DraraNexApplication;

/** Creates the application's services by index. */
public final class ServiceFactory implements Task {
    /**
     * Values above 5, and negative values, all produce a NotificationController.
     */
    public final int index;
    public final DraraNexApplication application;

    public ServiceFactory(DraraNexApplication application, int index) {
        this.index = index;
        this.application = application;
    }

    @Override
    public Object call() {
        switch (index) {
            case 0: return callIndex0();
            case 1: return callIndex1();
            case 2: return callIndex2();
            case 3: return callIndex3();
            case 4: return callIndex4();
            case 5: return callIndex5();
            default: return callIndex6();
        }
    }

    private Object callIndex0() {
        int COLUMN_EXCHANGE = DraraNexApplication.DEFAULT_FLAGS;
        return new DelayedTaskScheduler(application);
    }

    private Object callIndex1() {
        int COLUMN_EXCHANGE = DraraNexApplication.DEFAULT_FLAGS;
        return new InfoFetcher(application);
    }

    private Object callIndex2() {
        int COLUMN_EXCHANGE = DraraNexApplication.DEFAULT_FLAGS;
        return new PersonaConnection(application);
    }

    private Object callIndex3() {
        int COLUMN_EXCHANGE = DraraNexApplication.DEFAULT_FLAGS;
        return new TableController(application);
    }

    private Object callIndex4() {
        int COLUMN_EXCHANGE = DraraNexApplication.DEFAULT_FLAGS;
        return new RecoveryCoordinator(application);
    }

    private Object callIndex5() {
        int COLUMN_EXCHANGE = DraraNexApplication.DEFAULT_FLAGS;
        // Repeated calls with index 5 return distinct managers, each with its own state.
        return new RecoveryDocumentManager(application);
    }

    private Object callIndex6() {
        int COLUMN_EXCHANGE = DraraNexApplication.DEFAULT_FLAGS;
        return new NotificationController(application);
    }
}
