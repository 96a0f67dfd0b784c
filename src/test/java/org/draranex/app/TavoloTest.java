package org.draranex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import unnamed.AppLockGate;
import unnamed.KitState;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PosixFiles.class)
public class TavoloTest {
    @Before
    public void device() {
        DeviceKeyStore.install();
    }

    private static DraraNexTavoloActivity open(Intent intent) {
        DraraNexTavoloActivity tavolo = Robolectric.buildActivity(DraraNexTavoloActivity.class, intent).setup().get();
        AppTestSupport.idle();
        return tavolo;
    }

    private static String started(android.app.Activity activity) {
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void tavoliFromTheHomeBarShowsTheTablesAndAsksForTheAccountFirst() {
        AppTestSupport.unlock();
        DraraNexActivity home = Robolectric.buildActivity(DraraNexActivity.class).setup().get();
        AppTestSupport.idle();
        AppTestSupport.findText(home.getWindow().getDecorView(), "Tavoli").performClick();
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(DraraNexTavoloActivity.class.getName(), next.getComponent().getClassName());

        DraraNexTavoloActivity tavolo = open(next);
        View root = tavolo.getWindow().getDecorView();
        String screen = AppTestSupport.screen(tavolo);
        assertNotNull(screen, AppTestSupport.findText(root, "I tavoli"));
        assertNotNull(screen, AppTestSupport.findText(root,
                "Prima prepara il tuo account: il nome, le 12 parole e il file per ritrovarlo."));
        // The account the screen gates on was read through the app's account authority.
        assertEquals(KitState.ABSENT, tavolo.state.session.status);

        AppTestSupport.findText(root, "Prepara il tuo account").performClick();
        assertEquals(DraraNexAccountActivity.class.getName(), started(tavolo));
    }

    @Test
    public void theKeptGiftsEntryOpensOnTheGiftListAndBackLeavesTheTables() {
        AppTestSupport.unlock();
        DraraNexTavoloActivity tavolo = open(new Intent(RuntimeEnvironment.getApplication(), DraraNexTavoloActivity.class)
                .putExtra("org.draranex.app.PLACE", "gifts"));
        View root = tavolo.getWindow().getDecorView();
        assertNotNull(AppTestSupport.screen(tavolo), AppTestSupport.findText(root, "I regali"));
        assertNotNull(AppTestSupport.findText(root, "copie che hai scelto di tenere"));
        assertNull(AppTestSupport.findText(root, "I tavoli"));
        assertNull(AppTestSupport.findText(root, "Tavoli"));
        tavolo.onBackPressed();
        assertTrue(tavolo.isFinishing());
    }

    @Test
    public void whileTheAppIsLockedTheTablesStayClosedAndTheLockOpens() {
        // The app lock as it stands after five minutes away: closed until the owner passes it again.
        synchronized (AppLockGate.lockState) {
            AppLockGate.lockState.active = false;
        }
        DraraNexTavoloActivity tavolo = open(new Intent(RuntimeEnvironment.getApplication(), DraraNexTavoloActivity.class));
        assertEquals(DraraNexLockActivity.class.getName(), started(tavolo));
        assertNull(AppTestSupport.findText(tavolo.getWindow().getDecorView(), "I tavoli"));
        assertNull(tavolo.state.session);
    }
}
