/*
 * Base HybridController that carries only a router page and a device type. setCallback packs both
 * values into a page-params map for the JS sender. Every other method does nothing or returns
 * false or null, and subclasses override the parts they need.
 */
package com.arcsoft.reactnative;

import dalrenor.HybridContext;
import dalrenor.JsBridgeSender;

import com.arcsoft.closeli.hybirdbridge.device.WiredDeviceBindModule;
import com.arcsoft.privarex.hybirdbridge.protocol.HybridController;
import com.privarex.cljsbridge.protocol.BridgeJson;

import java.util.HashMap;

public class RouterParams implements HybridController {

    /**
     * Start as "" but the constructor overwrites both, so either can end up null.
     */
    public String routerPage = "";
    public String devType = "";

    public RouterParams(String routerPage, String devType) {
        this.routerPage = routerPage;
        this.devType = devType;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public String getSessionId() {
        return null;
    }

    @Override
    public void setSessionId(String sessionId) {

    }

    @Override
    public HybridContext getPlayer() {
        return null;
    }

    @Override
    public void setUrl(String url) {

    }

    @Override
    public void reset() {

    }

    @Override
    public void setCover(String cover) {

    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void setSubtitle(String subtitle) {

    }

    @Override
    public void setLabel(String label) {

    }

    @Override
    public void setHint(String hint) {

    }

    @Override
    public void setIcon(String icon) {

    }

    @Override
    public void setColor(String color) {

    }

    @Override
    public void setStyle(String style) {

    }

    @Override
    public void setTheme(String theme) {

    }

    @Override
    public void setLayout(String layout) {

    }

    @Override
    public void setMode(String mode) {

    }

    @Override
    public void setCallback(JsBridgeSender callback) {
        // Builds the bridge's parameter map with routerPage and devType and passes it to
        // getPageParams. Any exception the sender throws is printed and swallowed.
        HashMap<String, Object> data = BridgeJson.createParams();
        data.put("routerPage", routerPage);
        data.put("devType", devType);
        try {
            callback.getPageParams(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgress(WiredDeviceBindModule.BindCallback callback, float progress) {

    }

    @Override
    public void release() {

    }
}
