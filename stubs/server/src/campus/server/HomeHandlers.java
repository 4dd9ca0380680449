// Replacement for the campus backend, used by runs and tests.
package campus.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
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

    /** The seed's "home" section: news lines and ads, whose photo names a file in the photos folder. */
    public static class Seed
    {
        public List<News> rollingNews = new ArrayList<>();
        public List<Ad> ads = new ArrayList<>();
    }

    public static class News
    {
        public String id;
        public String text;
        public String type;
        public String url;
    }

    public static class Ad
    {
        public String id;
        public String type;
        public String photo;
    }

    /**
     * The newest swipe of the caller's children, the seeded news and ads, and the caller's unread
     * notices and homework. The store holds no class messages, so that count is left out.
     */
    static Object homeData(Call call)
    {
        Store.User user = call.user();
        Map<String, Object> messageTip = new LinkedHashMap<>();
        messageTip.put("noticeCount", NoticeHandlers.unreadCount(call));
        messageTip.put("homeworkCount", HomeworkHandlers.unreadCount(call));

        List<Map<String, Object>> ads = new ArrayList<>();
        for (Ad ad : call.store.home.ads)
        {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", ad.id);
            item.put("type", ad.type);
            item.put("url", call.baseUrl + FileHandlers.FILES + ad.photo);
            ads.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("swipeCardInfo", swipeCard(call, user));
        data.put("rollingNews", call.store.home.rollingNews);
        data.put("ad", ads);
        data.put("messageTip", messageTip);
        return data;
    }

    /** The newest swipe among the user's children, or null. */
    private static Map<String, Object> swipeCard(Call call, Store.User user)
    {
        AttendanceData.Swipe newest = null;
        for (AttendanceData.Swipe swipe : call.store.attendance.swipes)
        {
            if (user.childUserIds.contains(swipe.userId) && (newest == null || swipe.createTime.compareTo(newest.createTime) > 0))
            {
                newest = swipe;
            }
        }
        if (newest == null)
        {
            return null;
        }
        Store.User child = call.store.user(newest.userId);
        Store.SchoolClass schoolClass = call.store.classes.get(child.classId);
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("photo", call.baseUrl + FileHandlers.FILES + newest.photo);
        card.put("userName", child.userName);
        card.put("gradeClassName", schoolClass == null ? null : schoolClass.gradeName + schoolClass.className);
        card.put("temperature", newest.temperature);
        card.put("status", call.store.attendance.actionNames.get(newest.actionType));
        card.put("createTime", newest.createTime);
        return card;
    }

    /** The study centre's banner: the same ads' photos. */
    static List<Map<String, Object>> studyAds(Call call)
    {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Ad ad : call.store.home.ads)
        {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", ad.id);
            item.put("photo", call.baseUrl + FileHandlers.FILES + ad.photo);
            list.add(item);
        }
        return list;
    }
}
