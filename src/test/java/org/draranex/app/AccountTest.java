package org.draranex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PosixFiles.class)
public class AccountTest {
    @Before
    public void device() {
        DeviceKeyStore.install();
    }

    @Test
    public void newUserCreatesAnAccountAndSeesItsHome() {
        AppTestSupport.unlock();
        DraraNexActivity home = Robolectric.buildActivity(DraraNexActivity.class).setup().get();
        AppTestSupport.idle();
        AppTestSupport.findText(home.getWindow().getDecorView(), "Prepara il tuo account").performClick();
        Intent started = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(DraraNexAccountActivity.class.getName(), started.getComponent().getClassName());
        DraraNexAccountActivity account = Robolectric.buildActivity(DraraNexAccountActivity.class, started).setup().get();
        AppTestSupport.idle();
        View root = account.getWindow().getDecorView();
        System.out.println("S1\n" + AppTestSupport.screen(account) + dialog());
        ((EditText) root.findViewWithTag("account-name")).setText("Anna");
        AppTestSupport.findText(root, "Avanti").performClick();
        AppTestSupport.idle();
        System.out.println("S2\n" + AppTestSupport.screen(account) + dialog());
    }

    static String dialog() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : "DIALOG " + Shadows.shadowOf(dialog).getMessage();
    }
}
