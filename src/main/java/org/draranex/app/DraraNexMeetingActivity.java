package org.draranex.app;

import android.app.Activity;

public final class DraraNexMeetingActivity extends Activity {
}
