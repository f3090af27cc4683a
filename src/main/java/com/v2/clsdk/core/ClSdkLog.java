/*
 * Writes SDK messages to logcat under the fixed tag "ClSDK", gated by one static level. Each
 * method prints only when that level is at least its own threshold, so a larger level lets more
 * messages through, which is the reverse of how Android priorities rank. The public log calls add
 * a "[tag]" prefix to the message. printChunked then splits long text, and printToLogcat maps the
 * numeric level to the matching android.util.Log method. A separate player level is worked out
 * from the main level the first time it is read.
 */
package com.v2.clsdk.core;

import android.text.TextUtils;
import android.util.Log;

/**
 * Log
 */
public class ClSdkLog {

    /**
     * Starts at 0, so nothing except setLevel's own message prints until setLevel is called.
     * Example: at level 4, debug (needs 3) and info (needs 4) print, but warn (needs 5) and error
     * (needs 6) are dropped.
     */
    private static int level;

    /**
     * -1 means the player level has not been worked out yet; getPlayerLevel fills it in on the
     * first read.
     */
    private static int playerLevel = -1;

    public ClSdkLog() {
    }

    public static void setLevel(int level) {
        ClSdkLog.level = level;
        // Always printed, at verbose priority, whatever the new level is, because printChunked
        // applies no level gate of its own.
        printChunked(2, String.format("Set log level to %s", new Object[]{level}), (Throwable) null);
    }

    public static void logDebug(String tag, String message) {
        if (level >= 3) {
            printChunked(3, formatTag(tag, message), (Throwable) null);
        }

    }

    public static void logInfo(String tag, String message) {
        if (level >= 4) {
            printChunked(4, formatTag(tag, message), (Throwable) null);
        }

    }

    public static void logInfoWithError(String tag, String message, Throwable tr) {
        if (level >= 4) {
            printChunked(4, formatTag(tag, message), tr);
        }

    }

    public static void logWarn(String tag, String message) {
        if (level >= 5) {
            printChunked(5, formatTag(tag, message), (Throwable) null);
        }

    }

    public static void logError(String tag, String message) {
        if (level >= 6) {
            printChunked(6, formatTag(tag, message), (Throwable) null);
        }

    }

    public static void logErrorWithThrowable(String tag, String message, Throwable tr) {
        if (level >= 6) {
            printChunked(6, formatTag(tag, message), tr);
        }

    }

    /**
     * Only the exception's message goes into the text, followed by a space and the function name.
     * The throwable itself is not passed on, so no stack trace is printed.
     */
    public static void logException(String tag, Exception e, String function) {
        if (level >= 5) {
            printChunked(5, formatTagWithMessage(tag, e.getMessage(), function), (Throwable) null);
        }

    }

    public static void logDebugGated(String tag, String message) {
        // This is an equality test, not a threshold. Any other level, even a larger one, keeps
        // these messages silent, and when they do print they use debug priority.
        if (level == 10087) {
            printChunked(3, formatTag(tag, message), (Throwable) null);
        }

    }

    // Long messages are printed in chunks of 3072 characters
    private static void printChunked(int logLevel, String message, Throwable tr) {
        // Null or empty messages print nothing.
        if (!TextUtils.isEmpty(message)) {
            if ((long) message.length() <= 3072L) {
                printToLogcat(logLevel, message, tr);
            } else {
                // Each pass prints the first 3072 characters, and whatever is left is printed
                // after the loop. Any throwable is attached to every chunk.
                while (message.length() > 3072) {
                    String chunk = message.substring(0, 3072);
                    message = message.replace(chunk, "");
                    printToLogcat(logLevel, chunk, tr);
                }

                printToLogcat(logLevel, message, tr);
            }

        }
    }

    private static void printToLogcat(int logLevel, String message, Throwable tr) {
        // Levels other than 2 through 6 fall into the default branch and print at info priority.
        switch (logLevel) {
            case 2:
                if (tr == null) {
                    Log.v("ClSDK", message);
                } else {
                    Log.v("ClSDK", message, tr);
                }
                break;
            case 3:
                if (tr == null) {
                    Log.d("ClSDK", message);
                } else {
                    Log.d("ClSDK", message, tr);
                }
                break;
            case 4:
            default:
                if (tr == null) {
                    Log.i("ClSDK", message);
                } else {
                    Log.i("ClSDK", message, tr);
                }
                break;
            case 5:
                if (tr == null) {
                    Log.w("ClSDK", message);
                } else {
                    Log.w("ClSDK", message, tr);
                }
                break;
            case 6:
                if (tr == null) {
                    Log.e("ClSDK", message);
                } else {
                    Log.e("ClSDK", message, tr);
                }
        }

    }

    public static int getLevel() {
        return level;
    }

    private static String formatTag(String tag, String message) {
        return "[" + tag + "]" + message;
    }

    private static String formatTagWithMessage(String tag, String message1, String message2) {
        return "[" + tag + "]" + message1 + " " + message2;
    }

    public static int getPlayerLevel() {
        // Worked out only once. Later setLevel calls do not change the result unless
        // setPlayerLevel is also called. Example: level 255 gives 2, level 128 gives 1, and any
        // other level, including 0, gives 0.
        if (playerLevel == -1) {
            int level = getLevel();
            if (level == 255) {
                setPlayerLevel(2);
                logDebug("ClSDK", "Set player log level to 2.");
            } else if (level == 128) {
                setPlayerLevel(1);
            } else {
                setPlayerLevel(0);
                // This message goes through logDebug's own gate, so it only appears when the main
                // level is at least 3.
                logDebug("ClSDK", "Set player log level to 0.");
            }
        }

        return playerLevel;
    }

    public static void setPlayerLevel(int level) {
        playerLevel = level;
    }
}
