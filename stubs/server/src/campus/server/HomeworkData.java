// Replacement for the campus backend, used by runs and tests.
package campus.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Homework and notices held in the Store, each with its recipients' read and done flags; loaded
 * from the seed's "homework" section, whose attachments' texts become stored files.
 */
public class HomeworkData
{
    /** By id, in publishing order. */
    public final Map<String, Homework> items = new LinkedHashMap<>();
    /** The subjects. */
    public final List<Course> courses = new ArrayList<>();

    public static class Homework
    {
        public String id;
        public String schoolId;
        public String classId;
        public String courseId;
        public String course;
        public String title;
        public String content;
        public String publishUserId;
        public String createTime;
        public List<Photo> photos = new ArrayList<>();
        public List<Attachment> attachments = new ArrayList<>();
        public List<Recipient> recipients = new ArrayList<>();
    }

    /** Keys of stored files. */
    public static class Photo
    {
        public String id;
        public String photo;
        public String thumbPhoto;
    }

    /** A file kept in Store.files under key. */
    public static class Attachment
    {
        public String id;
        public String fileName;
        public String key;
    }

    public static class Recipient
    {
        public String userId;
        public String readFlag = "0";
        public String checkFlag = "0";
        public String updateTime;
    }

    /** The seed section's shape. */
    static class Seed
    {
        List<SeedHomework> items;
        List<Course> courses;
    }

    /** A subject homework is given in. */
    public static class Course
    {
        public String id;
        public String name;
    }

    static class SeedHomework extends Homework
    {
        List<String> recipientUserIds;
        List<SeedAttachment> attachmentFiles;
    }

    /** An attachment with the text of its file. */
    static class SeedAttachment
    {
        String id;
        String fileName;
        String key;
        String text;
    }

    void load(Store store, Seed seed)
    {
        if (seed.courses != null)
        {
            courses.addAll(seed.courses);
        }
        if (seed.items == null)
        {
            return;
        }
        for (SeedHomework item : seed.items)
        {
            Homework homework = new Homework();
            homework.id = item.id;
            homework.schoolId = item.schoolId;
            homework.classId = item.classId;
            homework.courseId = item.courseId;
            homework.course = item.course;
            homework.title = item.title;
            homework.content = item.content;
            homework.publishUserId = item.publishUserId;
            homework.createTime = item.createTime;
            if (item.photos != null)
            {
                homework.photos.addAll(item.photos);
            }
            if (item.attachmentFiles != null)
            {
                for (SeedAttachment file : item.attachmentFiles)
                {
                    Attachment attachment = new Attachment();
                    attachment.id = file.id;
                    attachment.fileName = file.fileName;
                    attachment.key = file.key;
                    store.files.put(file.key, file.text.getBytes(StandardCharsets.UTF_8));
                    homework.attachments.add(attachment);
                }
            }
            if (item.recipientUserIds != null)
            {
                for (String userId : item.recipientUserIds)
                {
                    Recipient recipient = new Recipient();
                    recipient.userId = userId;
                    homework.recipients.add(recipient);
                }
            }
            items.put(homework.id, homework);
        }
    }

    public static Recipient recipient(Homework homework, String userId)
    {
        for (Recipient recipient : homework.recipients)
        {
            if (recipient.userId.equals(userId))
            {
                return recipient;
            }
        }
        return null;
    }
}
