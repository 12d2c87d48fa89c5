/*
 * Stand-in for the payment server, which can't be had here: a small HTTP server on this machine
 * (localhost:28089, where src/main/resources/env.properties points the payment flow). It checks the
 * signature (sig) of each request with the app's secret, prepares numbered transactions, takes the
 * result calls of their opt-in steps (with an INPUT step for INPUT_SERVICE) and the development MOs
 * (/mo/test), and signs each reply body in X-PAYMO-RESPONSE-SIGNATURE (md5 of the body and the
 * secret). It charges nothing: the progress of every payment is unpaid.
 */
package paymentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class PaymentServerStub implements HttpHandler {
    public static final int PORT = 28089;
    /** The code of a progress reply: the payment was not made. */
    public static final int UNPAID = 2;
    /** The short code the MOs of the opt-in steps go to. */
    public static final String SHORT_CODE = "12345";
    /** A service of this id asks the user for a PIN (an INPUT step) that its MO then carries. */
    public static final String INPUT_SERVICE = "s-input";

    private final String appSecret;
    private final HttpServer server;
    private final AtomicInteger lastTransaction = new AtomicInteger();
    private final Set<String> transactions = ConcurrentHashMap.newKeySet();
    private final List<String> requests = new CopyOnWriteArrayList<String>();

    public PaymentServerStub(String appSecret) throws IOException {
        this.appSecret = appSecret;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Each request taken, as path?query, in order. */
    public List<String> getRequests() {
        return requests;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(path + "?" + query);
        Map<String, String> params = parse(query);
        String body;
        if (path.equals("/mo/test")) {
            body = params.get("da") != null && params.get("msg") != null ? result(0, "mo received") : result(1, "incomplete mo");
        } else if (!path.equals("/prepare") && !path.equals("/result") && !path.equals("/progress")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        } else if (!md5(signedText(params) + appSecret).equals(params.get("sig"))) {
            body = result(28, "invalid signature");
        } else if (path.equals("/prepare")) {
            String trx = Integer.toString(lastTransaction.incrementAndGet());
            transactions.add(trx);
            boolean input = INPUT_SERVICE.equals(params.get("service-id"));
            body = "<prepare><result-code>0</result-code><result-msg>prepared " + trx + "</result-msg>"
                    + "<step type=\"HTTP\" target=\"http://localhost:" + PORT + "/result?trx-id=" + trx + "\"/>"
                    + (input ? "<step type=\"INPUT\" target=\"http://localhost:" + PORT + "/panel?input=pin\"/>" : "")
                    + "<step type=\"SEND_MO\" target=\"" + SHORT_CODE + "\">PAY " + trx + (input ? " ${pin}" : "") + "</step>"
                    + "<step type=\"START_PROGRESS_CHECK\"/></prepare>\n";
        } else if (path.equals("/result")) {
            body = transactions.contains(params.get("trx-id")) ? result(0, "ok") : result(1, "unknown transaction");
        } else {
            body = result(UNPAID, "not paid");
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.getResponseHeaders().set("X-PAYMO-RESPONSE-SIGNATURE", md5(body + appSecret));
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String result(int code, String message) {
        return "<response><result-code>" + code + "</result-code><result-msg>" + message + "</result-msg></response>\n";
    }

    private static Map<String, String> parse(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    /** The signed text of a request: its non-empty parameters but sig, sorted by name, each name then value. */
    private static String signedText(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet()) {
            if (!param.getKey().equals("sig") && param.getValue().trim().length() > 0) {
                text.append(param.getKey()).append(param.getValue());
            }
        }
        return text.toString();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
