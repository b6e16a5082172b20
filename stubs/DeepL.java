// DeepL stand-in: TEXT into X comes back as "[X] TEXT"; with no key, 403.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;

public class DeepL {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/v2/translate", exchange -> {
            var query = new HashMap<String, String>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] field = pair.split("=", 2);
                query.put(field[0], URLDecoder.decode(field[1], "UTF-8"));
            }
            String text = ("[" + query.get("target_lang") + "] " + query.get("text")).replace("\\", "\\\\").replace("\"", "\\\"");
            // Only an empty auth_key is refused here; DeepL also answers 403 to a key it does not
            // accept.
            byte[] body = query.get("auth_key").isEmpty() ? new byte[0] : ("{\"translations\":[{\"text\":\"" + text + "\"}]}").getBytes("UTF-8");
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 403, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }
}
