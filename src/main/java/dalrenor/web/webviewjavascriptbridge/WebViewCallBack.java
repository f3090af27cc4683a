/*
 * Declares the one-method callback that carries a single string answer between the page and the
 * app, in either direction.
 */
package dalrenor.web.webviewjavascriptbridge;

/**
 * Receives the page's answer to one message: either the reply to a message the app sent with
 * {@link BridgeWebView#send}, or, handed to a {@link MessageHandler}, the channel the app answers
 * the page's message through.
 */
public interface WebViewCallBack {
    void onCallBack(String data);
}
