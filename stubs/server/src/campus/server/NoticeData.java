// Replacement for the campus backend, used by runs and tests.
package campus.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The notices of the 公告 list: school notices and the class plaque's class notices in one store,
 * each with its readers' read flags and signatures; loaded from the seed's "notices" section, whose
 * attachments' texts become stored files (attachments are kept as in HomeworkData).
 */
public class NoticeData
{
    public static final String TYPE_SCHOOL = "0";
    public static final String TYPE_CLASS = "1";

    /** By noticeId, in publishing order. */
    public final Map<String, Notice> items = new LinkedHashMap<>();

    public static class Notice
    {
        public String noticeId;
        /** TYPE_SCHOOL: to everyone of schoolId; TYPE_CLASS: to the teachers and parents of classId. */
        public String type;
        public String schoolId;
        public String classId;
        public String title;
        public String summary;
        public String content;
        public String publicOrg;
        public String publishUserId;
        public String createTime;
        public String updateTime;
        /** 1: readers are asked to sign. */
        public int isSign;
        public String expireTime;
        public String status;
        public List<HomeworkData.Attachment> attachments = new ArrayList<>();
        /** Readers who opened it. */
        public List<String> readUserIds = new ArrayList<>();
        /** Signatures by userId. */
        public Map<String, Sign> signs = new LinkedHashMap<>();
    }

    /** A signature image kept in Store.files under key. */
    public static class Sign
    {
        public String key;
        public String signTime;
    }

    /** The seed section's shape. */
    static class Seed
    {
        List<SeedNotice> items;
    }

    static class SeedNotice extends Notice
    {
        List<HomeworkData.SeedAttachment> attachmentFiles;
    }

    void load(Store store, Seed seed)
    {
        if (seed.items == null)
        {
            return;
        }
        for (SeedNotice notice : seed.items)
        {
            if (notice.attachmentFiles != null)
            {
                for (HomeworkData.SeedAttachment file : notice.attachmentFiles)
                {
                    HomeworkData.Attachment attachment = new HomeworkData.Attachment();
                    attachment.id = file.id;
                    attachment.fileName = file.fileName;
                    attachment.key = file.key;
                    store.files.put(file.key, file.text.getBytes(StandardCharsets.UTF_8));
                    notice.attachments.add(attachment);
                }
                notice.attachmentFiles = null;
            }
            items.put(notice.noticeId, notice);
        }
    }

    /** The userIds a notice is addressed to (never its publisher). */
    public static List<String> audience(Store store, Notice notice)
    {
        List<String> list = new ArrayList<>();
        if (TYPE_CLASS.equals(notice.type))
        {
            Store.SchoolClass schoolClass = store.classes.get(notice.classId);
            if (schoolClass != null)
            {
                list.addAll(store.classMembers(schoolClass));
            }
        }
        else
        {
            for (Store.User user : store.users.values())
            {
                if (user.userType != Store.TYPE_STUDENT && store.schoolsOf(user).contains(store.schools.get(notice.schoolId)))
                {
                    list.add(user.userId);
                }
            }
        }
        list.remove(notice.publishUserId);
        return list;
    }

    /** The key of a stored file from its URL (".../files/<key>"). */
    public static String fileKey(String url)
    {
        int at = url == null ? -1 : url.indexOf(FileHandlers.FILES);
        return at < 0 ? url : url.substring(at + FileHandlers.FILES.length());
    }
}
