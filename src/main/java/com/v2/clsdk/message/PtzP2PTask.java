/*
 * Sends a stream name to a device over a short-lived P2P session. It opens a session for srcId,
 * encodes a StringPacket with the fixed code 53760, and sends it with a 30 second timeout. The
 * session is destroyed in every case, and the method returns true only if sendData reported
 * success.
 */
package com.v2.clsdk.message;

import com.e.a.camera.StreamInfo;
import com.welvelix.codec.Packets;
import com.e.a.tcpsession.LogonSessionFactory;
import com.e.a.tcpsession.SessionRouter;
import com.v2.clsdk.core.ClSdkLog;

import java.io.UnsupportedEncodingException;

@Deprecated
public class PtzP2PTask
{
    public static boolean sendPtzViaP2P(String srcId, StreamInfo streamInfo)
    {
        ClSdkLog.logInfo("PTZCtrlP2PTask", "sendPTZViaP2PSession start, srcId=" + srcId);
        // A session value of 0 means none was created; the send is skipped but destroySession
        // still runs with 0.
        long session = 0;
        session = LogonSessionFactory.getInstance().createSession(srcId);

        ClSdkLog.logInfo("PTZCtrlP2PTask", "sendPTZViaP2PSession session = " + session);
        Packets.StringPacket stringPacket = new Packets.StringPacket(53760, streamInfo.getStreamName());
        byte[] sendData;
        boolean ret = false;
        try
        {
            sendData = stringPacket.encode();
            if (session != 0)
            {
                int timeoutInMiliseconds = 30 * 1000;
                ret = SessionRouter.getInstance().getP2PApi().sendData(session, sendData, timeoutInMiliseconds, false);
                ClSdkLog.logInfo("PTZCtrlP2PTask", "sendPTZViaP2PSession ret: " + ret);
            }
        }
        catch (UnsupportedEncodingException ex)
        {
            ex.printStackTrace();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            // Runs even when encoding or sending throws, so the session never outlives the call.
            LogonSessionFactory.getInstance().destroySession(session);
        }

        return ret;
    }
}
