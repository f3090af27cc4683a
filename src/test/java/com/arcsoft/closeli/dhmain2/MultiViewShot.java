package com.arcsoft.closeli.dhmain2;

import org.robolectric.annotation.GraphicsMode;

/**
 * MultiViewTest drawn with native graphics, saving target/multiview.png. Kept out of the suite
 * (by its name): a native library loads in one Robolectric sandbox only, and native graphics
 * takes a sandbox of its own. Run alone: /work/wt/t.sh MultiViewShot
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiViewShot extends MultiViewTest {
}
