package org.draranex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private Application app;

    @Before
    public void device() {
        DeviceKeyStore.install();
        app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Delivers BOOT_COMPLETED to the receiver the manifest declares for it, as Android does after a boot. */
    private Intent boot() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        String receiver = app.getPackageManager().queryBroadcastReceivers(boot.setPackage(app.getPackageName()), 0)
                .get(0).activityInfo.name;
        assertEquals(DraraNexNotificationBootReceiver.class.getName(), receiver);
        app.registerReceiver(new DraraNexNotificationBootReceiver(), new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppTestSupport.idle();
        return Shadows.shadowOf(app).getNextStartedService();
    }

    /** The user has turned the alerts on (home, "Avvisi sul telefono", "Attiva"): the encrypted profile is stored. */
    private DraraNexActivity enableAlerts() {
        return enableAlerts(RelaysTest.readyAccount());
    }

    private DraraNexActivity enableAlerts(DraraNexActivity home) {
        RelaysTest.tap(home.getWindow().getDecorView(), "Avvisi sul telefono");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Attiva gli avvisi di DraraNex", Shadows.shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        Intent enable = Shadows.shadowOf(app).getNextStartedService();
        assertEquals("org.draranex.app.notifications.ENABLE", enable.getAction());
        return home;
    }

    @Test
    public void bootStartsTheListenerWhoseNotificationOpensTheApp() throws Exception {
        enableAlerts();
        // The phone restarts with no screen open: the new process keeps the stored profile but knows no choice yet.
        RelaysTest.homeScreen.pause().stop();
        unnamed.NotificationController controller = ((DraraNexApplication) app).getController();
        controller.choices.choice = null;
        Intent start = boot();
        assertNotNull("boot did not start the listener", start);
        assertEquals(DraraNexNotificationService.class.getName(), start.getComponent().getClassName());

        DraraNexNotificationService service =
                Robolectric.buildService(DraraNexNotificationService.class, start).create().startCommand(0, 1).get();
        Notification shown = Shadows.shadowOf(service).getLastForegroundNotification();
        assertEquals("draranex-listener-v1", shown.getChannelId());
        assertEquals("Avvisi in background abilitati", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(DraraNexActivity.class.getName(), tap.getComponent().getClassName());
        // Once the listener has synced with its stored profile, its notification still tells it is on.
        AppTestSupport.idle();
        Notification now = Shadows.shadowOf(app.getSystemService(NotificationManager.class)).getNotification(4101);
        assertEquals("Avvisi in background abilitati", now.extras.getString(Notification.EXTRA_TEXT));
        assertTrue("the restarted listener does not know the alerts are on", controller.choices.isEnabled());
        assertTrue("the restarted listener does not listen", controller.isActive());
    }

    /** Saves a relay configuration (the stand-in's) from home and returns the relay's address. */
    private static String addRelay(DraraNexActivity home) throws Exception {
        DraraNexRelaysActivity relays = RelaysTest.openRelays(home);
        String address;
        try (stubs.relay.RelayStandIn relay = RelaysTest.relayFor(relays)) {
            RelaysTest.importSetup(relays, relay);
            address = relay.address;
        }
        AppTestSupport.idle();
        return address;
    }

    @Test
    public void aRelayAddedWithTheAlertsOnJoinsTheirProfileAndStaysThereAfterABoot() throws Exception {
        DraraNexActivity home = enableAlerts();
        String address = addRelay(home);
        // Saving the relay configuration keeps the stored alert profile: the next boot starts the listener.
        RelaysTest.homeScreen.pause().stop();
        unnamed.NotificationController controller = ((DraraNexApplication) app).getController();
        controller.choices.choice = null;
        Intent start = boot();
        assertNotNull("the alerts were dropped when the relay was added", start);
        Robolectric.buildService(DraraNexNotificationService.class, start).create().startCommand(0, 1);
        AppTestSupport.idle();
        // The listener reads a profile that holds the relay's notify endpoint.
        Notification now = Shadows.shadowOf(app.getSystemService(NotificationManager.class)).getNotification(4101);
        assertEquals("Avvisi in background abilitati", now.extras.getString(Notification.EXTRA_TEXT));
        try (unnamed.NotificationReceiveProfile stored = controller.syncCoordinator.snapshot()) {
            java.util.List<unnamed.NotificationReceiveGroup> groups = stored.toProfileList();
            assertEquals("the profile does not hold the relay", 1, groups.size());
            assertEquals(address, groups.get(0).header.notify.primary);
        }
    }

    @Test
    public void turningTheAlertsOnPutsTheRelaysAlreadySavedInTheirProfile() throws Exception {
        DraraNexActivity home = RelaysTest.readyAccount();
        DraraNexRelaysActivity relays = RelaysTest.openRelays(home);
        String address;
        try (stubs.relay.RelayStandIn relay = RelaysTest.relayFor(relays)) {
            RelaysTest.importSetup(relays, relay);
            address = relay.address;
        }
        relays.finish();
        enableAlerts(home);
        AppTestSupport.idle();
        try (unnamed.NotificationReceiveProfile stored = ((DraraNexApplication) app).getController().syncCoordinator.snapshot()) {
            assertEquals(address, stored.toProfileList().get(0).header.notify.primary);
        }
    }

    @Test
    public void leavingTheAppLetsTheListenerListenAndComingBackRestartsIt() {
        enableAlerts();
        unnamed.NotificationController controller = ((DraraNexApplication) app).getController();
        Robolectric.buildService(DraraNexNotificationService.class, boot()).create().startCommand(0, 1);
        org.robolectric.android.controller.ActivityController<DraraNexActivity> screen = RelaysTest.homeScreen;
        screen.pause().stop();
        AppTestSupport.idle();
        assertTrue("the listener does not listen once the app is left", controller.isActive());

        screen.restart().resume();
        AppTestSupport.idle();
        assertFalse(controller.isActive());
        Intent again = Shadows.shadowOf(app).getNextStartedService();
        assertNotNull("coming back to the app does not restart the listener", again);
        assertEquals(DraraNexNotificationService.class.getName(), again.getComponent().getClassName());
        screen.pause().stop();
        AppTestSupport.idle();
        assertTrue(controller.isActive());
    }

    @Test
    public void disableFromTheNotificationStopsTheListenerForTheNextBootToo() throws Exception {
        enableAlerts();
        org.robolectric.android.controller.ServiceController<DraraNexNotificationService> running =
                Robolectric.buildService(DraraNexNotificationService.class, boot()).create().startCommand(0, 1);
        Notification shown = Shadows.shadowOf(running.get()).getLastForegroundNotification();
        assertEquals("Disattiva", shown.actions[0].title.toString());
        Intent disable = Shadows.shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        running.withIntent(disable).startCommand(0, 2);
        AppTestSupport.idle();
        assertTrue("the listener still runs", Shadows.shadowOf(running.get()).isStoppedBySelf());
        assertNull(boot());
    }

    @Test
    public void turnedOffFromHomeTheAlertsStayOffAfterABoot() {
        DraraNexActivity home = enableAlerts();
        RelaysTest.tap(home.getWindow().getDecorView(), "Avvisi sul telefono");
        AlertDialog on = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Avvisi sul telefono", Shadows.shadowOf(on).getTitle().toString());
        on.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertNull(boot());
        RelaysTest.tap(home.getWindow().getDecorView(), "Avvisi sul telefono");
        assertEquals("Attiva gli avvisi di DraraNex", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** Turns the alerts on from home; Android then starts the listener that "Attiva" asked for while the app stays open. */
    private DraraNexActivity listenerStartedWithTheAppOpen() {
        DraraNexActivity home = RelaysTest.readyAccount();
        RelaysTest.tap(home.getWindow().getDecorView(), "Avvisi sul telefono");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        Robolectric.buildService(DraraNexNotificationService.class, Shadows.shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        AppTestSupport.idle();
        return home;
    }

    @Test
    public void theAlertsTurnedOffWhileTheListenerRunsTurnOnAgain() {
        DraraNexActivity home = listenerStartedWithTheAppOpen();
        RelaysTest.tap(home.getWindow().getDecorView(), "Avvisi sul telefono");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        enableAlerts(home);
    }

    @Test
    public void aRelayAddedAfterTheListenerStartsWithTheAppOpenJoinsTheProfile() throws Exception {
        DraraNexActivity home = listenerStartedWithTheAppOpen();
        String address = addRelay(home);
        try (unnamed.NotificationReceiveProfile stored = ((DraraNexApplication) app).getController().syncCoordinator.snapshot()) {
            assertEquals("the profile does not hold the relay", address, stored.toProfileList().get(0).header.notify.primary);
        }
    }

    @Test
    public void withoutThePermissionAttivaAsksForItAndStoresNothing() {
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        DraraNexActivity home = RelaysTest.readyAccount();
        RelaysTest.tap(home.getWindow().getDecorView(), "Avvisi sul telefono");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                Shadows.shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(Shadows.shadowOf(app).getNextStartedService());
        // Nothing was stored: even with the permission, the next boot starts no listener.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertNull(boot());
    }

    @Test
    public void seatedAlertTellsNoNamesAndRespectsABlockedChannel() throws Exception {
        enableAlerts();
        DraraNexNotificationService service =
                Robolectric.buildService(DraraNexNotificationService.class, boot()).create().startCommand(0, 1).get();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertTrue(service.showSeatedAlert());
        Notification alert = Shadows.shadowOf(manager).getNotification(4103);
        assertEquals("draranex-pending-v1", alert.getChannelId());
        assertEquals("Qualcuno si \u00e8 seduto a un tuo tavolo. Apri DraraNex per verificare chi \u00e8 presente.",
                alert.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(DraraNexActivity.class.getName(),
                Shadows.shadowOf(alert.contentIntent).getSavedIntent().getComponent().getClassName());

        NotificationChannel channel = manager.getNotificationChannel("draranex-pending-v1");
        channel.setImportance(NotificationManager.IMPORTANCE_NONE);
        manager.createNotificationChannel(channel);
        manager.cancelAll();
        assertFalse(service.showGeneric());
        assertNull(Shadows.shadowOf(manager).getNotification(4102));
    }
}
