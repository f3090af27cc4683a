/*
 * Gives subclasses a cloud process for the whole test class. After each test, the main screens it
 * opened are left through MainScreen.leaveAll, and once all tests are done the cloud is stopped.
 */
package com.arcsoft.closeli;

import com.arcsoft.closeli.dhmain2.MainScreen;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * A test class that runs against the cloud stand-in: started before its tests, stopped after. The
 * main screens a test opened are stopped after it.
 */
public abstract class CloudTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        CloudStandIn.start();
    }

    /**
     * Runs after every test, so screens never carry over into the next test.
     */
    @After
    public void leaveMainScreens() throws Exception {
        MainScreen.leaveAll();
    }

    @AfterClass
    public static void stopCloud() {
        CloudStandIn.stop();
    }
}
