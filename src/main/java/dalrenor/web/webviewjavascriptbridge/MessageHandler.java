/*
 * Declares the callback that receives each message the page sends, together with a channel for
 * answering it.
 */
package dalrenor.web.webviewjavascriptbridge;

/**
 * Receives every message the page sends through {@link BridgeWebView}, on the main thread;
 * function answers this one message (it may be called later, from any thread).
 */
public interface MessageHandler {
    void handler(String data, WebViewCallBack function);
}
