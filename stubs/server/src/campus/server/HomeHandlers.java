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
     * The store keeps no card swipes, news, ads or class messages yet, so the card is absent, the
     * lists are empty and that count is 0; the notice and homework counts are the caller's unread.
     */
    static Object homeData(Call call)
    {
        Map<String, Object> messageTip = new LinkedHashMap<>();
        messageTip.put("noticeCount", NoticeHandlers.unreadCount(call));
        messageTip.put("classMessageCount", "0");
        messageTip.put("homeworkCount", HomeworkHandlers.unreadCount(call));

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("rollingNews", new ArrayList<Object>());
        data.put("ad", new ArrayList<Object>());
        data.put("messageTip", messageTip);
        return data;
    }
}
