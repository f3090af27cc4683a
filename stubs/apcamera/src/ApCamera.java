/*
 * Stand-in for a camera in AP mode (a camera that serves its own Wi-Fi and that the phone joins),
 * as the app's ApDeviceManager and APManager talk to it. JDK only; bound to 0.0.0.0 on UDP:
 * - 9999, discovery: request 1 {request, sessionid, time, offset}, AES/CBC/PKCS5 with
 *   ApDeviceManager's key and IV, is answered with the same cipher: {code:0, key, iv,
 *   deviceInfo:{mac, port, ...}, setting:{...}, surport:[...]} (the SD card, rotate, record length,
 *   PIR sensitivity and status, LED, anti-flicker, battery, mic, speaker); key and iv (key2/iv2) are made
 *   at start; it reports no Wi-Fi name of its own (the app then keeps the name of the Wi-Fi the
 *   phone is on).
 * - the device port (9998), AES with key2/iv2: request 6 {username, password} -> {code, key3}
 *   (code -1 for a wrong password), 7 {password, oldpassword} -> {code} (the old one checked),
 *   8 {password} -> {code}; the password is kept, so a changed one refuses the old.
 * - 20188, the Wi-Fi setup, plain JSON: request 1 {public} -> {mode:1, key, iv} (Base64), 5 ->
 *   {mac, wifilist}, 3 {ssid, password, ...} (AES with that key/iv, Base64) -> {result}: 0 when
 *   the network is in its list (it then keeps it as its Wi-Fi), else -1.
 * - a line "battery <percent>" on standard input pushes {response:9, BatteryStatus, Percent}
 *   with key2/iv2 to UDP 8085 of the phone that last asked.
 * Arguments: [password] (the camera's password at start, "" by default). Each request is
 * logged to standard output as "<port> <request as decrypted>".
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ApCamera {
    static final String INFO_KEY = "PLACEHOLDER_KEY_";
    static final String INFO_IV = "PLACEHOLDER_IV__";
    static final int DEVICE_PORT = 9998;
    static final String MAC = "xxxxS_a0b1c2d3e4f5";
    static final String[][] NETWORKS = {{"HomeNet", "11:22:33:44:55:66", "4", "-40"}, {"Office", "11:22:33:44:55:77", "4", "-70"}};

    static final String key2 = random(16);
    static final String iv2 = random(16);
    static final String key3 = random(16);
    static final String setupKey = random(16);
    static final String setupIv = random(16);
    static String password;
    static String wifi = "";
    static InetAddress phone;

    public static void main(String[] args) throws Exception {
        password = args.length > 0 ? args[0] : "";
        DatagramSocket discovery = open(9999), device = open(DEVICE_PORT), setup = open(20188);
        serve(discovery, INFO_KEY, INFO_IV);
        serve(device, key2, iv2);
        serve(setup, null, null);
        System.out.println("ap camera stand-in on 9999, " + DEVICE_PORT + ", 20188");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.startsWith("battery ") && phone != null) {
                String push = "{\"response\":9,\"sessionid\":\"" + System.currentTimeMillis() + "\",\"BatteryStatus\":1,\"Percent\":"
                        + Integer.parseInt(line.substring(8).trim()) + "}";
                byte[] data = crypt(Cipher.ENCRYPT_MODE, push.getBytes(StandardCharsets.UTF_8), key2, iv2);
                device.send(new DatagramPacket(data, data.length, phone, 8085));
                System.out.println("8085 pushed " + push);
            }
        }
    }

    static DatagramSocket open(int port) throws Exception {
        DatagramSocket s = new DatagramSocket(null);
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress("0.0.0.0", port));
        return s;
    }

    static void serve(DatagramSocket s, String key, String iv) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[8192];
            while (true) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    s.receive(p);
                    byte[] in = java.util.Arrays.copyOf(p.getData(), p.getLength());
                    String request = key == null ? new String(in, StandardCharsets.UTF_8)
                            : new String(crypt(Cipher.DECRYPT_MODE, in, key, iv), StandardCharsets.UTF_8);
                    System.out.println(s.getLocalPort() + " " + request);
                    String reply = key == null ? setup(request) : s.getLocalPort() == 9999 ? info(request) : device(request);
                    if (reply == null) {
                        continue;
                    }
                    phone = p.getAddress();
                    byte[] out = key == null ? reply.getBytes(StandardCharsets.UTF_8) : crypt(Cipher.ENCRYPT_MODE, reply.getBytes(StandardCharsets.UTF_8), key, iv);
                    s.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
                    System.out.println(s.getLocalPort() + " -> " + reply);
                } catch (Exception e) {
                    System.out.println(s.getLocalPort() + " refused: " + e);
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    static synchronized String info(String request) {
        if (num(request, "request") != 1) {
            return null;
        }
        return "{\"code\":0,\"key\":\"" + key2 + "\",\"iv\":\"" + iv2 + "\",\"deviceInfo\":{\"mac\":\"" + MAC + "\",\"port\":" + DEVICE_PORT
                + ",\"module\":\"AP100\",\"producttype\":\"AP100\",\"sn\":\"SN0001\",\"wifistatus\":" + (wifi.isEmpty() ? 0 : 1)
                + ",\"wifiname\":\"\",\"fwver\":\"1.0.3\",\"appver\":\"1.0.0\",\"sdkVersion\":2000},"
                + "\"setting\":{\"HD\":\"1\",\"ROTATE\":\"0\",\"LIGHT\":0,\"PirSensitivity\":50,\"RecordDuration\":30,\"Antiflicker\":50,"
                + "\"Led\":1,\"RecordMode\":1,\"BatteryStatus\":1,\"Percent\":80,\"PirStatus\":1},"
                + "\"surport\":[\"sdcard\",\"rotate\",\"recordDuration\",\"PIRSENSITIVITY\",\"PIRSTATUS\",\"led\",\"antiflicker\",\"BATTERY\",\"MIC\",\"SPEAKER\"]}";
    }

    static synchronized String device(String request) {
        switch (num(request, "request")) {
            case 6:
                return password.equals(str(request, "password")) ? "{\"code\":0,\"key3\":\"" + key3 + "\"}" : "{\"code\":-1}";
            case 7:
                if (!password.equals(str(request, "oldpassword"))) {
                    return "{\"code\":-1}";
                }
                password = str(request, "password");
                return "{\"code\":0}";
            case 8:
                password = str(request, "password");
                return "{\"code\":0}";
            default:
                return null;
        }
    }

    static synchronized String setup(String request) throws Exception {
        switch (num(request, "request")) {
            case 1:
                boolean known = "slonmarfg".equals(str(request, "public"));
                return known ? "{\"mode\":1,\"key\":\"" + b64(setupKey) + "\",\"iv\":\"" + b64(setupIv) + "\"}" : "{\"mode\":0}";
            case 5:
                StringBuilder list = new StringBuilder();
                for (String[] n : NETWORKS) {
                    list.append(list.length() == 0 ? "" : ",").append("{\"ssid\":\"").append(n[0]).append("\",\"bssid\":\"").append(n[1])
                            .append("\",\"mode\":").append(n[2]).append(",\"signal\":\"").append(n[3]).append("\"}");
                }
                return "{\"mac\":\"" + MAC + "\",\"wifilist\":[" + list + "]}";
            case 3:
                String ssid = new String(crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(str(request, "ssid")), setupKey, setupIv), StandardCharsets.UTF_8);
                for (String[] n : NETWORKS) {
                    if (n[0].equals(ssid)) {
                        wifi = ssid;
                        return "{\"result\":0}";
                    }
                }
                return "{\"result\":-1}";
            default:
                return null;
        }
    }

    static byte[] crypt(int mode, byte[] data, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] k = java.util.Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
        cipher.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(data);
    }

    static String random(int n) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        SecureRandom r = new SecureRandom();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(chars.charAt(r.nextInt(chars.length())));
        }
        return b.toString();
    }

    static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    static int num(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?(-?\\d+)").matcher(json);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    static String str(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\/", "/") : "";
    }
}
