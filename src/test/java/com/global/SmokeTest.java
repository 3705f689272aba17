package com.global;

import static org.junit.Assert.assertEquals;

import com.paptap.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void appContext() {
        assertEquals("PapTap", PaptapApplication.getAppContext().getString(R.string.app_name));
    }
}
