/*
 * Lets tests drive a WebView under Robolectric by doing the network load themselves and by calling
 * the app's JavaScript interface directly. load fetches the page over HttpURLConnection, fires the
 * client's start and finish callbacks, and returns the title. send looks up the registered
 * interface object by reflection, calls it, and then idles the main screen. lastScript reads back
 * what the app evaluated in reply, so tests call load, then send, then lastScript.
 */
package com.arcsoft.closeli.dhmain2;

import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays a web view's page under Robolectric, which runs no page: the load (the request the web
 * view would make) and the page's messages through the entry the web view gives it.
 */
public class WebPage {

    /** Requests the page as the web view would (a POST of postData, or a GET without it), tells the web view's client it finished, and returns its title. */
    public static String load(WebView view, String url, String postData) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        // A non-null body turns the request into a POST; with no body it stays a GET.
        if (postData != null) {
            page.setDoOutput(true);
            try (OutputStream out = page.getOutputStream()) {
                out.write(postData.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Anything but a 200 answer with an HTML content type stops the test, reporting the URL,
        // code and type.
        if (page.getResponseCode() != 200 || !page.getContentType().startsWith("text/html")) {
            throw new IllegalStateException(url + ": " + page.getResponseCode() + " " + page.getContentType());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = page.getInputStream()) {
            in.transferTo(body);
        }
        // The callbacks fire only after the body is read, so the client sees the page as finished,
        // as after a real load.
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        String html = body.toString("UTF-8");
        // The title is the text between the first <title> and </title>; 7 is the length of
        // "<title>".
        return html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
    }

    /** Calls the entry's method as the page's script would (window.entry.method(args)), then lets the main looper run. */
    static void send(WebView view, String entry, String method, String... args) throws Exception {
        Object js = shadowOf(view).getJavascriptInterface(entry);
        // Every argument is a string, so the method is looked up by name with that many String
        // parameters, e.g. postMessage(String) or postMessage(String, String).
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method call = js.getClass().getDeclaredMethod(method, types);
        // setAccessible lets the call go through whatever the method's access level.
        call.setAccessible(true);
        call.invoke(js, (Object[]) args);
        // Five idle rounds let the work posted by the call reach the screen.
        for (int i = 0; i < 5; i++) {
            MainScreen.idle();
        }
    }

    /** The last script the app ran in the page (its reply or message). */
    static String lastScript(WebView view) {
        return shadowOf(view).getLastEvaluatedJavascript();
    }
}
