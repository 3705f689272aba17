package com.jaltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.global.ShortCut;
import com.models.bizManager;
import com.models.customerManager;

import devTools.appHelpers;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

import testutil.Env;
import user.userData;

/** The business app on each of its four layouts (businesses 11..14), started from ShortCut as SplashScreen starts it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LayoutsTest {
    private final int layout;
    private final String biz;

    public LayoutsTest(int layout) {
        this.layout = layout;
        this.biz = String.valueOf(10 + layout);
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "layout {0}")
    public static List<Object[]> layouts() {
        return Arrays.asList(new Object[]{1}, new Object[]{2}, new Object[]{3}, new Object[]{4});
    }

    @Before
    public void setUp() {
        Env.backend();
        String device = "shell-layout" + layout;
        Settings.Secure.putString(Env.ctx().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        userData.deviceID = device;
        appHelpers.setSession("firstRun", "1");
        appHelpers.setSession("openWelcome", "0");
        customerManager.registerGuestCustomer(biz);
        bizManager.setBizData(Integer.parseInt(biz));
    }

    static extendLayouts open(Bundle extras) {
        ShortCut sc = Robolectric.buildActivity(ShortCut.class, new Intent(Env.ctx(), ShortCut.class).putExtras(extras)).setup().get();
        Env.waitFor(() -> shadowOf(sc).peekNextStartedActivity() != null);
        Intent next = shadowOf(sc).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<extendLayouts> type = (Class<extendLayouts>) Class.forName(next.getComponent().getClassName());
            extendLayouts a = Robolectric.buildActivity(type, next).setup().get();
            Env.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("Menu") != null);
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void opensTheBusinessOnItsLayout() {
        Bundle b = new Bundle();
        b.putString("biz_id", biz);
        b.putString("fromsplash", "1");
        extendLayouts a = open(b);
        assertEquals("Layout" + layout, a.getClass().getSimpleName());
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("Menu") instanceof Modules_Fragment);
    }
}
