// Replacement for the campus backend, used by runs and tests.
package campus.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The IM side-service (/IMService): registration of the IM user and its connect token.
 */
public class ImHandlers
{
    public static void register(Dispatcher dispatcher)
    {
        dispatcher.add("/IMService/user/getToken", ImHandlers::getToken);
    }

    /** Registers or updates the caller's IM user (name, portrait) and issues a new IM token. */
    static Object getToken(Call call)
    {
        Store.User user = call.user();
        Store.ImUser imUser = call.store.imUsers.get(user.userId);
        if (imUser == null)
        {
            imUser = new Store.ImUser();
            imUser.userId = user.userId;
            imUser.imUserId = "im" + user.userId;
            call.store.imUsers.put(user.userId, imUser);
        }
        imUser.name = call.param("name");
        imUser.portraitUri = call.param("portraitUri");
        imUser.token = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", imUser.token);
        return data;
    }
}
