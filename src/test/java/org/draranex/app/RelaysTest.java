package org.draranex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PosixFiles.class)
public class RelaysTest {
    @Before
    public void device() {
        DeviceKeyStore.install();
    }

    /** Taps the control that shows [text]: the text itself or the row that holds it. */
    static void tap(View root, String text) {
        View view = AppTestSupport.findText(root, text);
        assertNotNull(text + " not on screen:\n" + AppTestSupport.texts(root), view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppTestSupport.idle();
    }

    /** Opens the relays screen from home, as the user does. */
    static DraraNexRelaysActivity openRelays() {
        AppTestSupport.unlock();
        DraraNexActivity home = Robolectric.buildActivity(DraraNexActivity.class).setup().get();
        AppTestSupport.idle();
        System.out.println("HOME\n" + AppTestSupport.screen(home));
        tap(home.getWindow().getDecorView(), "I tuoi relay");
        Intent open = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(DraraNexRelaysActivity.class.getName(), open.getComponent().getClassName());
        DraraNexRelaysActivity relays = Robolectric.buildActivity(DraraNexRelaysActivity.class, open).setup().get();
        AppTestSupport.idle();
        return relays;
    }

    @Test
    public void withoutAnAccountTheScreenSendsToTheAccount() {
        AppTestSupport.unlock();
        // The home row and the table screens open it with this plain intent.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DraraNexRelaysActivity.class);
        DraraNexRelaysActivity relays = Robolectric.buildActivity(DraraNexRelaysActivity.class, open).setup().get();
        AppTestSupport.idle();
        View root = relays.getWindow().getDecorView();
        assertNotNull(AppTestSupport.screen(relays),
                AppTestSupport.findText(root, "Prima completa il tuo account: i relay si associano al tuo account."));
        tap(root, "Vai al tuo account");
        Intent next = Shadows.shadowOf(relays).getNextStartedActivity();
        assertEquals(DraraNexAccountActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(relays.isFinishing());
    }
}
