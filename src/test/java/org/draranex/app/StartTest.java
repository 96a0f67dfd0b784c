package org.draranex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherStartsBehindTheLockAndOpensOnceUnlocked() {
        AppTestSupport.relock();
        DraraNexActivity launcher = Robolectric.buildActivity(DraraNexActivity.class).setup().get();
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(DraraNexLockActivity.class.getName(), next.getComponent().getClassName());
        DraraNexLockActivity lock = Robolectric.buildActivity(DraraNexLockActivity.class, next).setup().get();
        assertNotNull(AppTestSupport.findText(lock.getWindow().getDecorView(), "Apri le impostazioni di sicurezza"));

        AppTestSupport.unlock();
        DraraNexActivity home = Robolectric.buildActivity(DraraNexActivity.class).setup().get();
        AppTestSupport.idle();
        assertTrue(AppTestSupport.screen(home), AppTestSupport.screen(home).length() > 0);
        System.out.println(AppTestSupport.screen(home));
    }
}
