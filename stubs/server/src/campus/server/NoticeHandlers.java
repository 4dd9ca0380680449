// Replacement for the campus backend, used by runs and tests.
package campus.server;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Notices (/serviceinterface/notice/*) and the class plaque's notice calls (/classplaque/notice/*),
 * on the one NoticeData store: the 公告 list with each reader's read flag, the detail (which marks
 * it read), signing and the publisher's signature statistics, deleting, and the head teacher's class
 * notices (list, publish and edit). Attachments and signatures are stored files at /files/<key>.
 */
public class NoticeHandlers
{
    public static void register(Dispatcher dispatcher)
    {
        dispatcher.add("/serviceinterface/notice/list", NoticeHandlers::list);
        dispatcher.add("/serviceinterface/notice/detail", NoticeHandlers::detail);
        dispatcher.add("/classplaque/notice/noticeSignSave", NoticeHandlers::signSave);
        dispatcher.add("/classplaque/notice/noticeSignStatistics", NoticeHandlers::signStatistics);
        dispatcher.add("/classplaque/notice/delete", NoticeHandlers::delete);
        dispatcher.add("/classplaque/notice/classNoticeList", NoticeHandlers::classNoticeList);
        dispatcher.add("/classplaque/notice/classNoticeSave", NoticeHandlers::classNoticeSave);
    }

    /** What the caller published or was sent, newest first, with the caller's read flag. */
    static Object list(Call call)
    {
        Store.User user = call.user();
        List<NoticeData.Notice> visible = new ArrayList<>();
        for (NoticeData.Notice notice : call.store.notices.items.values())
        {
            if (user.userId.equals(notice.publishUserId) || NoticeData.audience(call.store, notice).contains(user.userId))
            {
                visible.add(0, notice);
            }
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (NoticeData.Notice notice : EmallData.page(visible, call.param("pageNum"), call.param("pageSize")))
        {
            Map<String, Object> item = item(call, notice);
            item.put("readFlag", readFlag(notice, user));
            data.add(item);
        }
        return data;
    }

    /** The notice with the caller's own signature; a reader's copy is marked read. */
    static Object detail(Call call)
    {
        Store.User user = call.user();
        NoticeData.Notice notice = visible(call, user, call.param("id"));
        if (!user.userId.equals(notice.publishUserId) && !notice.readUserIds.contains(user.userId))
        {
            notice.readUserIds.add(user.userId);
        }
        NoticeData.Sign sign = notice.signs.get(user.userId);
        Map<String, Object> data = item(call, notice);
        data.put("readFlag", readFlag(notice, user));
        data.put("signPath", sign == null ? null : call.baseUrl + FileHandlers.FILES + sign.key);
        data.put("signTime", sign == null ? null : sign.signTime);
        return data;
    }

    /** A reader signs with an uploaded image (signPath: its URL); signing again replaces it. */
    static Object signSave(Call call)
    {
        Store.User user = call.user();
        NoticeData.Notice notice = visible(call, user, call.param("noticeId"));
        if (notice.isSign != 1 || user.userId.equals(notice.publishUserId) || call.param("signPath") == null)
        {
            throw new Call.Failure(1, "该公告无需签名");
        }
        NoticeData.Sign sign = new NoticeData.Sign();
        sign.key = NoticeData.fileKey(call.param("signPath"));
        sign.signTime = EmallData.now();
        notice.signs.put(user.userId, sign);
        return null;
    }

    /** The publisher: who of the notice's readers signed, and who not yet. */
    static Object signStatistics(Call call)
    {
        NoticeData.Notice notice = own(call);
        List<Map<String, Object>> signed = new ArrayList<>();
        List<Map<String, Object>> unsigned = new ArrayList<>();
        for (String userId : NoticeData.audience(call.store, notice))
        {
            Store.User reader = call.store.user(userId);
            NoticeData.Sign sign = notice.signs.get(userId);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("userId", userId);
            item.put("userName", reader.nickName);
            item.put("headPhoto", reader.headPhoto);
            item.put("signTime", sign == null ? null : sign.signTime);
            item.put("signPath", sign == null ? null : call.baseUrl + FileHandlers.FILES + sign.key);
            (sign == null ? unsigned : signed).add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("signUserList", signed);
        data.put("noSignUserList", unsigned);
        return data;
    }

    /** The publisher deletes a notice with its reads and signatures. */
    static Object delete(Call call)
    {
        call.store.notices.items.remove(own(call).noticeId);
        return null;
    }

    /** A class's class notices, newest first. */
    static Object classNoticeList(Call call)
    {
        call.user();
        String classId = call.param("classId");
        List<NoticeData.Notice> list = new ArrayList<>();
        for (NoticeData.Notice notice : call.store.notices.items.values())
        {
            if (NoticeData.TYPE_CLASS.equals(notice.type) && notice.classId.equals(classId))
            {
                list.add(0, notice);
            }
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (NoticeData.Notice notice : EmallData.page(list, call.param("pageNum"), call.param("pageSize")))
        {
            data.add(item(call, notice));
        }
        return data;
    }

    /** Publishes a class notice to classId (a teacher of the class), or edits the caller's own (noticeId). */
    static Object classNoticeSave(Call call)
    {
        Store.User user = call.user();
        NoticeData.Notice notice;
        if (call.param("noticeId") == null)
        {
            Store.SchoolClass schoolClass = call.store.classes.get(call.param("classId"));
            if (schoolClass == null || !call.store.classesOf(user).contains(schoolClass) || user.userType != Store.TYPE_TEACHER)
            {
                throw new Call.Failure(1, "只能向自己任教的班级发布公告");
            }
            notice = new NoticeData.Notice();
            notice.noticeId = call.store.newId();
            notice.type = NoticeData.TYPE_CLASS;
            notice.schoolId = schoolClass.schoolId;
            notice.classId = schoolClass.classId;
            notice.publishUserId = user.userId;
            notice.publicOrg = schoolClass.gradeName + schoolClass.className;
            notice.createTime = EmallData.now();
            call.store.notices.items.put(notice.noticeId, notice);
        }
        else
        {
            notice = own(call);
        }
        notice.title = call.param("title");
        notice.summary = call.param("summary");
        notice.content = call.param("content");
        notice.isSign = "1".equals(call.param("isSign")) ? 1 : 0;
        notice.expireTime = call.param("expireTime");
        notice.status = call.param("status");
        notice.updateTime = EmallData.now();
        notice.attachments.clear();
        if (call.params.has("attachmentList"))
        {
            for (JsonElement element : call.params.getAsJsonArray("attachmentList"))
            {
                HomeworkData.Attachment attachment = new HomeworkData.Attachment();
                attachment.id = call.store.newId();
                attachment.fileName = Call.text(element.getAsJsonObject(), "fileName");
                attachment.key = NoticeData.fileKey(Call.text(element.getAsJsonObject(), "url"));
                notice.attachments.add(attachment);
            }
        }
        return null;
    }

    /** The caller's unread notices (the home page's notice badge). */
    static String unreadCount(Call call)
    {
        Store.User user = call.user();
        int unread = 0;
        for (NoticeData.Notice notice : call.store.notices.items.values())
        {
            if (NoticeData.audience(call.store, notice).contains(user.userId) && !notice.readUserIds.contains(user.userId))
            {
                unread++;
            }
        }
        return String.valueOf(unread);
    }

    private static String readFlag(NoticeData.Notice notice, Store.User user)
    {
        return user.userId.equals(notice.publishUserId) || notice.readUserIds.contains(user.userId) ? "1" : "0";
    }

    /** The fields a list row and the detail share. */
    private static Map<String, Object> item(Call call, NoticeData.Notice notice)
    {
        Store.User publisher = call.store.user(notice.publishUserId);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("noticeId", notice.noticeId);
        item.put("type", notice.type);
        item.put("title", notice.title);
        String text = notice.content.replaceAll("<[^>]*>", "");
        item.put("summary", notice.summary == null || notice.summary.isEmpty()
                ? text.substring(0, Math.min(50, text.length())) : notice.summary);
        item.put("content", notice.content);
        item.put("publicOrg", notice.publicOrg);
        item.put("publishOrg", notice.publicOrg);
        item.put("publishUserId", notice.publishUserId);
        item.put("publishUserName", publisher == null ? null : publisher.nickName);
        item.put("createTime", notice.createTime);
        item.put("updateTime", notice.updateTime);
        item.put("isSign", notice.isSign);
        item.put("expireTime", notice.expireTime);
        item.put("status", notice.status);
        item.put("attachmentList", HomeworkHandlers.attachments(call, notice.attachments));
        return item;
    }

    /** A notice the caller published or was sent. */
    private static NoticeData.Notice visible(Call call, Store.User user, String noticeId)
    {
        NoticeData.Notice notice = noticeId == null ? null : call.store.notices.items.get(noticeId);
        if (notice == null || !(user.userId.equals(notice.publishUserId)
                || NoticeData.audience(call.store, notice).contains(user.userId)))
        {
            throw new Call.Failure(1, "该公告不存在或已被删除");
        }
        return notice;
    }

    /** The caller's own notice named by noticeId. */
    private static NoticeData.Notice own(Call call)
    {
        Store.User user = call.user();
        NoticeData.Notice notice = visible(call, user, call.param("noticeId"));
        if (!user.userId.equals(notice.publishUserId))
        {
            throw new Call.Failure(1, "只有发布人可以操作该公告");
        }
        return notice;
    }
}
