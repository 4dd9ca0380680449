// Replacement for the campus backend, used by runs and tests.
package campus.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The one entry point: JSON calls by path ("/serviceinterface/user/login"), answered in the
 * {"result","msg","data"} envelope; raw routes (Qiniu upload, stored files) by path prefix.
 */
public class Dispatcher implements HttpHandler
{
    /** A JSON call; returns the reply's data (null for none) or throws Call.Failure. */
    public interface Handler
    {
        Object handle(Call call);
    }

    /** A plain HTTP route that answers the exchange itself. */
    public interface RawHandler
    {
        void handle(HttpExchange exchange, String baseUrl) throws IOException;
    }

    private final Store store;
    private final Map<String, Handler> handlers = new LinkedHashMap<>();
    private final Map<String, RawHandler> rawHandlers = new LinkedHashMap<>();
    private final Gson gson = new Gson();

    public Dispatcher(Store store)
    {
        this.store = store;
    }

    /** path is the full path, e.g. "/serviceinterface/user/login"; a path without a service prefix ("/qiniu/uploadToken") is served under any prefix. */
    public void add(String path, Handler handler)
    {
        handlers.put(path, handler);
    }

    /** Raw routes by "METHOD /prefix": "GET /files/", "POST /mkblk/"; "POST /" matches only "/". */
    public void addRaw(String methodAndPrefix, RawHandler handler)
    {
        rawHandlers.put(methodAndPrefix, handler);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            String path = exchange.getRequestURI().getPath();
            String baseUrl = "http://" + exchange.getRequestHeaders().getFirst("Host");
            Handler handler = findHandler(path);
            if (handler != null && "POST".equals(exchange.getRequestMethod()))
            {
                answerCall(exchange, handler, baseUrl);
                return;
            }
            for (Map.Entry<String, RawHandler> entry : rawHandlers.entrySet())
            {
                String[] route = entry.getKey().split(" ", 2);
                boolean matches = "/".equals(route[1]) ? "/".equals(path) : path.startsWith(route[1]);
                if (route[0].equals(exchange.getRequestMethod()) && matches)
                {
                    entry.getValue().handle(exchange, baseUrl);
                    return;
                }
            }
            send(exchange, 404, "application/json; charset=utf-8", json(404, "接口不存在", null));
        }
        catch (Exception e)
        {
            send(exchange, 500, "application/json; charset=utf-8", json(500, String.valueOf(e), null));
        }
        finally
        {
            exchange.close();
        }
    }

    private Handler findHandler(String path)
    {
        Handler handler = handlers.get(path);
        int second = path.indexOf('/', 1);
        if (handler == null && second > 0)
        {
            handler = handlers.get(path.substring(second));
        }
        return handler;
    }

    private void answerCall(HttpExchange exchange, Handler handler, String baseUrl) throws IOException
    {
        JsonElement body = JsonParser.parseString(new String(readBody(exchange), "UTF-8"));
        JsonObject request = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        JsonObject common = request.has("common") && request.get("common").isJsonObject() ? request.getAsJsonObject("common") : new JsonObject();
        JsonObject params = request.has("params") && request.get("params").isJsonObject() ? request.getAsJsonObject("params") : new JsonObject();
        String reply;
        try
        {
            Object data;
            synchronized (store)
            {
                data = handler.handle(new Call(store, common, params, baseUrl));
            }
            reply = json(0, "成功", data);
        }
        catch (Call.Failure failure)
        {
            reply = json(failure.result, failure.getMessage(), null);
        }
        send(exchange, 200, "application/json; charset=utf-8", reply);
    }

    private String json(int result, String msg, Object data)
    {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("result", result);
        envelope.put("msg", msg);
        envelope.put("data", data);
        return gson.toJson(envelope);
    }

    public static byte[] readBody(HttpExchange exchange) throws IOException
    {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    public static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException
    {
        send(exchange, status, contentType, body.getBytes("UTF-8"));
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
