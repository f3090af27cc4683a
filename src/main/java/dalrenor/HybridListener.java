/*
 * Defines everything a host must implement to serve bridge messages. receiveData sees each message
 * first and returns true when it has handled it. Otherwise HybridContext passes a BridgeCallback
 * to the method named by the message's action, or by the activity inside data when the action is
 * message. Implementations answer through bridgeCallback.clxHybridCallBack, which reaches the
 * page's JS function or resolves the React Native Promise.
 */
package dalrenor;

/**
 * receiveData itself is never chosen by name: lookup requires a single BridgeCallback parameter,
 * so an action of receiveData fails as a missing method.
 */
public interface HybridListener {

    /**接收通信数据，返回true表示已处理，不再按方法名分发*/
    boolean receiveData(final String data, final HybridCallBack clxHybridCallBack);

    //@{名称： 页面相关
    void changeGobackType(BridgeCallback bridgeCallback);
    /**
     * Names are matched case-sensitively and the parameter must be exactly BridgeCallback, so
     * renaming a method here breaks the H5 actions that use the old name.
     */
    void closeToPage(BridgeCallback bridgeCallback);
    void pushPage(BridgeCallback bridgeCallback);
    void returnPage(BridgeCallback bridgeCallback);
    void closePage(BridgeCallback bridgeCallback);
    void openPage(BridgeCallback bridgeCallback);
    void newPage(BridgeCallback bridgeCallback);
    void openWebPage(BridgeCallback bridgeCallback);
    void backHome(BridgeCallback bridgeCallback);
    void closeAllPages(BridgeCallback bridgeCallback);
    void pageCanGoBack(BridgeCallback bridgeCallback);
    void setPageTitle(BridgeCallback bridgeCallback);
    void toNativePage(BridgeCallback bridgeCallback);
    //@}

    //@{名称： 云台与系统设置相关
    void saveSetting(BridgeCallback bridgeCallback);//保存并退出
    /**
     * An exception thrown by any of these methods is reported back to the caller as
     * ReceiveSuccessButNativeHappenError.
     */
    void adjustScreen(BridgeCallback bridgeCallback);//画面调节设置
    void recordTime(BridgeCallback bridgeCallback);//录像时间设置
    void bellRing(BridgeCallback bridgeCallback);//设备提示音设置
    void getCurrentSetting(BridgeCallback bridgeCallback);//获取当前设置
    //@}

    //@{名称： 动作与按钮
    void bibiButtonClick(BridgeCallback bridgeCallback);
    void addIot2Nvr(BridgeCallback bridgeCallback);
    //@}

    //@{名称： 设备列表与设备配置相关
    void addDeviceStart(BridgeCallback bridgeCallback);//APP确认开始添加设备
    /**
     * subData holds the data field as text; for {"action":"addDeviceWays","data":{...}} it is that
     * object's JSON, and an absent data field gives an empty string.
     */
    void addDeviceWays(BridgeCallback bridgeCallback);//选择设备添加方式
    void addDeviceByScan(BridgeCallback bridgeCallback);//扫描设备
    void addDeviceByApLink(BridgeCallback bridgeCallback);//AP连接的添加设备
    void addDeviceCancelConfirm(BridgeCallback bridgeCallback);//通知退出添加设备流
    void addCompleted(BridgeCallback bridgeCallback);//通知跳转到设备详情页
    //@}

    //@{名称： 设备详情与设置
    void deviceSettingStart(BridgeCallback bridgeCallback);//设备设置开始
    void switchCruiseMode(BridgeCallback bridgeCallback);//切换巡航模式
    //@}

    //@{名称： 调取接口
    void canSetting(BridgeCallback bridgeCallback);//查询可设置项
    //@}

    //@{名称： 分享与分享记录
    void unSubShare(BridgeCallback bridgeCallback);//取消分享
    //@}

    //@{名称： 录像与云存储
    void viewTimeline(BridgeCallback bridgeCallback);//查看数据和回放
    //@}

    //@{名称： 不常用面板
    void switchVideoAdjust(BridgeCallback bridgeCallback);//视频显示设定
    void getQrcodeStr(BridgeCallback bridgeCallback);//获取主码
    void currentWIFI(BridgeCallback bridgeCallback);//当前连接wifi
    void getWIFIList(BridgeCallback bridgeCallback);//通信可用wifi列表
    void goRootWIFI(BridgeCallback bridgeCallback);//更换root wifi网络
    void deleteDevice(BridgeCallback bridgeCallback);//删除设备
    void renameDevice(BridgeCallback bridgeCallback);//设备重命名
    void rebootDevice(BridgeCallback bridgeCallback);//重启设备
    void updateFirmware(BridgeCallback bridgeCallback);//升级固件
    void webMTA(BridgeCallback bridgeCallback);//MTA
    //@}

    //@{名称： 鱼眼设置
    void fishEyeSetting(BridgeCallback bridgeCallback);//鱼眼设置
    //@}

    //@{名称： 智慧公寓
    void addDoorBell(BridgeCallback bridgeCallback);//添加门铃判断
    void addIot(BridgeCallback bridgeCallback);//添加IOT
    void addIotCancel(BridgeCallback bridgeCallback);//添加IOT取消
    void addDeviceByRadio(BridgeCallback bridgeCallback);//添加一体机
    void addDeviceByWire(BridgeCallback bridgeCallback);//添加有线设备
    void addDevicesById(BridgeCallback bridgeCallback);//按ID添加设备
    //@}

    //@{名称： 调整
    void checkNetworkStatus(BridgeCallback bridgeCallback);
    /**
     * The full raw message stays in bridgeCallback.data, so methods needing fields beyond data can
     * parse it again.
     */
    void stopCheckNetworkStatus(BridgeCallback bridgeCallback);
    //@}

    //@{名称： setDeviceName 修改设备名称
    void setDeviceName(BridgeCallback bridgeCallback);
    //@}

    //@{名称： setTheme 设置主题
    void setTheme(BridgeCallback bridgeCallback);
    //@}

    //@{名称：专用接口
    void toPurchase(BridgeCallback bridgeCallback);           //进入购买页面
    void purchaseStart(BridgeCallback bridgeCallback);        //购买开始
    void purchaseSuccess(BridgeCallback bridgeCallback);      //购买成功
    void qrcodeScan(BridgeCallback bridgeCallback);           //扫描二维码
    void talkVolume(BridgeCallback bridgeCallback);           //对讲音量
    /**
     * Capitalised names such as PIRSensitivity and PIRStatus are matched as written, so the page
     * must send them in the same case.
     */
    void PIRSensitivity(BridgeCallback bridgeCallback);       //移动侦测灵敏度
    void indicatorLight(BridgeCallback bridgeCallback);       //指示灯设置
    void PIRStatus(BridgeCallback bridgeCallback);            //移动侦测状态
    void checkChildDevice(BridgeCallback bridgeCallback);     //检查子设备
    void openPageToApLink(BridgeCallback bridgeCallback);     //打开AP连接页面
    void qrcodeScanResult(BridgeCallback bridgeCallback);     //扫码结果
    void getOnLine(BridgeCallback bridgeCallback);            //获得在线状态
    void getTimezoneOffset(BridgeCallback bridgeCallback);    //获得时区偏移
    void needUpdateService(BridgeCallback bridgeCallback);    //是否需要更新服务
    void sdCardFormat(BridgeCallback bridgeCallback);         //格式化SD卡
    void cloudFormat(BridgeCallback bridgeCallback);          //格式化云端
    void sdCardStatus(BridgeCallback bridgeCallback);          //获取SD卡状态
    void statusLight(BridgeCallback bridgeCallback);          //设置声光报警灯

    void goBuyServiceTrial(BridgeCallback bridgeCallback);                          //购买服务
    void logout(BridgeCallback bridgeCallback);

    /**
     * These take the same BridgeCallback whatever the parameter is called; replies still go
     * through clxHybridCallBack or the sender in methods.
     */
    void useScene(BridgeCallback jsPromiseCallback);             //情景模式使用按钮
    void getPageParams(BridgeCallback jsPromiseCallback);        //获取页面参数
    void getCurrentWifiInfo(BridgeCallback jsPromiseCallback);   //获取当前连接的wifi信息
    void cameraScanWifiList(BridgeCallback jsPromiseCallback);   //摄像头扫描到的Wifi列表
    void locationSourceSettings(BridgeCallback jsPromiseCallback);   //定位源设置
    void getNativeState(BridgeCallback jsPromiseCallback);   //获取原生状态
    void goDeviceUnbind(BridgeCallback jsPromiseCallback);   //跳到设备解绑页
    void getNvrList(BridgeCallback jsPromiseCallback);   //获取NVR列表信息


    /**
     * Every method here is abstract, so an implementing class must define all of them even if the
     * page never sends that action.
     */
    void callMenuList(BridgeCallback bridgeCallback);         //菜单列表
    //@}


}
