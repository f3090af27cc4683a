/*
 * Abstract base for bridge modules that adds nothing beyond WebFragmentContract.
 */
package com.arcsoft.closeli.hybirdbridge.host;

public abstract class BridgeModuleBase implements WebFragmentContract {
}
