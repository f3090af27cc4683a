/*
 * Declares the contracts the hybrid page bridge calls into, grouped as nested interfaces: page
 * navigation and display, device settings and control, device adding, and purchase menus. Almost
 * every operation takes a single BridgeCallback that carries the page's request. The exceptions
 * are receiveData, which takes the raw string and a HybridCallBack, and release, which takes
 * nothing. HyBirdBridgeIml registers a DeviceProtocol presenter and an AddDeviceProtocol presenter
 * with its BridgeHandler. It then forwards incoming calls to a proxy whose method names match
 * those declared here. NoOpDeviceProtocol gives every page, device and purchase method declared
 * here an empty body.
 */
package com.arcsoft.privarex.hybirdbridge.protocol;

import dalrenor.BridgeCallback;
import dalrenor.HybridCallBack;

import com.arcsoft.privarex.hybirdbridge.dispatch.BridgeCallbacks;

/**
 * Has no members of its own and only groups the nested interfaces. Those are implicitly public and
 * static, so callers name them as BridgeProtocols.DeviceProtocol and so on without any outer
 * instance. AddDeviceProtocol declares nothing itself and takes all its methods from the
 * BridgeCallbacks interfaces it extends. HyBirdBridgeIml calls stopAll on an AddDeviceProtocol
 * reference, so that method must come from one of those parents.
 */
public interface BridgeProtocols {

    /////////// page
    interface PageProtocol {
        /**
         * 接收H5页面发来的数据
         *
         * @param dataString
         */
        void receiveData(String dataString, HybridCallBack callBack);

        /**
         * 页面滑动
         *
         * @param bridgeCallback
         */
        void swipeArea(BridgeCallback bridgeCallback);


        /**
         * 页面加载成功之后调用该函数
         *
         * @param bridgeCallback
         */
        void loadPageSuccess(BridgeCallback bridgeCallback);

        /**
         * 推送页面
         *
         * @param bridgeCallback
         */
        void pushPage(BridgeCallback bridgeCallback);


        /**
         * 关闭页面
         *
         * @param bridgeCallback
         */
        void closePage(BridgeCallback bridgeCallback);

        /**
         * @param bridgeCallback
         */
        void closeToPage(BridgeCallback bridgeCallback);

        /**
         * 打开一个新的界面
         *
         * @param bridgeCallback
         */
        void newPage(BridgeCallback bridgeCallback);

        /**
         * 返回上一页面
         *
         * @param bridgeCallback
         */

        void returnPage(BridgeCallback bridgeCallback);

        /**
         * 修改页面的标题
         *
         * @param bridgeCallback
         */
        void setPageTitle(BridgeCallback bridgeCallback);


        /**
         * @param bridgeCallback
         */
        void openPage(BridgeCallback bridgeCallback);

        /**
         * 设置主题颜色
         *
         * @param bridgeCallback
         */
        void setTheme(BridgeCallback bridgeCallback);

        /**
         * 是否允许 返回前一页
         *
         * @param bridgeCallback 返回前一页开关参数
         */
        void changeGobackType(BridgeCallback bridgeCallback);

        /**
         * @param bridgeCallback
         */
        void adjustScreen(BridgeCallback bridgeCallback);

        /**
         * 关闭所有页面
         *
         * @param bridgeCallback
         */
        void closeAllPages(BridgeCallback bridgeCallback);

        /**
         * @param bridgeCallback
         */
        void toPurchase(BridgeCallback bridgeCallback);

        /**
         * 获取页面参数
         * @param bridgeCallback
         */
        void getPageParams(BridgeCallback bridgeCallback);

        /**
         * 购买云服务
         * @param bridgeCallback
         */
        void goBuyServiceTrial(BridgeCallback bridgeCallback);
    }


    /////////// device
    interface DeviceProtocol {


        /**
         * 摄像头重启
         *
         * @param bridgeCallback
         */
        void rebootDevice(BridgeCallback bridgeCallback);

        /**
         * 固件升级
         *
         * @param bridgeCallback
         */
        void updateFirmware(BridgeCallback bridgeCallback);

        /**
         * 页面是否可以返回
         * @param bridgeCallback
         */
        void pageCanGoBack(BridgeCallback bridgeCallback);


        /**
         * 指示灯扩展api
         *
         * @param bridgeCallback
         */
        void indicatorLight(BridgeCallback bridgeCallback);

        /**
         * 状态灯扩展api
         *
         * @param bridgeCallback
         */

        void statusLight(BridgeCallback bridgeCallback);

        /**
         * recordTime
         *
         * @param bridgeCallback
         */
        void recordTime(BridgeCallback bridgeCallback);

        /**
         * 添加门铃
         *
         * @param bridgeCallback
         */
        void addDoorBell(BridgeCallback bridgeCallback);

        /**
         * 门铃的PIR灵敏度设置
         *
         * @param bridgeCallback
         */

        void PIRSensitivity(BridgeCallback bridgeCallback);

        /**
         * 门铃的PIR状态设置
         *
         * @param bridgeCallback
         */
        void PIRStatus(BridgeCallback bridgeCallback);


        /**
         * 门铃铃声
         *
         * @param bridgeCallback
         */
        void bellRing(BridgeCallback bridgeCallback);

        /**
         * @param bridgeCallback
         */

        void talkVolume(BridgeCallback bridgeCallback);

        /**
         * 获取SD卡存储信息扩展api
         *
         * @param bridgeCallback
         */

        void sdCardStatus2(BridgeCallback bridgeCallback);

        /**
         * sd卡格式化
         */
        void sdCardFormat(BridgeCallback bridgeCallback);

        /**
         * 云存储空间格式化的回调
         */
        void cloudFormat(BridgeCallback bridgeCallback);

        /**
         * 摄像机扫描到的wifi列表
         *
         * @param bridgeCallback
         */


        void cameraScanWifiList(BridgeCallback bridgeCallback);
        /**
         * 获取当前设置项API
         *
         * @param bridgeCallback
         */

        void getCurrentSetting(BridgeCallback bridgeCallback);

        /**
         * 修改摄像头设置项时是否能操作
         */
        void canSetting(BridgeCallback bridgeCallback);

        /**
         * 保存修改的设备属性值
         */
        void saveSetting(BridgeCallback bridgeCallback);

        /**
         * 获取场景模式
         */
        void useScene(BridgeCallback bridgeCallback);

        /**
         * 更改设备名称
         *
         * @param bridgeCallback
         */
        void renameDevice(BridgeCallback bridgeCallback);

        /**
         * 判断设备当前是否在线
         */
        void getOnLine(BridgeCallback bridgeCallback);

        /**
         * 获取当前所在时区
         */
        void getTimezoneOffset(BridgeCallback bridgeCallback);

        /**
         * 删除摄像机
         *
         * @param bridgeCallback
         */
        void deleteDevice(BridgeCallback bridgeCallback);

        /**
         * 本地资源回收
         */
        void release();

    }



    /**
     * 设备的添加部分接口
     */
    interface AddDeviceProtocol extends BridgeCallbacks.ScanCallback,
            BridgeCallbacks.FullLifecycleCallback,
            BridgeCallbacks.ModuleInitializer,
            BridgeCallbacks.PageLifecycleCallback,
            BridgeCallbacks.StateCallback,
            BridgeCallbacks.DestroyCallback,
            BridgeCallbacks.ConnectionCallback {
    }

    /**
     *  充值模块接口
     */
    interface MenuPurchaseProtocol {

        /**
         * HyBirdBridgeIml.purchaseSuccess forwards here unchanged through its proxy. The callback
         * is the only input, and nothing is returned to the caller.
         */
        void purchaseSuccess(BridgeCallback bridgeCallback);

        /**
         * Also forwarded unchanged by HyBirdBridgeIml. Its neighbour purchaseStart, by contrast,
         * has an empty body there and is never passed on to mProtocol.
         */
        void callMenuList(BridgeCallback bridgeCallback);

    }
}
