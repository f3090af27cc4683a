/*
 * Wraps single camera commands in a BackgroundTask each: runInBackground makes one call on the
 * given CameraSessionApi for srcId and logs before and after, and onPostExecute hands the outcome
 * to the callback if one is given. Every setter returns a two-element Integer array holding the
 * session's result code followed by the value passed in, so callers can apply the value they sent.
 * formatSdCard returns only the code, and getSdCardUsage returns a filled SDCardUsage. No state is
 * shared: each call starts a fresh task.
 */
package com.arcsoft.closeli.aplink.command;

import com.arcsoft.privarex.AppLog;
import com.arcsoft.fullrelayjni.SDCardInfo;
import com.privarex.task.BackgroundTask;
import com.e.a.camera.CameraSessionApi;
import com.v2.clhttpclient.api.request.ResultCallback;

public class ApSettingCommands {

    /**
     * Same tag as the settings fragment, so command logs sit under the screen's tag.
     */
    private static final String tag = "APSettingDetail";

    /**
     * @param callback receives the result code of the format command
     */
    public static void formatSdCard(CameraSessionApi session, String srcId, ResultCallback<Integer> callback) {
        // The task takes no input; session and srcId are captured from the enclosing method.
        new BackgroundTask<Void, Void, Integer>() {

            @Override
            protected Integer runInBackground(Void... param) {
                AppLog.info(tag, String.format("getSDCardInfo start:srcId=[%s]", srcId));
                // The raw code from formatSDCard is passed on unchanged; any meaning of its values
                // comes from the session.
                int result = session.formatSDCard(srcId);
                AppLog.info(tag, "getSDCardInfo result:" + result);
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // A null callback is allowed and just drops the result; every method below follows
                // the same rule.
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        }.execute();
    }

    public static void getSdCardUsage(CameraSessionApi session, String srcId, ResultCallback<SDCardInfo.SDCardUsage> callback) {
        new BackgroundTask<Void, Void, SDCardInfo.SDCardUsage>() {

            @Override
            protected SDCardInfo.SDCardUsage runInBackground(Void... param) {
                AppLog.info(tag, String.format("getSDCardInfo start:srcId=[%s]", srcId));
                // A fresh SDCardUsage is passed to getSDCardInfo and returned afterwards; the
                // status code is only logged, not returned.
                SDCardInfo.SDCardUsage usage = new SDCardInfo.SDCardUsage();
                int result = session.getSDCardInfo(srcId, usage);
                // result code 100 marks the total size as unavailable
                if (100 == result) {
                    // Callers see totalsize -1 in that case, and with any other code the usage is
                    // returned as the session left it.
                    usage.totalsize = -1;
                }
                AppLog.info(tag, "getSDCardInfo result:" + result);
                return usage;
            }

            @Override
            protected void onPostExecute(SDCardInfo.SDCardUsage result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        }.execute();
    }


    /**
     * @param callback <p>[0]: result code, 0 on success</p> <p>[1]: value</p>
     */

    public static void setSdCardRecordDuration(CameraSessionApi session, String srcId, final int i, ResultCallback<Integer[]> callback) {
        // The pair puts the code at index 0 and the requested value at index 1, e.g. {0, 30} for i
        // = 30 when the session returns 0.
        new BackgroundTask<Void, Void, Integer[]>() {
            @Override
            protected Integer[] runInBackground(Void... param) {
                AppLog.info(tag, String.format("setSDCardRecordDuration start:srcId=[%s], value=[%s]",
                        srcId, i));
                // The value goes through the session's getStreamInfo call, and its int return
                // becomes the code at index 0.
                int result = session.getStreamInfo(srcId, i);
                AppLog.info(tag, "setSDCardRecordDuration result:" + result);
                return new Integer[]{result, i};
            }

            @Override
            protected void onPostExecute(Integer[] integers) {
                super.onPostExecute(integers);
                if (callback != null) {
                    callback.onResult(integers);
                }
            }
        }.execute();
    }


    /**
     * The callback receives [result code, requested value] from onPostExecute once the
     * background call has run.
     */
    public static void setImageRotate(CameraSessionApi session, String srcId, final int i, ResultCallback<Integer[]> callback) {
        new BackgroundTask<Void, Void, Integer[]>() {

            @Override
            protected Integer[] runInBackground(Void... param) {
                AppLog.info(tag, String.format("setImageRotate start:srcId=[%s], value=[%s]",
                        srcId, i));
                // Calls queryStreamStatus with the requested value; its int return is the code at
                // index 0.
                int result = session.queryStreamStatus(srcId, i);
                AppLog.info(tag, "setImageRotate result:" + result);
                return new Integer[]{result, i};
            }

            @Override
            protected void onPostExecute(Integer[] integers) {
                super.onPostExecute(integers);
                if (callback != null) {
                    callback.onResult(integers);
                }
            }
        }.execute();
    }


    /**
     * Passes the value to sendCommand and reports [code, value] like the other setters.
     */
    public static void setPirSensitivity(CameraSessionApi session, String srcId, final int i, ResultCallback<Integer[]> callback) {
        new BackgroundTask<Void, Void, Integer[]>() {

            @Override
            protected Integer[] runInBackground(Void... param) {
                AppLog.info(tag, String.format("setPirSensitivity start:srcId=[%s], value=[%s]",
                        srcId, i));
                int result = session.sendCommand(srcId, i);
                AppLog.info(tag, "setPirSensitivity result:" + result);
                return new Integer[]{result, i};
            }

            @Override
            protected void onPostExecute(Integer[] integers) {
                super.onPostExecute(integers);
                if (callback != null) {
                    callback.onResult(integers);
                }
            }
        }.execute();
    }

    /**
     * Sends the value through setAudioMode and reports [code, value].
     */
    public static void setPirStatus(CameraSessionApi session, String srcId, final int i, ResultCallback<Integer[]> callback) {
        new BackgroundTask<Void, Void, Integer[]>() {

            @Override
            protected Integer[] runInBackground(Void... param) {
                AppLog.info(tag, String.format("setPirStatus start:srcId=[%s], value=[%s]",
                        srcId, i));
                int result = session.setAudioMode(srcId, i);
                AppLog.info(tag, "setPirStatus result:" + result);
                return new Integer[]{result, i};
            }

            @Override
            protected void onPostExecute(Integer[] integers) {
                super.onPostExecute(integers);
                if (callback != null) {
                    callback.onResult(integers);
                }
            }
        }.execute();
    }


    /**
     * The settings fragment calls this and accepts the result only when the array has two items
     * and index 0 is 0, e.g. {0, 60} after choosing 60 Hz.
     */
    public static void setAntiFlickerFrequency(CameraSessionApi session, String srcId, int frequency, ResultCallback<Integer[]> callback) {
        new BackgroundTask<Void, Void, Integer[]>() {
            @Override
            protected Integer[] runInBackground(Void... param) {
                AppLog.info(tag, String.format("setAntiflickerFrequency start:srcId=[%s], value=[%s]",
                        srcId, frequency));
                // The frequency reaches setVideoMode unchanged; no range check happens here, and
                // the fragment limits it to 50 or 60.
                int result = session.setVideoMode(srcId, frequency);
                AppLog.info(tag, "setAntiflickerFrequency result:" + result);
                return new Integer[]{result, frequency};
            }

            @Override
            protected void onPostExecute(Integer[] integers) {
                super.onPostExecute(integers);
                if (callback != null) {
                    callback.onResult(integers);
                }
            }
        }.execute();
    }


    /**
     * Sends status through setPlaybackSpeed and echoes it back at index 1.
     */
    public static void switchLed(CameraSessionApi session, String srcId, int status, ResultCallback<Integer[]> callback) {
        new BackgroundTask<Void, Void, Integer[]>() {
            @Override
            protected Integer[] runInBackground(Void... param) {
                AppLog.info(tag, String.format("switchLed start:srcId=[%s], value=[%s]",
                        srcId, status));
                int result = session.setPlaybackSpeed(srcId, status);
                AppLog.info(tag, "switchLed result:" + result);
                return new Integer[]{result, status};
            }

            @Override
            protected void onPostExecute(Integer[] integers) {
                super.onPostExecute(integers);
                if (callback != null) {
                    callback.onResult(integers);
                }
            }
        }.execute();
    }

    /**
     * Sends the mode value through requestIFrame and reports [code, value].
     */
    public static void setSdCardRecordMode(CameraSessionApi session, String srcId, final int i, ResultCallback<Integer[]> callback) {
        new BackgroundTask<Void, Void, Integer[]>() {
            @Override
            protected Integer[] runInBackground(Void... param) {
                AppLog.info(tag, String.format("setSDCardRecordMode start:srcId=[%s], value=[%s]",
                        srcId, i));
                int result = session.requestIFrame(srcId, i);
                AppLog.info(tag, "setSDCardRecordMode result:" + result);
                return new Integer[]{result, i};
            }

            @Override
            protected void onPostExecute(Integer[] integers) {
                super.onPostExecute(integers);
                if (callback != null) {
                    callback.onResult(integers);
                }
            }
        }.execute();
    }


}
