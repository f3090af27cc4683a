/*
 * Implements every BridgeService method with an empty body, so a call through this class does
 * nothing and returns nothing. HyBirdBridgeIml passes this class, not an instance, to
 * BridgeHandler.createProxy. The proxy it gets back is what its forwarding methods call.
 */
package com.arcsoft.privarex.hybirdbridge.protocol;

import android.content.Context;

import dalrenor.BridgeCallback;
import dalrenor.HybridCallBack;

/**
 * Holds no fields or state, so any instance behaves the same. Because the class is not abstract, a
 * method added to BridgeService needs a matching override here, or this class will not compile.
 */
public class NoOpDeviceProtocol implements BridgeService {

    /**
     * Ignores both the raw string and the HybridCallBack; nothing is parsed here.
     * HyBirdBridgeIml.receiveData parses only after its forward returns.
     */
    @Override
    public void receiveData(String data, HybridCallBack callBack) {

    }

    @Override
    public void pushPage(BridgeCallback bridgeCallback) {

    }

    @Override
    public void swipeArea(BridgeCallback bridgeCallback) {

    }

    @Override
    public void loadPageSuccess(BridgeCallback bridgeCallback) {

    }

    @Override
    public void closePage(BridgeCallback bridgeCallback) {

    }

    @Override
    public void closeToPage(BridgeCallback bridgeCallback) {

    }

    @Override
    public void newPage(BridgeCallback bridgeCallback) {

    }

    @Override
    public void returnPage(BridgeCallback bridgeCallback) {

    }

    @Override
    public void setPageTitle(BridgeCallback bridgeCallback) {

    }

    @Override
    public void openPage(BridgeCallback bridgeCallback) {

    }

    @Override
    public void setTheme(BridgeCallback bridgeCallback) {


    }

    @Override
    public void changeGobackType(BridgeCallback bridgeCallback) {

    }
    /**
     * release and stopAll are the teardown names that HyBirdBridgeIml.onDestroy calls on its
     * setting and add-device presenters. Here they release nothing.
     */
    @Override
    public void release() {

    }

    @Override
    public void stopAll() {

    }

    @Override
    public void adjustScreen(BridgeCallback bridgeCallback) {

    }

    @Override
    public void addDeviceStart(BridgeCallback bridgeCallback) {

    }

    /**
     * The one method here with extra parameters. It matches HyBirdBridgeIml.addDevicesById, which
     * passes its stored context and controller along with the callback.
     */
    @Override
    public void addDevicesById(Context context, HybridController hybridController, BridgeCallback bridgeCallback) {

    }

    @Override
    public void addDeviceWays(BridgeCallback bridgeCallback) {

    }

    @Override
    public void qrcodeScanResult(BridgeCallback bridgeCallback) {

    }



    @Override
    public void currentWIFI(BridgeCallback bridgeCallback) {

    }

    @Override
    public void addDeviceCancelConfirm(BridgeCallback bridgeCallback) {

    }



    @Override
    public void getQrcodeStr(BridgeCallback BridgeCallback) {

    }

    @Override
    public void addDeviceByScan(BridgeCallback bridgeCallback) {

    }

    @Override
    public void addDeviceByRadio(BridgeCallback bridgeCallback) {

    }

    @Override
    public void qrcodeScan(BridgeCallback bridgeCallback) {

    }


    @Override
    public void addDeviceByWire(BridgeCallback bridgeCallback) {

    }

    @Override
    public void getNvrList(BridgeCallback bridgeCallback) {

    }

    @Override
    public void addIot2Nvr(BridgeCallback bridgeCallback) {

    }

    @Override
    public void addIot(BridgeCallback bridgeCallback) {
    }

    @Override
    public void addIotCancel(BridgeCallback bridgeCallback) {
    }

    @Override
    public void goDeviceUnbind(BridgeCallback bridgeCallback){

    }

    @Override
    public void fishEyeSetting(BridgeCallback bridgeCallback) {

    }

    @Override
    public void getWIFIList(BridgeCallback bridgeCallback){

    }

    @Override
    public void getCurrentSetting(BridgeCallback bridgeCallback) {

    }


    @Override
    public void openPageToApLink(BridgeCallback bridgeCallback){

    }

    @Override
    public void closeAllPages(BridgeCallback bridgeCallback){

    }

    @Override
    public void bibiButtonClick(BridgeCallback bridgeCallback){

    }


    @Override
    public void setDeviceName(BridgeCallback bridgeCallback){

    }

    @Override
    public void addDeviceByApLink(BridgeCallback bridgeCallback){

    }

    @Override
    public void cameraScanWifiList(BridgeCallback bridgeCallback){

    }

    @Override
    public void stopCheckNetworkStatus(BridgeCallback bridgeCallback){

    }

    @Override
    public void checkNetworkStatus(BridgeCallback bridgeCallback){

    }

    @Override
    public void canSetting(BridgeCallback bridgeCallback) {

    }

    @Override
    public void toPurchase(BridgeCallback bridgeCallback) {

    }

    @Override
    public void saveSetting(BridgeCallback bridgeCallback) {

    }

    @Override
    public void getTimezoneOffset(BridgeCallback bridgeCallback){

    }


    @Override
    public void getPageParams(BridgeCallback bridgeCallback){

    }



    @Override
    public void useScene(BridgeCallback bridgeCallback){

    }


    @Override
    public void renameDevice(BridgeCallback bridgeCallback){

    }


    @Override
    public void getOnLine(BridgeCallback bridgeCallback){

    }

    /**
     * purchaseSuccess and callMenuList are also empty here, so this class covers the names in
     * BridgeProtocols.MenuPurchaseProtocol as well.
     */
    @Override
    public void purchaseSuccess(BridgeCallback bridgeCallback){

    }

    @Override
    public void sdCardFormat(BridgeCallback bridgeCallback){

    }

    @Override
    public void callMenuList(BridgeCallback bridgeCallback){

    }


    @Override
    public void cloudFormat(BridgeCallback bridgeCallback){

    }


    /**
     * Receives the page's sdCardStatus calls, which HyBirdBridgeIml redirects to this name.
     */
    @Override
    public void sdCardStatus2(BridgeCallback bridgeCallback){

    }

    @Override
    public void rebootDevice(BridgeCallback bridgeCallback) {

    }

    @Override
    public void updateFirmware(BridgeCallback bridgeCallback) {

    }

    @Override
    public void pageCanGoBack(BridgeCallback bridgeCallback) {

    }

    @Override
    public void indicatorLight(BridgeCallback bridgeCallback) {

    }

    @Override
    public void statusLight(BridgeCallback bridgeCallback) {

    }

    @Override
    public void recordTime(BridgeCallback bridgeCallback) {

    }

    @Override
    public void bellRing(BridgeCallback bridgeCallback) {

    }

    @Override
    public void talkVolume(BridgeCallback bridgeCallback) {

    }

    @Override
    public void goBuyServiceTrial(BridgeCallback bridgeCallback) {

    }

    @Override
    public void addDoorBell(BridgeCallback bridgeCallback) {

    }

    @Override
    public void PIRSensitivity(BridgeCallback bridgeCallback) {

    }

    @Override
    public void PIRStatus(BridgeCallback bridgeCallback) {

    }

    /**
     * Like every other method here, deleting a device has no effect through this class.
     */
    @Override
    public void deleteDevice(BridgeCallback bridgeCallback) {

    }
}
