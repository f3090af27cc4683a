/*
 * Plain holder of the address, port and the iv, key and deskey strings of a camera in AP mode,
 * filled by the caller and read by the native code.
 */
package com.arcsoft.fullrelayjni;

/**
 * Connection parameters of a camera in AP mode, handed to
 * TCPBufferProxy.AM_Tcp_Buffer_Update_APMode_Param.
 */
public class APModeParam {
    public String servername;
    public int port;
    public String iv;
    public String key;
    public String deskey;
}
