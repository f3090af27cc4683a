package com.arcsoft.privarex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void manifestApplicationRunsItsStartUp() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof IPCamApplication);
        assertSame(RuntimeEnvironment.getApplication(), IPCamApplication.getAppContext());
        assertNotNull(IPCamApplication.getWorkerHandler());
        assertTrue(StoragePaths.getCacheDir().endsWith("/"));
    }
}
