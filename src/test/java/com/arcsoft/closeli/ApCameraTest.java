/*
 * Gives subclasses a running AP camera whose password is "garden12", once per class. JUnit runs
 * CloudTest's @BeforeClass first, so the cloud is already up when the camera starts.
 */
package com.arcsoft.closeli;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** A test class that runs against the cloud and an AP camera whose password is "garden12". */
public abstract class ApCameraTest extends CloudTest {

    @BeforeClass
    public static void startApCamera() throws Exception {
        ApCameraStandIn.start("garden12");
    }

    @AfterClass
    public static void stopApCamera() throws Exception {
        ApCameraStandIn.stop();
    }
}
