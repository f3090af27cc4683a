/*
 * Holds shared bridge settings, the key strings used in device JSON, and the formatter that turns
 * an ErrorCode into reply text.
 */
package dalrenor;

public class HybridConstants {
    public static String LOG_TAG = "CLXHybridModule: ";
    public static Boolean IS_DEV = true;

    public enum AddDeviceType{
        AddByScan,
        AddByRadio,
        AddByWire,
        AddByApLink,
    }

    public static final String CLXHybridKeyDeviceName = "deviceName";
    public static final String CLXHybridKeySerialNumber = "serial";
    public static final String CLXHybridKeyDeviceID = "deviceId";
    public static final String CLXHybridKeyMode = "mode";
    public static final String CLXHybridKeySignal = "signal";
    public static final String CLXHybridKeyIsAdded = "isAdded";
    public static final String CLXHybridKeyMacAddress = "mac";
    public static final String CLXHybridKeySSID = "ssid";
    public static final String CLXHybridKeyBSSID = "bssid";
    public static final String CLXHybridKeyEncryption = "encryption";
    public static final String CLXHybridKeyBConnected = "bConnected";

    /**
     * Produces the constant's name followed by its hashCode(), e.g.
     * "ReceiveSuccessButNativeNotListen code: " plus that number; HybridContext sends this back to
     * the page or uses it as a Promise rejection message.
     */
    public static String createErrorInfo(ErrorCode errorCode) {
        return errorCode.name() + " code: "+ errorCode.hashCode();
    }
}
