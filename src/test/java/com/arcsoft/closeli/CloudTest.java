package com.arcsoft.closeli;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** A test class that runs against the cloud stand-in: started before its tests, stopped after. */
public abstract class CloudTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        CloudStandIn.start();
    }

    @AfterClass
    public static void stopCloud() {
        CloudStandIn.stop();
    }
}
