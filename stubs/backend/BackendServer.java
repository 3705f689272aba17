/*
 * Stands in for the app's server, which can't be had: the API under /api, the theme and storage
 * file hosts, Google Cloud Storage uploads and the business app's websocket. Plain JDK HttpsServer
 * on localhost:8443 and a Java-WebSocket server on localhost:8444, both with TLS from the keystore
 * at -Dbackend.keystore (default target/localhost.jks, password changeit). The store is in memory,
 * seeded from seed.json; every reply is computed from the store and the request. Requests also
 * carry the app's common parameters (deviceID, lang, country, ...): deviceID tells customers apart.
 *
 * Routes whose parameters are told by their call sites in the app are answered as the app calls them:
 * /api/app_admin.php, user_api.php, app_market.php, get_customers.php, get_push.php,
 * validate_full_phone_number.php, validate_phone_code.php, forgot_password.php.
 * The other routes, defined here (GET unless marked POST;
 * "-> text" replies are plain text, the rest JSON):
 *
 * devTools.appApi        /api/app_api.php?action=
 *   set_user&lang                       {code, user_id}
 *   getCountryCode                      {status "success"|"fail", countryCode, region} (by client IP)
 *   get_active&bizid                    -> text "1" | "0" (0 = inactive, unknown)
 *   set_customer&bizid&deviceID  POST cust_first_name, type, preview, cust_*   {code, server_customer_id}
 *   set_push_delivered&bizid&push_id    {code, delivered}
 *   get_levels&bizid&modid&level&parent[&catid&subcatid] (parent -1: the one element &rowid)
 *                                       {code "1"|"0", error "no_records", data [levels, getBizLevels keys +
 *                                        md_currency, attr_values [{val_id, val_name, val_data}] on color_attr/list_attr],
 *                                        variations [{variation_id, surcharge, attributes [{attr_id, val_id}]}] of the parent product}
 *   get_news&bizid[&oldest=<recordID>][&newest=<recordID>]
 *                                       [{recordID, headLine, news, postTime_date, bodyImage, ms_view_type}], newest first,
 *                                        5 a page, older than oldest; [] when none
 *   set_stats&bizid                     {code, visits}
 *   get_biz&bizid                       [ {business: biz_*, theme colours biz_theme_color1..5, biz_theme_name(_origin),
 *                                        biz_theme_bckg_type, biz_mainmenu_view_type, accept_payments, biz_has_geo_push,
 *                                        ess_currency, modules [{biz_mod_id, biz_mod_name, biz_mod_mobile_name, biz_mod_pic,
 *                                        ms_view_type, biz_mod_active, biz_mod_index}], coupons [...], loyalty [...]} ] ([] = unknown)
 *   get_need_update&bizid&deviceID      -> text "1" when the business changed since this device's set_favorites/set_is_updated
 *   set_favorites&bizid / set_is_updated&bizid&deviceID   {code, version}
 *   get_get_personal_zone&bizid&type&lastChatId&lastReminderId&lastPushId&validPhone
 *                                       {push: "" | "<JSON text {featured:[push rows]}>", chat [messages]}
 * Cloud Storage (GoogleStorage)  POST /upload/storage/v1/b/<bucket>/o?uploadType=media&name=<object>, body = the bytes,
 *                                       Content-Type = theirs -> {bucket, name, contentType, size, mediaLink};
 *                                       GET /<bucket>/<object> serves it back
 * IP check (MyApp)        GET / -> text: the caller's address
 * downloadClass / images  GET /bobile/..., /bizImages/..., /icon/..., /cust_pic/..., /paptap/system/... (the inactive
 *                                       business's picture): uploaded or seeded files (PDFs),
 *                                       placeholder PNGs for image names, else 404
 * theme files             GET /paptap/templates/<theme>/<file>: .svg a plain circle, images a PNG of the theme's colour1
 * websocket (BobileWebSocket)  wss://localhost:8444/socket?bizid=<biz>&deviceID=<device>; receives
 *   {"type":"point","data":"{\"amount\":10,\"text\":\"Coffee card\"}"} and {"type":"scratch","data":{"card":{cscard_id, ...}}}
 *   when the admin punches the customer's loyalty card (app_admin punchLoyalty): each punch adds the program's points;
 *   a full card starts over and issues a scratch card worth its bonus points (claimScratchReward credits them).
 * market (marketManager)  /api/app_market.php?action=getMarketData -> {accent_color, main_color};
 *   getCategoryList -> {data [{cat_id, cat_parent_id, cat_name, cat_biz_count}]};
 *   getDeals&startFromCoupon&startFromLoyalty -> [deal: biz_id, biz_short_name, biz_icon, biz_layout, ms_view_type,
 *   deal_type "coupon"|"loyalty", deal_id, deal_title, deal_image, mod_id, deal_view], 3 coupons + 2 loyalty a page
 * pack (PackList)         /api/app_pack.php?action=getPack&packid -> {pack_id, pack_name, applist [market biz]}
 * user_api (business app): getCustomerScratchCard&cscard_id -> {code, data card}; claimScratchReward&cscard_id;
 *   getPointsShop&bizid -> [{id, points, text, description, img}]; claimFromPointsShop&bizid&id -> {code, points_balance,
 *   reward_id, redeem_code} | {code "0", message "not_enough_points"}; claimCoupon&bizid&couponid -> {code, redeem_code};
 *   sendChat&bizid POST message -> {code, msg_id, msg_time}; getChat&bizid&lastid -> [{msg_id, msg_cust_id, msg_text, msg_time, msg_from}];
 *   sendOrder&bizid POST items=[{md_row_id, qty, variation_id}]&cust_name&cust_phone -> {code, order_id, total};
 *   getSingleRequest&bizid&requestid -> [{order_id, order_title, payment_status_id, total, items, date}];
 *   setLocation&bizid&lati&long -> {code, distance, in_range, push_sent} (LocationService; a geo push joins the personal zone)
 * app_admin getBizData (MyApp) also lists groups [{group_id, group_name, members}] and employees (as getEmployees) for ManageFragment;
 *   its biz_is_owner (as login's apps') is "1" when the admin logged in on the device has the business's account (biz_ac_id).
 * app_admin, for the other admin screens: getAppStructure -> [{id, name, view_name, selected}];
 *   getStructureData -> {title, logo, default_employee, default_service, engagement_data, employee_list, service_list,
 *   default_service_list, modules_list, functions_list}; setSimpleHomeLayout / setButtonsHomeLayout / setBookingHomeLayout
 *   POST form fields (structure_id: the chosen structure) and elements [{eng_bubble_size, title, ..., coupon_id, employee_id, service_id}];
 *   orderAppPages POST data=[mod ids]; hideAppPage&modid&tostate;
 *   setModuleDetails POST modid, mod_name, mod_mobile_name, mod_icon -> {code, mod_pic}; setBrand POST fields;
 *   getEmployees -> [{be_id, be_name, be_pic, services [{bmt_id, bmt_name, connected}]}];
 *   setEmployeeServices&employeeid POST data=[{bmt_id, checked}]; deleteEmployee&employeeid; deleteCategory&catid;
 *   setCategoryActive&catid&tostate=on|off; getShopCategories -> [{cat_id, cat_name, cat_products, cat_active}] (only the tests
 *   call it, to read the categories back).
 * Refusals answer {code "0", message <name of an app string resource>[, error <reason>]}.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {
    public static final int PORT = 8443, WS_PORT = 8444;
    private static Api api;
    private static Sockets sockets;

    private BackendServer() {
    }

    public static void main(String[] args) {
        start();
        System.out.println("backend on https://localhost:" + PORT + " and wss://localhost:" + WS_PORT);
    }

    /** Starts the server once per JVM; later calls, from any class loader, find it running and return. */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty("backend.started") != null) return;
            try {
                char[] password = "changeit".toCharArray();
                KeyStore keys = KeyStore.getInstance(new File(System.getProperty("backend.keystore", "target/localhost.jks")), password);
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keys, password);
                // the default provider: under Robolectric that is Conscrypt, beside which SunJSSE fails to start
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
                    api = new Api(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                }
                HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", PORT), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(ssl));
                server.createContext("/", BackendServer::handle);
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
                sockets = new Sockets(ssl);
                sockets.start();
            } catch (BindException e) {
                // the port is already served by this server, started in another JVM
            } catch (Exception e) {
                throw new IllegalStateException("backend did not start", e);
            }
            System.setProperty("backend.started", "1");
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8", base = "https://" + exchange.getRequestHeaders().getFirst("Host");
        byte[] out;
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            Object reply;
            if (path.startsWith("/upload/")) {
                reply = api.upload(path, Api.query(uri.getRawQuery()), exchange.getRequestHeaders().getFirst("Content-Type"), body);
            } else if (path.equals("/")) { // the IP check (MyApp): the caller's address as plain text
                reply = exchange.getRemoteAddress().getAddress().getHostAddress();
            } else if (path.matches("/api/\\w+\\.php")) {
                Map<String, String> params = Api.query(uri.getRawQuery());
                params.putAll(Api.query(new String(body, StandardCharsets.UTF_8)));
                params.put("_ip", exchange.getRemoteAddress().getAddress().getHostAddress());
                reply = api.call(path, params);
            } else {
                reply = api.file(path);
            }
            if (reply == null) {
                status = 404;
                out = "not found".getBytes(StandardCharsets.UTF_8);
            } else if (reply instanceof Object[]) {
                type = (String) ((Object[]) reply)[0];
                out = (byte[]) ((Object[]) reply)[1];
            } else {
                if (reply instanceof String) type = "text/plain; charset=utf-8";
                out = reply.toString().replace("{base}", base).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream o = exchange.getResponseBody()) {
            o.write(out);
        }
    }

    /** Sends a message to the sockets a device opened for a business. */
    static void sendToDevice(String biz, String device, JSONObject message) {
        if (sockets == null) return;
        for (WebSocket c : sockets.getConnections()) {
            Map<String, String> q = c.getAttachment();
            if (q != null && biz.equals(q.get("bizid")) && device.equals(q.get("deviceID")) && c.isOpen()) c.send(message.toString());
        }
    }

    private static final class Sockets extends WebSocketServer {
        Sockets(SSLContext ssl) {
            super(new InetSocketAddress("localhost", WS_PORT));
            setReuseAddr(true);
            setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
        }

        @Override public void onOpen(WebSocket c, ClientHandshake h) {
            String resource = h.getResourceDescriptor();
            c.setAttachment(Api.query(resource.contains("?") ? resource.substring(resource.indexOf('?') + 1) : ""));
        }

        @Override public void onClose(WebSocket c, int code, String reason, boolean remote) {
        }

        @Override public void onMessage(WebSocket c, String message) {
        }

        @Override public void onError(WebSocket c, Exception e) {
        }

        @Override public void onStart() {
        }
    }

    /** A solid-colour PNG. */
    static byte[] png(String hex, int w, int h) {
        int rgb = Integer.parseInt(hex.substring(1), 16);
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), png = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) raw.writeBytes(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            z.write(raw.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A plain circle. */
    static String svg(String fill) {
        return "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"24\" height=\"24\" viewBox=\"0 0 24 24\">"
                + "<circle cx=\"12\" cy=\"12\" r=\"10\" fill=\"" + fill + "\"/></svg>";
    }

    /** A one-page PDF showing a line of text. */
    static byte[] pdf(String text) {
        String content = "BT /F1 18 Tf 20 100 Td (" + text.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 300 200]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
                "<</Length " + content.length() + ">>stream\n" + content + "\nendstream", "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = b.length();
            b.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = b.length();
        b.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) b.append(String.format("%010d 00000 n \n", o));
        b.append("trailer\n<</Size ").append(objects.length + 1).append("/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
