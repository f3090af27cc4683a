/*
 * Reads one command from a remote P2P connection on a background thread. The first 4 bytes give a
 * command code. Depending on the code, a 4-byte int status, an 8-byte long time, or a
 * length-prefixed text message follows. A text message goes to MessageProcessor and ends the task.
 * The other paths, including an unknown command, a null first read and an exception, dispatch one
 * CameraMessage event that carries the short id, the command and the status. Every receive passes
 * a timeout argument of 30000.
 */
package com.v2.clsdk.p2p;

import com.arcsoft.p2p.P2PWrapper;
import com.stream.session.CameraManager;
import com.e.a.camera.CameraEventListener;
import com.welvelix.codec.FieldCodecs;
import com.camera.app.model.TaggedValue;
import com.e.a.tcpsession.LogonSessionFactory;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.core.util.SdkException;
import com.v2.clsdk.message.MessageProcessor;
import com.v2.clsdk.util.ByteUtils;

import java.io.ByteArrayOutputStream;

class RemoteConnectTask {
    private static final String TAG = "ProcessRemoteConnectTask";
    private String peerId;
    private String shortId;
    private long handle;
    /**
     * Stays 0 if the first read fails, and is sent in the event with that value.
     */
    private int command;
    /**
     * Holds an Integer for command 1813 or a Long for command 1819; otherwise it stays null.
     */
    private Object status;

    public RemoteConnectTask(String peerId, long handle) {
        this.peerId = peerId;
        // Keeps the last 18 characters, e.g. characters 6 to 23 of a 24-character id. An id
        // shorter than 18 would throw, which is why the handler checks the length first.
        this.shortId = peerId.substring(peerId.length() - 18);
        this.handle = handle;
    }

    /**
     * Each task gets its own thread, so the blocking receives never hold up the P2P callback.
     */
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                processCommand();
            }
        }, "ProcessRemoteConnectThread").start();
    }

    private void processCommand() {
        ClSdkLog.logDebug(TAG, String.format("doInBackground, srcId=[%s]", shortId));
        P2PWrapper p2PWrapper = LogonSessionFactory.getInstance().getP2pWrapper();
        try {
            // Reads the 4-byte command code. A null result falls through to the event dispatch,
            // but a short array returns below without any event.
            byte[] commandBytes = p2PWrapper.RecvData(this.handle, 4, 30000);
            if (commandBytes != null) {
                if (commandBytes.length < 4) {
                    ClSdkLog.logWarn(TAG, "received invalid length data: " + commandBytes.length);
                    return;
                }
                this.command = (int) ByteUtils.bytesToLong(commandBytes);
                if (command == 1813) {
                    ClSdkLog.logDebug(TAG, "push stub status command");
                    byte[] statusBytes = new byte[4];
                    // status is set only when all 4 bytes arrive; if they do not, status stays
                    // null and the event is still sent.
                    if (p2PWrapper.RecvDataWithBuf(this.handle, statusBytes, 4, 30000)) {
                        FieldCodecs.IntField statusField = new FieldCodecs.IntField();
                        statusField.parse(statusBytes);
                        status = statusField.getValue();
                        ClSdkLog.logDebug(TAG, "Stub status: " + this.status);
                    }
                } else if (command == 1819) {
                    ClSdkLog.logDebug(TAG, "push camera time command");
                    byte[] cameraTimeBytes = new byte[8];
                    if (p2PWrapper.RecvDataWithBuf(this.handle, cameraTimeBytes, 8, 30000)) {
                        FieldCodecs.LongField statusField = new FieldCodecs.LongField();
                        statusField.parse(cameraTimeBytes);
                        status = statusField.getValue();
                        ClSdkLog.logDebug(TAG, "camera time: " + this.status);
                    }
                } else if (command == 2021) {
                    ClSdkLog.logDebug(TAG, "camera update status command");
                    // doing nothing here
                } else if (command == 53761) {
                    ClSdkLog.logDebug(TAG, "receive camera liveCtrl P2P command");
                    // Command 53761 returns here, so no CameraMessage event is sent for it.
                    this.receiveMessage(p2PWrapper, this.handle);
                    return;
                } else {
                    ClSdkLog.logWarn(TAG, "unknown command: " + this.command);
                }
            } else {
                ClSdkLog.logWarn(TAG, "can not recv data");
            }
        } catch (Exception e) {
            // After an exception the event is still dispatched, with whatever command and status
            // were read before the failure.
            ClSdkLog.logException(TAG, e, "process remove connect error");
        }

        CameraManager.getInstance().dispatchEvent(CameraEventListener.CameraEventType.CameraMessage,
                new TaggedValue(this.shortId, this.command, this.status),
                null);
    }

    /**
     * Receives a length-prefixed text message from the peer and hands it to the message processor.
     */
    private void receiveMessage(P2PWrapper p2PWrapper, long remoteHandle) throws SdkException {
        // The 4-byte length is passed straight to bytesToLong; a length of 0 or less drops the
        // message.
        int imageSize = (int) ByteUtils.bytesToLong(p2PWrapper.RecvData(remoteHandle, 4, 30000));
        if (imageSize > 0) {
            ClSdkLog.logDebug(TAG, String.format("receive msg size OK, srcId=%s, imageSize=%s", shortId, imageSize));
            byte[] buf = recvFully(p2PWrapper, remoteHandle, imageSize);
            if (buf != null) {
                // The whole buffer is converted to text; it holds exactly imageSize bytes because
                // recvFully returns either all bytes or null.
                String msg = ByteUtils.byteArrayToString(buf, 0, imageSize);
                ClSdkLog.logDebug(TAG, "receive msg:" + msg);
                MessageProcessor.processCommonMessage(msg, peerId, TAG);
            } else {
                ClSdkLog.logDebug(TAG, "receive msg data failed");
            }
        } else {
            ClSdkLog.logDebug(TAG, "receive msg failed, srcId=" + shortId);
        }
    }

    /**
     * Reads size bytes in chunks of at most 8192, e.g. 20000 bytes are read as 8192, 8192 and
     * 3616. A failed chunk returns null and discards the bytes already read.
     */
    private static byte[] recvFully(P2PWrapper p2PWrapper, long remoteHandle, int size) throws SdkException {
        byte[] chunk = new byte[Math.min(size, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = size;
        while (remaining > 0) {
            int len = Math.min(remaining, chunk.length);
            if (!p2PWrapper.RecvDataWithBuf(remoteHandle, chunk, len, 30000)) {
                return null;
            }
            out.write(chunk, 0, len);
            remaining -= len;
        }
        return out.toByteArray();
    }
}
