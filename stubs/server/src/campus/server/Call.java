// Replacement for the campus backend, used by runs and tests.
package campus.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * One JSON call: {"common":{...},"params":{...}} as the app posts it, with the store it works on.
 */
public class Call
{
    public final Store store;
    public final JsonObject common;
    public final JsonObject params;
    /** "http://host:port" as the app reached this server, for the absolute URLs it is given. */
    public final String baseUrl;

    public Call(Store store, JsonObject common, JsonObject params, String baseUrl)
    {
        this.store = store;
        this.common = common;
        this.params = params;
        this.baseUrl = baseUrl;
    }

    /** A params value as text (numbers too), or null when absent. */
    public String param(String name)
    {
        return text(params, name);
    }

    public String token()
    {
        return text(common, "token");
    }

    /** The user of the session named by common.token; result 1001 when there is none. */
    public Store.User user()
    {
        Store.User user = store.sessionUser(token());
        if (user == null)
        {
            throw new Failure(1001, "登录已失效，请重新登录");
        }
        return user;
    }

    static String text(JsonObject object, String name)
    {
        if (object == null)
        {
            return null;
        }
        JsonElement element = object.get(name);
        if (element == null || element.isJsonNull())
        {
            return null;
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    /** A refusal sent back as {"result":result,"msg":msg}. */
    public static class Failure extends RuntimeException
    {
        public final int result;

        public Failure(int result, String msg)
        {
            super(msg);
            this.result = result;
        }
    }
}
