package org.draranex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherStartsBehindTheLockAndOpensOnceUnlocked() {
        DeviceKeyStore.install();
        AppTestSupport.relock();
        DraraNexActivity launcher = Robolectric.buildActivity(DraraNexActivity.class).setup().get();
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(DraraNexLockActivity.class.getName(), next.getComponent().getClassName());
        DraraNexLockActivity lock = Robolectric.buildActivity(DraraNexLockActivity.class, next).setup().get();
        assertNotNull(AppTestSupport.findText(lock.getWindow().getDecorView(), "Apri le impostazioni di sicurezza"));

        AppTestSupport.unlock();
        DraraNexActivity home = Robolectric.buildActivity(DraraNexActivity.class).setup().get();
        // Home first shows its loading state; a new user's home follows once the account is read.
        for (int i = 0; i < 10 && home.account == null; i++) {
            AppTestSupport.idle();
        }
        View screen = home.getWindow().getDecorView();
        assertNotNull(AppTestSupport.screen(home), AppTestSupport.findText(screen, "Prepara il tuo account"));
        assertNotNull(AppTestSupport.screen(home), AppTestSupport.findText(screen, "Ho gi\u00e0 un account"));
    }
}
