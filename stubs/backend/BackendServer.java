// Stand-in for the game platform's backend (a server that is not rebuilt here): one small HTTP
// server on 127.0.0.1 with in-memory state. The SDK reaches it only through its own host settings
// (SdkUnity.overrideHost / overrideOAuthHost). Each endpoint answers from the request; an unknown
// path answers 404. It is not the real service, and its payment commits never report paid.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BackendServer
{
    /** One request as it arrived: method, path, headers and body. */
    public static final class Request
    {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(HttpExchange exchange, String body)
        {
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.query = exchange.getRequestURI().getRawQuery();
            this.headers = exchange.getRequestHeaders();
            this.body = body;
        }

        public String header(String name)
        {
            for (Map.Entry<String, List<String>> entry : headers.entrySet())
            {
                if (entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty())
                {
                    return entry.getValue().get(0);
                }
            }
            return null;
        }

        /** The form fields of the body and the query string. */
        public Map<String, String> form()
        {
            Map<String, String> fields = new LinkedHashMap<>();
            for (String source : new String[]{query, body})
            {
                if (source == null || source.isEmpty() || source.startsWith("{"))
                {
                    continue;
                }
                for (String pair : source.split("&"))
                {
                    int at = pair.indexOf('=');
                    String key = at < 0 ? pair : pair.substring(0, at);
                    String value = at < 0 ? "" : pair.substring(at + 1);
                    fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
            return fields;
        }
    }

    /** An answer: status and JSON body, or a body of another type (an image) as it is; for a redirect its location. */
    public static final class Response
    {
        public final int status;
        public final String json;
        public final byte[] bytes;
        public final String type;
        public final String location;

        public Response(int status, String json)
        {
            this(status, json, null);
        }

        public Response(int status, String json, String location)
        {
            this.status = status;
            this.json = json;
            this.bytes = json.getBytes(StandardCharsets.UTF_8);
            this.type = "application/json; charset=utf-8";
            this.location = location;
        }

        public Response(int status, byte[] bytes, String type)
        {
            this.status = status;
            this.json = "";
            this.bytes = bytes;
            this.type = type;
            this.location = null;
        }
    }

    public interface Endpoint
    {
        Response answer(Request request);
    }

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    public BackendServer() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the server and answers its address, http://127.0.0.1:PORT. */
    public String start()
    {
        server.start();
        return address();
    }

    public String address()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    /** Serves a path (exact) with an endpoint. */
    public void serve(String path, Endpoint endpoint)
    {
        endpoints.put(path, endpoint);
    }

    /** The requests received so far, oldest first. */
    public List<Request> requests()
    {
        synchronized (requests)
        {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String body = read(exchange.getRequestBody());
        Request request = new Request(exchange, body);
        requests.add(request);
        Endpoint endpoint = endpoints.get(request.path);
        Response response = endpoint == null
            ? new Response(404, "{\"error\":\"error_not_found\"}")
            : endpoint.answer(request);
        byte[] bytes = response.bytes;
        exchange.getResponseHeaders().set("Content-Type", response.type);
        if (response.location != null)
        {
            exchange.getResponseHeaders().set("Location", response.location);
        }
        exchange.sendResponseHeaders(response.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
