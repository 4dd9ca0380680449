// Replacement for the campus backend, used by runs and tests.
package campus.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Homework and notices (/homework/*, served under any prefix): the list a user published
 * (teachers and staff) or received (parents), the received list of teachers (find), the detail
 * (which marks it read), the done confirmation, the unread count, publishing and editing (one
 * class a call, to the parents of its students) and deleting. Photos and attachments are stored
 * files at /files/<key>.
 */
public class HomeworkHandlers
{
    public static void register(Dispatcher dispatcher)
    {
        dispatcher.add("/homework/list", HomeworkHandlers::list);
        dispatcher.add("/homework/find", HomeworkHandlers::find);
        dispatcher.add("/homework/detail", HomeworkHandlers::detail);
        dispatcher.add("/homework/check", HomeworkHandlers::check);
        dispatcher.add("/homework/getUnreadCount", HomeworkHandlers::unreadCount);
        dispatcher.add("/homework/getClassCourse", HomeworkHandlers::classCourse);
        dispatcher.add("/homework/submitPost", HomeworkHandlers::submit);
        dispatcher.add("/homework/delete", HomeworkHandlers::delete);
    }

    /** Teachers and staff: what they published, with counts. Parents: what they received. */
    static Object list(Call call)
    {
        Store.User user = call.user();
        if (user.userType >= Store.TYPE_TEACHER)
        {
            List<HomeworkData.Homework> published = new ArrayList<>();
            for (HomeworkData.Homework homework : call.store.homework.items.values())
            {
                if (homework.publishUserId.equals(user.userId))
                {
                    published.add(0, homework);
                }
            }
            List<Map<String, Object>> data = new ArrayList<>();
            for (HomeworkData.Homework homework : EmallData.page(published, call.param("pageNum"), call.param("pageSize")))
            {
                Map<String, Object> item = item(call, homework);
                int read = 0;
                int checked = 0;
                for (HomeworkData.Recipient recipient : homework.recipients)
                {
                    read += "1".equals(recipient.readFlag) ? 1 : 0;
                    checked += "1".equals(recipient.checkFlag) ? 1 : 0;
                }
                item.put("totalCount", String.valueOf(homework.recipients.size()));
                item.put("readCount", String.valueOf(read));
                item.put("checkCount", String.valueOf(checked));
                item.put("notCheckCount", String.valueOf(homework.recipients.size() - checked));
                data.add(item);
            }
            return data;
        }
        return received(call, user);
    }

    /** What was addressed to the caller. */
    static Object find(Call call)
    {
        return received(call, call.user());
    }

    private static List<Map<String, Object>> received(Call call, Store.User user)
    {
        List<HomeworkData.Homework> list = new ArrayList<>();
        for (HomeworkData.Homework homework : call.store.homework.items.values())
        {
            if (HomeworkData.recipient(homework, user.userId) != null)
            {
                list.add(0, homework);
            }
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (HomeworkData.Homework homework : EmallData.page(list, call.param("pageNum"), call.param("pageSize")))
        {
            HomeworkData.Recipient recipient = HomeworkData.recipient(homework, user.userId);
            Map<String, Object> item = item(call, homework);
            item.put("readFlag", recipient.readFlag);
            item.put("checkFlag", recipient.checkFlag);
            data.add(item);
        }
        return data;
    }

    /** The publisher or a recipient; a recipient's copy is marked read. */
    static Object detail(Call call)
    {
        Store.User user = call.user();
        HomeworkData.Homework homework = visible(call, user);
        HomeworkData.Recipient own = HomeworkData.recipient(homework, user.userId);
        if (own != null && !"1".equals(own.readFlag))
        {
            own.readFlag = "1";
            own.updateTime = EmallData.now();
        }
        Map<String, Object> data = item(call, homework);
        data.put("content", homework.content);
        data.put("classId", homework.classId);
        data.put("courseId", homework.courseId);
        data.put("schoolId", homework.schoolId);
        data.put("readFlag", own == null ? null : own.readFlag);
        data.put("checkFlag", own == null ? null : own.checkFlag);
        data.put("checkTime", own == null || !"1".equals(own.checkFlag) ? null : own.updateTime);
        List<Map<String, Object>> photos = new ArrayList<>();
        for (HomeworkData.Photo photo : homework.photos)
        {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", photo.id);
            item.put("photo", call.baseUrl + FileHandlers.FILES + photo.photo);
            item.put("thumbPhoto", call.baseUrl + FileHandlers.FILES + photo.thumbPhoto);
            photos.add(item);
        }
        data.put("photos", photos);
        List<Map<String, Object>> checkInfos = new ArrayList<>();
        if (homework.publishUserId.equals(user.userId))
        {
            for (HomeworkData.Recipient recipient : homework.recipients)
            {
                Store.User recipientUser = call.store.user(recipient.userId);
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("userId", recipient.userId);
                info.put("userName", recipientUser == null ? null : recipientUser.nickName);
                info.put("headPhoto", recipientUser == null ? null : recipientUser.headPhoto);
                info.put("readFlag", recipient.readFlag);
                info.put("checkFlag", recipient.checkFlag);
                info.put("updateTime", recipient.updateTime);
                checkInfos.add(info);
            }
        }
        data.put("checkInfos", checkInfos);
        return data;
    }

    /** A recipient confirms it is done. */
    static Object check(Call call)
    {
        Store.User user = call.user();
        HomeworkData.Recipient own = HomeworkData.recipient(visible(call, user), user.userId);
        if (own == null)
        {
            throw new Call.Failure(1, "只有接收人可以确认");
        }
        own.readFlag = "1";
        own.checkFlag = "1";
        own.updateTime = EmallData.now();
        return null;
    }

    /** The caller's unread received items. */
    static Object unreadCount(Call call)
    {
        Store.User user = call.user();
        int unread = 0;
        for (HomeworkData.Homework homework : call.store.homework.items.values())
        {
            HomeworkData.Recipient recipient = HomeworkData.recipient(homework, user.userId);
            if (recipient != null && !"1".equals(recipient.readFlag))
            {
                unread++;
            }
        }
        return String.valueOf(unread);
    }

    /** The caller's schools with the classes they teach there, and the subjects. */
    static Object classCourse(Call call)
    {
        Store.User user = call.user();
        List<Store.SchoolClass> classes = publishClasses(call.store, user);
        List<Map<String, Object>> schools = new ArrayList<>();
        for (Store.School school : call.store.schoolsOf(user))
        {
            List<Map<String, Object>> classList = new ArrayList<>();
            for (Store.SchoolClass schoolClass : classes)
            {
                if (schoolClass.schoolId.equals(school.schoolId))
                {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("classId", schoolClass.classId);
                    item.put("className", schoolClass.className);
                    item.put("gradeName", schoolClass.gradeName);
                    item.put("year", schoolClass.year);
                    classList.add(item);
                }
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("schoolId", school.schoolId);
            item.put("schoolName", school.schoolName);
            item.put("classList", classList);
            schools.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("schools", schools);
        data.put("courses", call.store.homework.courses);
        return data;
    }

    /** Teachers: the classes they teach. Staff: every class of their schools. */
    static List<Store.SchoolClass> publishClasses(Store store, Store.User user)
    {
        if (user.userType <= Store.TYPE_TEACHER)
        {
            return store.classesOf(user);
        }
        List<Store.SchoolClass> list = new ArrayList<>();
        for (Store.SchoolClass schoolClass : store.classes.values())
        {
            if (user.schoolIds.contains(schoolClass.schoolId))
            {
                list.add(schoolClass);
            }
        }
        return list;
    }

    /**
     * id "0" publishes to the parents of the class's students; another id is an edit of the
     * caller's own homework. Photos and attachments are the URLs of stored files.
     */
    static Object submit(Call call)
    {
        Store.User user = call.user();
        HomeworkData.Homework homework;
        if ("0".equals(call.param("id")))
        {
            homework = new HomeworkData.Homework();
            homework.id = call.store.newId();
            homework.publishUserId = user.userId;
            homework.createTime = EmallData.now();
        }
        else
        {
            homework = call.store.homework.items.get(call.param("id"));
            if (homework == null || !homework.publishUserId.equals(user.userId))
            {
                throw new Call.Failure(1, "该作业不存在或已被删除");
            }
        }
        Store.SchoolClass schoolClass = call.param("classId") == null ? null : call.store.classes.get(call.param("classId"));
        if (schoolClass == null || !publishClasses(call.store, user).contains(schoolClass))
        {
            throw new Call.Failure(1, "请选择您任教的班级");
        }
        HomeworkData.Course course = null;
        for (HomeworkData.Course item : call.store.homework.courses)
        {
            course = item.id.equals(call.param("courseId")) ? item : course;
        }
        String title = call.param("title");
        String content = call.param("content");
        if (course == null || title == null || title.isEmpty() || content == null || content.isEmpty())
        {
            throw new Call.Failure(1, "请填写科目、标题和内容");
        }
        List<HomeworkData.Photo> photos = new ArrayList<>();
        for (JsonElement url : array(call, "photos"))
        {
            HomeworkData.Photo photo = new HomeworkData.Photo();
            photo.id = call.store.newId();
            photo.photo = storedKey(call, url.getAsString());
            photo.thumbPhoto = photo.photo;
            photos.add(photo);
        }
        List<HomeworkData.Attachment> attachments = new ArrayList<>();
        for (JsonElement element : array(call, "attachmentList"))
        {
            JsonObject object = element.getAsJsonObject();
            HomeworkData.Attachment attachment = new HomeworkData.Attachment();
            attachment.id = call.store.newId();
            attachment.fileName = Call.text(object, "fileName");
            attachment.key = storedKey(call, Call.text(object, "url"));
            attachments.add(attachment);
        }
        homework.schoolId = schoolClass.schoolId;
        homework.courseId = course.id;
        homework.course = course.name;
        homework.title = title;
        homework.content = content;
        homework.photos = photos;
        homework.attachments = attachments;
        if (!schoolClass.classId.equals(homework.classId))
        {
            homework.classId = schoolClass.classId;
            homework.recipients.clear();
            for (Store.User parent : call.store.users.values())
            {
                for (String childId : parent.childUserIds)
                {
                    Store.User child = call.store.user(childId);
                    if (child != null && schoolClass.classId.equals(child.classId) && HomeworkData.recipient(homework, parent.userId) == null)
                    {
                        HomeworkData.Recipient recipient = new HomeworkData.Recipient();
                        recipient.userId = parent.userId;
                        homework.recipients.add(recipient);
                    }
                }
            }
        }
        call.store.homework.items.put(homework.id, homework);
        return null;
    }

    /** Only the publisher deletes, with the recipients' copies. */
    static Object delete(Call call)
    {
        Store.User user = call.user();
        HomeworkData.Homework homework = visible(call, user);
        if (!homework.publishUserId.equals(user.userId))
        {
            throw new Call.Failure(1, "只有发布人可以删除");
        }
        call.store.homework.items.remove(homework.id);
        return null;
    }

    private static JsonArray array(Call call, String name)
    {
        JsonElement element = call.params.get(name);
        return element == null || !element.isJsonArray() ? new JsonArray() : element.getAsJsonArray();
    }

    /** The key of a stored file from its URL; anything else is refused. */
    private static String storedKey(Call call, String url)
    {
        int at = url == null ? -1 : url.indexOf(FileHandlers.FILES);
        String key = at < 0 ? null : url.substring(at + FileHandlers.FILES.length());
        if (key == null || !call.store.files.containsKey(key))
        {
            throw new Call.Failure(1, "文件未上传");
        }
        return key;
    }

    /** The fields a list row and the detail share. */
    private static Map<String, Object> item(Call call, HomeworkData.Homework homework)
    {
        Store.User publisher = call.store.user(homework.publishUserId);
        Store.SchoolClass schoolClass = homework.classId == null ? null : call.store.classes.get(homework.classId);
        Store.School school = homework.schoolId == null ? null : call.store.schools.get(homework.schoolId);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", homework.id);
        item.put("title", homework.title);
        item.put("summary", homework.content.length() > 50 ? homework.content.substring(0, 50) : homework.content);
        item.put("course", homework.course);
        item.put("createTime", homework.createTime);
        item.put("publishUserName", publisher == null ? null : publisher.nickName);
        item.put("gradeClassName", schoolClass == null ? null : schoolClass.gradeName + schoolClass.className);
        item.put("schoolName", school == null ? null : school.schoolName);
        item.put("thumbPhoto", homework.photos.isEmpty() ? null : call.baseUrl + FileHandlers.FILES + homework.photos.get(0).thumbPhoto);
        item.put("attachmentList", attachments(call, homework.attachments));
        return item;
    }

    /** Stored files as the app's attachment rows. */
    static List<Map<String, Object>> attachments(Call call, List<HomeworkData.Attachment> stored)
    {
        List<Map<String, Object>> attachments = new ArrayList<>();
        for (HomeworkData.Attachment attachment : stored)
        {
            byte[] file = call.store.files.get(attachment.key);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", attachment.id);
            data.put("fileName", attachment.fileName);
            data.put("url", call.baseUrl + FileHandlers.FILES + attachment.key);
            data.put("size", file == null ? 0 : file.length);
            attachments.add(data);
        }
        return attachments;
    }

    private static HomeworkData.Homework visible(Call call, Store.User user)
    {
        String id = call.param("id");
        HomeworkData.Homework homework = id == null ? null : call.store.homework.items.get(id);
        if (homework == null || !(homework.publishUserId.equals(user.userId)
                || HomeworkData.recipient(homework, user.userId) != null))
        {
            throw new Call.Failure(1, "该作业不存在或已被删除");
        }
        return homework;
    }
}
