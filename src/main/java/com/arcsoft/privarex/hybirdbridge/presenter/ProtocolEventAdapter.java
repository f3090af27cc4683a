/*
 * Takes page and purchase commands from the hybrid bridge and turns each into one call on the
 * HybridController given at construction, passing the callback's data string unchanged. Most
 * commands are one-line forwards. getPageParams hands over the callback's methods instead.
 * purchaseSuccess is the only command that does work here: it runs a one-off PurchaseHelper on the
 * callback's subData. The controller and context are fixed for the adapter's life, so one adapter
 * serves one page host.
 */
package com.arcsoft.privarex.hybirdbridge.presenter;

import android.content.Context;

import com.arcsoft.privarex.adddevice.purchase.PurchaseHelper;
import com.arcsoft.privarex.hybirdbridge.protocol.BridgeProtocols;
import com.arcsoft.privarex.hybirdbridge.protocol.HybridController;
import com.arcsoft.privarex.hybirdbridge.util.BridgeLog;

import dalrenor.BridgeCallback;
import dalrenor.HybridCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page and purchase commands of the hybrid bridge: each one is handed, as the page's message text,
 * to the page host's matching HybridController setter (see WebFragment for what each does).
 */
public class ProtocolEventAdapter implements BridgeProtocols.PageProtocol, BridgeProtocols.MenuPurchaseProtocol {
    /**
     * Every command lands on this controller; the adapter never reads state back from it.
     */
    private HybridController controller;
    /**
     * Used only to build the PurchaseHelper in purchaseSuccess.
     */
    private Context context;

    public ProtocolEventAdapter(Context context, HybridController controller) {
        this.context = context;
        this.controller = controller;
    }

    /**
     * Only logged; every message is then dispatched by its name.
     */
    @Override
    public void receiveData(String dataString, HybridCallBack callBack) {
        BridgeLog.log("page receiveData:" + dataString);
    }

    @Override
    public void swipeArea(BridgeCallback bridgeCallback) {
        controller.setSubtitle(bridgeCallback.data);
    }

    /**
     * The page runs: no clear-cache reload is needed.
     */
    @Override
    public void loadPageSuccess(BridgeCallback bridgeCallback) {
        controller.reset();
    }

    @Override
    public void pushPage(BridgeCallback bridgeCallback) {
        controller.setTitle(bridgeCallback.data);
    }

    @Override
    public void closePage(BridgeCallback bridgeCallback) {
        // closePage and closeToPage both reach setSessionId, so this call does not tell the
        // controller which of them arrived.
        controller.setSessionId(bridgeCallback.data);
    }

    @Override
    public void closeToPage(BridgeCallback bridgeCallback) {
        controller.setSessionId(bridgeCallback.data);
    }

    @Override
    public void newPage(BridgeCallback bridgeCallback) {
        controller.setCover(bridgeCallback.data);
    }

    @Override
    public void returnPage(BridgeCallback bridgeCallback) {
        controller.setLabel(bridgeCallback.data);
    }

    @Override
    public void setPageTitle(BridgeCallback bridgeCallback) {
        controller.setHint(bridgeCallback.data);
    }

    @Override
    public void openPage(BridgeCallback bridgeCallback) {
        controller.setIcon(bridgeCallback.data);
    }

    @Override
    public void setTheme(BridgeCallback bridgeCallback) {
        controller.setColor(bridgeCallback.data);
    }

    @Override
    public void changeGobackType(BridgeCallback bridgeCallback) {
        controller.setMode(bridgeCallback.data);
    }

    @Override
    public void adjustScreen(BridgeCallback bridgeCallback) {
        controller.setStyle(bridgeCallback.data);
    }

    @Override
    public void closeAllPages(BridgeCallback bridgeCallback) {
        controller.setTheme(bridgeCallback.data);
    }

    @Override
    public void toPurchase(BridgeCallback bridgeCallback) {
        // toPurchase and goBuyServiceTrial both reach setLayout with their data.
        controller.setLayout(bridgeCallback.data);
    }

    @Override
    public void getPageParams(BridgeCallback bridgeCallback) {
        // Unlike the other commands, this passes the callback's methods field, not its data.
        controller.setCallback(bridgeCallback.methods);
    }

    @Override
    public void goBuyServiceTrial(BridgeCallback bridgeCallback) {
        controller.setLayout(bridgeCallback.data);
    }

    /**
     * The purchase page's message: the camera's service fields are updated as PurchaseHelper does
     * for the same message of the other bridge.
     */
    @Override
    public void purchaseSuccess(BridgeCallback bridgeCallback) {
        BridgeLog.log("purchaseSuccess:" + bridgeCallback.data);
        try {
            // A new helper is built for every message, with no second constructor argument; it
            // lives only for this call.
            PurchaseHelper helper = new PurchaseHelper(context, null);
            // subData must be JSON object text. Adding activity=purchaseSuccess makes handleJsCall
            // treat it as that message. If the text does not parse, the catch below only prints
            // the trace and the camera's fields are left unchanged.
            helper.handleJsCall(new JSONObject(bridgeCallback.subData).put("activity", "purchaseSuccess"), null);
            // The helper serves this one message, so its receiver is released at once.
            helper.unregisterReceiver();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The hosts keep no menu state, so this is only logged.
     */
    @Override
    public void callMenuList(BridgeCallback bridgeCallback) {
        BridgeLog.log("callMenuList:" + bridgeCallback.data);
    }
}
