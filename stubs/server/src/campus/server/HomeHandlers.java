// Replacement for the campus backend, used by runs and tests.
package campus.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The home page of a logged-in user (/serviceinterface/home/data): swipe card, rolling news, ads
 * and the unread counts shown on the home modules.
 */
public class HomeHandlers
{
    public static void register(Dispatcher dispatcher)
    {
        dispatcher.add("/serviceinterface/home/data", HomeHandlers::homeData);
    }

    /**
     * The store keeps no card swipes, news, ads, notices or homework yet, so the card is absent,
     * the lists are empty and the unread counts are 0 until those areas are served.
     */
    static Object homeData(Call call)
    {
        call.user();
        Map<String, Object> messageTip = new LinkedHashMap<>();
        messageTip.put("noticeCount", "0");
        messageTip.put("classMessageCount", "0");
        messageTip.put("homeworkCount", "0");

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("rollingNews", new ArrayList<Object>());
        data.put("ad", new ArrayList<Object>());
        data.put("messageTip", messageTip);
        return data;
    }
}
