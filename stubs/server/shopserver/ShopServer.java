/*
 * Stand-in for the shop's server, for the tests and for trying the app on this machine. It keeps
 * the customers of stubs/server/customers.json in memory and answers the two calls the app makes:
 *   POST /api/customers/login?locale=..       {"username", "password"} -> {"customer": {...}},
 *                                             or 403 {"message"} for a wrong name or password;
 *   POST /api/customers/{id}/update?locale=.. {"customer": {...}} -> stores that customer's new
 *                                             billing and shipping addresses, answers {"customer"};
 *                                             an unknown id is 404 {"message"}.
 * Run from the project's root; README.md says how it starts on its own.
 */
package shopserver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {

    private static final Pattern UPDATE = Pattern.compile("/api/customers/(\\d+)/update");

    private final ObjectMapper mMapper = new ObjectMapper();
    private final Map<Long, ObjectNode> mCustomers = new HashMap<>();
    private final HttpServer mServer;

    /**
     * Starts on the loopback address; port 0 takes any free port.
     */
    public ShopServer(int port) throws IOException {
        for (JsonNode customer : mMapper.readTree(new File("stubs/server/customers.json"))) {
            mCustomers.put(customer.get("id").asLong(), (ObjectNode) customer);
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/api/customers/", this::handle);
        mServer.start();
    }

    public static void main(String[] args) throws IOException {
        ShopServer server = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop server stand-in at http://localhost:" + server.port() + "/api/");
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public synchronized ObjectNode customer(long id) {
        return mCustomers.get(id);
    }

    public void stop() {
        mServer.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status;
        ObjectNode answer = mMapper.createObjectNode();
        String path = exchange.getRequestURI().getPath();
        Matcher update = UPDATE.matcher(path);
        try {
            JsonNode body = mMapper.readTree(exchange.getRequestBody());
            if (path.equals("/api/customers/login")) {
                ObjectNode customer = null;
                for (ObjectNode candidate : mCustomers.values()) {
                    boolean named = candidate.path("username").asText().equals(body.path("username").asText())
                            || candidate.path("billing_address").path("email").asText().equals(body.path("username").asText());
                    if (named && candidate.path("password").asText().equals(body.path("password").asText())) {
                        customer = candidate;
                    }
                }
                if (customer != null) {
                    status = 200;
                    answer.set("customer", customer.deepCopy().without("password"));
                }
                else {
                    status = 403;
                    answer.put("message", "نام کاربری یا رمز عبور اشتباه است");
                }
            }
            else if (update.matches() && mCustomers.containsKey(Long.parseLong(update.group(1)))
                    && body.path("customer").isObject()) {
                ObjectNode customer = mCustomers.get(Long.parseLong(update.group(1)));
                customer.set("billing_address", body.path("customer").path("billing_address"));
                customer.set("shipping_address", body.path("customer").path("shipping_address"));
                status = 200;
                answer.set("customer", customer.deepCopy().without("password"));
            }
            else {
                boolean unknown = update.matches() && !mCustomers.containsKey(Long.parseLong(update.group(1)));
                status = unknown ? 404 : 400;
                answer.put("message", unknown ? "مشتری یافت نشد" : "درخواست نامعتبر");
            }
        }
        catch (JsonProcessingException e) {
            status = 400;
            answer.put("message", "درخواست نامعتبر");
        }
        byte[] bytes = mMapper.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(Arrays.hashCode(bytes)) + "\"");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
