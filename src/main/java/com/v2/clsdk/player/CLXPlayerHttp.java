/*
 * HTTP-sourced player built on CLXBasePlayer that adds little of its own: setUp is empty, seek
 * delegates to the base seekTo, and player messages reach the base handler after an error hook. On
 * message 1000 with one particular extra value, it asks the player configuration for the next time
 * list. If a URL can be derived from that list, it switches the timeline URL and list so playback
 * moves on. A static helper configures an OkHttpClient.Builder with TLS connection specs and an
 * SSL socket factory built on the platform's default trust manager, and wraps the factory on older
 * Android versions.
 */
package com.v2.clsdk.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.pelderex.MediaPlayer.CMMFMediaPlayer;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.player.ssl.TlsSocketFactory;

import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

public class CLXPlayerHttp extends CLXBasePlayer {

    public CLXPlayerHttp(Context context, SurfaceView surfaceView, boolean enableRenderSurface, SurfaceTexture.OnFrameAvailableListener surfaceTextureListener, DataSource dataSource, PlayerListener listener, String url, long[] timelineList, ByteBuffer fisheyeViewMatrix, int renderMode, PlaybackOptions playbackOptions) {
        super(context, surfaceView, enableRenderSurface, surfaceTextureListener, dataSource, listener, url, timelineList, fisheyeViewMatrix, renderMode, playbackOptions);
    }

    @Override
    public void setUp() {

    }

    @Override
    public void seek(int timestamp) {
        super.seekTo(timestamp);
    }

    @Override
    public void onPlayerMessage(CMMFMediaPlayer player, int what, int extra, int height) {
        // Only what 1000 gets extra work. Every case, including 1, ends in the base handler, so
        // base behaviour is never skipped.
        switch (what) {
            case 1000:
                // Runs before the base handler sees the same message.
                onError(player,extra,height);
                super.onPlayerMessage(player,what,extra,height);
                break;
            case 1:
                super.onPlayerMessage(player,what,extra,height);
                break;
            default:
                super.onPlayerMessage(player,what,extra,height);
                break;
        }
    }

    private void onError(CMMFMediaPlayer player, int extra, int height) {
        ClSdkLog.logDebug("CLXPlayer", String.format("onMessage, messageInfo=[%s], level=[%s], player=[%s]", extra,height,this));
        // continue playback with the next timeline segment
        if (extra == 32793) {
            long[] timeList = playerConfig.getNextTimeList();
            // Needs at least three entries, and element 1 is the one turned into a timeshift URL.
            // A null or shorter list leaves playback unchanged.
            if (timeList != null && timeList.length >= 3) {
                String filePath = playerConfig.getTimeshiftUrl( timeList[1]);
                ClSdkLog.logError("CLXPlayer", String.format("onMessage, next url =[%s]", filePath));
                if (!TextUtils.isEmpty(filePath)) {
                    // The URL is replaced before the time list, and only when getTimeshiftUrl
                    // returned non-empty text.
                    updateTimelineURL(filePath);
                    setTimelineList(timeList);
                } else {
                    ClSdkLog.logError("CLXPlayer", "Next url is null");
                }
            }
        }
    }

    public static void unsafeOKhttp(OkHttpClient.Builder builder) {
        try {
            List<ConnectionSpec> specs = new ArrayList<>();
            // Below API 22 the modern spec keeps its default TLS versions; from API 22 on it is
            // narrowed to TLS 1.2 alone.
            if (Build.VERSION.SDK_INT < 22) {
                specs.add(new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).build());
            } else {
                specs.add(new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2).build());
            }
            // The cleartext spec comes after it, so the builder also accepts plain HTTP
            // connections.
            specs.add(ConnectionSpec.CLEARTEXT);

            builder.connectionSpecs(specs);

            final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default certificates.
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager trustManager = null;
            // Takes the first X509TrustManager found. A platform without one throws, and the catch
            // below rewraps that error.
            for (TrustManager tm : trustManagerFactory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            if (trustManager == null) {
                throw new IllegalStateException("No X509TrustManager available");
            }
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[] { trustManager }, new SecureRandom());
            // Create an ssl socket factory with the platform's default trust manager
            if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 22) {
                // On API 16 to 21 the platform factory is wrapped in TlsSocketFactory before it is
                // installed; other levels install it directly.
                final TlsSocketFactory sslSocketFactory = new TlsSocketFactory(sslContext.getSocketFactory());
                builder.sslSocketFactory(sslSocketFactory, trustManager);
            } else {
                builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
            }
        } catch (Exception e) {
            // Every failure, including a missing trust manager, reaches the caller as an unchecked
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }




}
