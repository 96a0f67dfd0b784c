package org.draranex.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PosixFiles.class)
public class MeetingProbe {
    static void tap(Activity a, String text) {
        View v = AppTestSupport.findText(a.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError(text + " in\n" + AppTestSupport.screen(a));
        v.performClick();
        AppTestSupport.idle();
    }

    @Test
    public void probe() {
        DeviceKeyStore.install();
        Robolectric.setupContentProvider(AccountTest.Documents.class, AccountTest.Documents.AUTHORITY);
        AppTestSupport.unlock();
        DraraNexAccountActivity account = Robolectric.buildActivity(DraraNexAccountActivity.class).setup().get();
        AppTestSupport.idle();
        ((EditText) account.getWindow().getDecorView().findViewWithTag("account-name")).setText("Anna");
        tap(account, "Avanti");
        tap(account, "Le ho scritte tutte, nell\u2019ordine");
        tap(account, "Le ho scritte");
        account.getWindow().getDecorView().findViewWithTag("account-save-kit").performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(account).getNextStartedActivityForResult();
        Shadows.shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + AccountTest.Documents.AUTHORITY + "/document/kit")));
        AppTestSupport.idle();
        System.out.println("ACCOUNT\n" + AppTestSupport.screen(account));
        account.finish();
        DraraNexMeetingActivity meeting = Robolectric.buildActivity(DraraNexMeetingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DraraNexMeetingActivity.class)).setup().get();
        AppTestSupport.idle();
        System.out.println("M1\n" + AppTestSupport.screen(meeting));
        unnamed.MeetingPage p = meeting.meetingState;
        System.out.println("STATE acct=" + (p.account == null ? null : p.account.status + "/" + p.account.label + "/" + p.account.detail + "/" + p.account.expiresAt + "/" + p.account.needsKit) + " sub=" + p.subtitle + " note=" + p.note + " title=" + p.title + " relay=" + p.relay + " left=" + p.leftPanel + " load=" + p.isLoading + " pages=" + p.pages);
    }
}
