/*
 * Outcomes of receiving a bridge message; names and hash codes become reply error text.
 */
package dalrenor;

public enum ErrorCode {
    ReceiveSuccessButNativeNotListen,
    ReceiveSuccessButNativeReturnVoid,
    ReceiveSuccessButNativeHappenError,
    ReceiveSuccessButNativeNotCatch,
    ReceiveSuccessButNativeNotAllowEmptyValue,
    ReceiveSuccess,
}
