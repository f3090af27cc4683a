/*
 * Mutable settings object for one connection, and the object AM_Tcp_Buffer_Create receives. It
 * holds server, stream, port and encryption from the main constructor, plus client credentials,
 * device and account ids, AP-mode key and iv, sharing, channel, play mode, product, locale, flow
 * and purchase paths set through grouped or single setters. It does no validation: every value is
 * stored as given, null included. Several fields have setters but no getters in this class.
 */
package com.arcsoft.fullrelayjni;

public class TCPBufferConfig {
    private int mode;
    private boolean longtime;
    private String servername;
    private String streamname;
    private int port;
    private boolean encrypt;
    private String deskey;


    private String username;
    private String password;
    private String devicename;
    private String deviceid;
    private String dstdeviceid;
    private String productkey;

    private String unifiedid;
    private String cloudtoken;
    private String locale;

    private String flowinfo;

    //AP Mode
    private String key;
    private String iv;

    private String shareid;
    private boolean multichannel;
    private int channelno;

    private int playmode;

    private String purchaseinitpath;
    private String certificatepath;

    /**
     * Leaves every other field at its Java default: null strings, zero for mode, port and
     * playmode, and false for the flags.
     */
    public TCPBufferConfig() {
        setMultichannel(false);
    }

    /**
     * Sets the core connection fields and also sets playmode to 0 and multichannel to false, the
     * same values the fields hold by default. The client, id and AP-mode fields stay null until
     * their own setters run.
     */
    public TCPBufferConfig(int mode, boolean longtime, String servername, String streamname,
                           int port, boolean encrypt, String deskey) {
        this.setMode(mode);
        this.setLongtime(longtime);
        this.setServername(servername);
        this.setStreamname(streamname);
        this.setPort(port);
        this.setEncrypt(encrypt);
        this.setDeskey(deskey);
        this.setPlaymode(0);
        this.setMultichannel(false);
    }

    /**
     * Sets all four client fields at once, overwriting any values set earlier through setUsername
     * or setPassword.
     */
    public void setClientInfo(String username, String password, String devicename, String deviceid) {
        this.username = username;
        this.password = password;
        this.devicename = devicename;
        this.deviceid = deviceid;
    }

    /**
     * The third argument is stored in cloudtoken, the same field setCloudtoken writes, so
     * whichever call runs last wins.
     */
    public void setPrivateIdConf(String dstdeviceid, String unifiedid, String acountToken) {
        this.dstdeviceid = dstdeviceid;
        this.unifiedid = unifiedid;
        this.cloudtoken = acountToken;
    }

    /**
     * Only way to set key and iv; neither has a single setter.
     */
    public void setAPModeParam(String key, String iv) {
        this.key = key;
        this.iv = iv;
    }

    /**
     * Writes the same field as setShareid.
     */
    public void setShareIdConf(String shareid) {
        this.shareid = shareid;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean getLongtime() {
        return longtime;
    }

    public void setLongtime(boolean longtime) {
        this.longtime = longtime;
    }

    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public int getPort() {
        return port;
    }

    /**
     * Any int is accepted; nothing checks it against the 0 to 65535 port range.
     */
    public void setPort(int port) {
        this.port = port;
    }

    public boolean getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public String getDeskey() {
        return deskey;
    }

    public void setDeskey(String deskey) {
        this.deskey = deskey;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getDstdeviceid() {
        return dstdeviceid;
    }

    public void setDstdeviceid(String dstdeviceid) {
        this.dstdeviceid = dstdeviceid;
    }

    public String getStreamname() {
        return streamname;
    }

    public void setStreamname(String streamname) {
        this.streamname = streamname;
    }

    public String getUnifiedid() {
        return unifiedid;
    }

    public void setUnifiedid(String unifiedid) {
        this.unifiedid = unifiedid;
    }

    public String getCloudtoken() {
        return cloudtoken;
    }

    public void setCloudtoken(String acountToken) {
        this.cloudtoken = acountToken;
    }

    /**
     * productkey, purchaseinitpath, certificatepath, locale and flowinfo have setters only;
     * nothing in this class reads them back.
     */
    public void setProductInfo(String productkey) {
        this.productkey = productkey;
    }

    public void setPurchaseInfo(String purchaseinitpath, String certificatepath) {
        this.purchaseinitpath = purchaseinitpath;
        this.certificatepath = certificatepath;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setFlowinfo(String flowinfo) {
        this.flowinfo = flowinfo;
    }

    public String getShareid() { return shareid;}

    public void setShareid(String shareid) {this.shareid = shareid;}

    public int getPlaymode() {
        return playmode;
    }

    public void setPlaymode(int playmode) {
        this.playmode = playmode;
    }

    /**
     * multichannel and channelno are independent; setting a channel number does not turn
     * multichannel on.
     */
    public boolean getMultichannel() {return multichannel;}

    public void setMultichannel(boolean multichannel) {this.multichannel = multichannel;}

    public int getChannelno() {return channelno;}

    public void setChannelno(int channelno) {this.channelno = channelno;}

    /**
     * Null unless setAPModeParam has been called.
     */
    public String getKey() {
        return key;
    }

    public String getIv() {
        return iv;
    }
}
