package com.global;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import testutil.Env;

/**
 * The start command, not a test (surefire runs it only by name; see README):
 * mvn -q test -Dtest=StartApp [-Duser_id=N] [-Dpack=N] [-Dbizid=N]
 * With the backend replacement running, it launches SplashScreen as the launcher does (or as the
 * deep link paptap://open?bizid=N does), with the manifest's meta-data or the values given, and
 * follows each screen it opens, printing what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        backend.BackendServer.start();
        Settings.Secure.putString(Env.ctx().getContentResolver(), Settings.Secure.ANDROID_ID, "start-app-device");
        for (String key : new String[]{"user_id", "pack"}) {
            if (System.getProperty(key) != null) Env.metaData(key, Integer.valueOf(System.getProperty(key)));
        }
        String bizid = System.getProperty("bizid");
        Intent intent = bizid == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse("paptap://open?bizid=" + bizid));
        Activity screen = Env.start(SplashScreen.class, intent);
        for (int hop = 0; screen != null && hop < 5; hop++) {
            Intent next = null;
            int toasts = ShadowToast.shownToastCount();
            for (int i = 0; i < 60 && next == null && !(screen.isFinishing() && i > 20); i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
                next = shadowOf(screen).getNextStartedActivity();
            }
            System.out.println("== " + screen.getClass().getName() + (screen.isFinishing() ? " (closed)" : ""));
            print(screen.getWindow().getDecorView());
            if (ShadowToast.shownToastCount() > toasts) System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            if (next == null || next.getComponent() == null) {
                System.out.println(next == null ? "   (no further screen)" : "-> asks the system for " + next);
                break;
            }
            String extras = "";
            for (String key : next.getExtras() == null ? new String[0] : next.getExtras().keySet().toArray(new String[0])) {
                Object value = next.getExtras().get(key);
                extras += " " + key + (value instanceof String ? "=" + value : "");
            }
            System.out.println("-> opens " + next.getComponent().getClassName() + extras);
            screen = Env.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        Env.closeActivities();
    }

    /** The texts of the shown views (a field's hint in brackets when it is empty). */
    private static void print(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0) System.out.println("   " + t.getText());
            else if (t.getHint() != null) System.out.println("   [" + t.getHint() + "]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
