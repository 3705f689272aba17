package testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.global.PaptapApplication;
import com.paptap.R;

import devTools.appHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Test support: the backend replacement, the session SplashScreen leaves, meta-data, waiting. */
public class Env {
    private static final List<ActivityController<?>> activities = new ArrayList<>();

    /** Starts an activity as the system would (created, started, resumed, shown). */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        activities.add(controller);
        return controller.setup().get();
    }

    /** Closes the activities a test started, so that nothing of theirs runs on into the next test. */
    public static void closeActivities() {
        for (ActivityController<?> controller : activities) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app itself
            }
        }
        activities.clear();
    }

    /** The next activity from starts whose class name begins with name, or whose action is name (others, such as permission requests, are passed). */
    public static Intent started(Activity from, String name) {
        Intent[] next = {null};
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && (name.equals(next[0].getAction())
                || next[0].getComponent() != null && next[0].getComponent().getClassName().startsWith(name)));
        return next[0];
    }

    public static Context ctx() {
        return PaptapApplication.getAppContext();
    }

    /** Starts the backend replacement and stores its URLs in the session as SplashScreen does. */
    public static void backend() {
        backend.BackendServer.start();
        Context c = ctx();
        appHelpers.setSession("paptapUrl", "https://" + c.getString(R.string.paptap_domain), c);
        appHelpers.setSession("themeUrl", "https://" + c.getString(R.string.theme_domain) + "/paptap", c);
        appHelpers.setSession("storageUrl", "https://" + c.getString(R.string.theme_domain) + "/bobile", c);
    }

    /** Sets a manifest meta-data value (user_id, pack, ...) for this test. */
    public static void metaData(String key, Object value) {
        PackageInfo info = shadowOf(ctx().getPackageManager()).getInternalMutablePackageInfo(ctx().getPackageName());
        if (value instanceof Integer) info.applicationInfo.metaData.putInt(key, (Integer) value);
        else info.applicationInfo.metaData.putString(key, String.valueOf(value));
    }

    /** Runs the main looper until the condition holds (background calls post their results there). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
