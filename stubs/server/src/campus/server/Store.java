// Replacement for the campus backend, used by runs and tests.
package campus.server;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's data, held in memory and loaded from the seed file. Handlers and tests read and
 * change it under its own lock (the dispatcher holds it while a call runs).
 */
public class Store
{
    public static final int TYPE_STUDENT = 100;
    public static final int TYPE_PARENT = 200;
    public static final int TYPE_TEACHER = 300;

    public final Map<String, School> schools = new LinkedHashMap<>();
    public final Map<String, SchoolClass> classes = new LinkedHashMap<>();
    /** By userId. */
    public final Map<String, User> users = new LinkedHashMap<>();
    /** Home modules by userType ("200", "300", ...). */
    public final Map<String, List<Module>> modules = new LinkedHashMap<>();
    public AppVersion appVersion;
    /** Session token → userId. */
    public final Map<String, String> sessions = new LinkedHashMap<>();
    /** Stored files by key, served at /files/<key>. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** IM registrations by userId. */
    public final Map<String, ImUser> imUsers = new LinkedHashMap<>();
    /** IM friendships, one record per direction (userId → friendUserId). */
    public final List<Friendship> friendships = new ArrayList<>();
    /** IM groups by groupId: one per class, seeded from the classes. */
    public final Map<String, ImGroup> imGroups = new LinkedHashMap<>();
    /** Friend and group-join applications. */
    public final List<ApplyMessage> applyMessages = new ArrayList<>();
    /** Members muted in a group. */
    public final List<Gag> gags = new ArrayList<>();
    /** IM messages this server sends (contact and group notifications), waiting to be fetched. */
    public final List<ImNotice> imNotices = new ArrayList<>();
    /** Parent-study article columns, in display order. */
    public final List<ArticleColumn> articleColumns = new ArrayList<>();
    /** Parent-study articles by id. */
    public final Map<String, Article> articles = new LinkedHashMap<>();
    /** The home page's rolling news and ads, also the study centre's ads. */
    public HomeHandlers.Seed home = new HomeHandlers.Seed();
    /** Cities (code and name) the app's location is matched against. */
    public final List<City> cities = new ArrayList<>();
    /** The e-mall, class orders and payments. */
    public final EmallData emall = new EmallData();
    /** Homework and notices. */
    public final HomeworkData homework = new HomeworkData();
    /** School and class notices. */
    public final NoticeData notices = new NoticeData();
    /** Class plaque settings and resources. */
    public final ClassPlaqueData classPlaque = new ClassPlaqueData();
    /** Leave requests. */
    public final AbsenceNoteData absence = new AbsenceNoteData();
    /** School bus trips and their points. */
    public final SchoolBusData schoolBus = new SchoolBusData();
    /** Organisations, courses, teachers, activities and what users do with them. */
    public final StudyData study = new StudyData();
    /** Campus cameras and their video platform. */
    public final VideoData video = new VideoData();
    /** Card swipes, morning health checks and dormitories. */
    public final AttendanceData attendance = new AttendanceData();
    /** Class moments. */
    public final FriendNewsData friendNews = new FriendNewsData();
    private long nextId = 10000;

    public static class School
    {
        public String schoolId;
        public String schoolName;
        public String schoolType;
        public String address;
        public String phone;
        public String city;
        public String cityCode;
    }

    public static class SchoolClass
    {
        public String classId;
        public String schoolId;
        public String gradeId;
        public String gradeName;
        public String className;
        public String year;
        public String headTeacherUserId;
        public List<String> teacherUserIds = new ArrayList<>();
    }

    /** Parents, teachers, staff and students (students have no password and do not log in). */
    public static class User
    {
        public String userId;
        public String account;
        public String password;
        public int userType;
        public String realName;
        public String nickName;
        public String userName;
        public String headPhoto;
        public String mobile;
        public String gender;
        public String email;
        public String areaCode;
        /** "100" normal, "1".."99" days left, "0" expires today, "-1" expired. */
        public String pwdExpire = "100";
        /** Login is refused with 1020 until the password is reset. */
        public boolean mustChangePwd;
        public List<String> schoolIds = new ArrayList<>();
        /** Parents: their children's userIds. */
        public List<String> childUserIds = new ArrayList<>();
        /** Students: their class. */
        public String classId;
    }

    public static class Module
    {
        public String code;
        public String name;
        public String iconUrl;
        public int actionType;
        public String actionUrl;
        public int iconId;
    }

    public static class AppVersion
    {
        public int versionCode;
        public String versionName;
        public int force;
        public String publishTime;
        public String versionTip;
        /** Key of the APK in files. */
        public String apkKey;
    }

    public static class ImUser
    {
        public String userId;
        public String imUserId;
        public String name;
        public String portraitUri;
        public String token;
    }

    /** One side of a friendship: "10" requested, "11" can agree, "20" added, "21" refused, "30" deleted. */
    public static class Friendship
    {
        public String userId;
        public String friendUserId;
        public String friendStatus;
        /** "yyyy-MM-dd HH:mm:ss" of the last change. */
        public String lastTime;
    }

    /** An IM group; members and creator are userIds. Type "3": the creator adds and removes members. */
    public static class ImGroup
    {
        public String groupId;
        public String groupName;
        public String portraitUri;
        public String introduce;
        public String creatorUserId;
        public String type;
        public List<String> memberUserIds = new ArrayList<>();
    }

    /** messageType "1" friend / "2" group join; messageStatus "10" pending, "20" agreed, "21" refused. */
    public static class ApplyMessage
    {
        public String id;
        public String messageType;
        public String messageStatus;
        public String sourceUserId;
        public String targetUserId;
        public String groupId;
        public String content;
    }

    public static class Gag
    {
        public String groupId;
        public String userId;
        /** Muted until this time (ms). */
        public long until;
    }

    /** An IM message to one user; its fields are those of the message content. */
    public static class ImNotice
    {
        public String userId;
        /** "PRIVATE", "GROUP" or "SYSTEM". */
        public String conversationType;
        /** IM ids: the conversation's target and the sender. */
        public String targetId;
        public String senderId;
        /** "RC:ContactNtf", "RC:InfoNtf" or "RC:GrpNtf". */
        public String objectName;
        public Map<String, Object> content;
        /** When it was sent (ms). */
        public long sentTime;
    }

    public static class ArticleColumn
    {
        public String columnId;
        public String columnName;
    }

    public static class Article
    {
        public String id;
        public String columnId;
        public String title;
        public String summary;
        /** Absolute URL or a path under the site root; empty for none. */
        public String photo;
        /** HTML. */
        public String content;
        public String publishOrg;
        public int clickCount;
        /** "yyyy-MM-dd HH:mm:ss". */
        public String createTime;
        public String createUserId;
    }

    public static class City
    {
        public String cityCode;
        public String cityName;
    }

    /** The seed file's shape. */
    private static class Seed
    {
        List<School> schools;
        List<SchoolClass> classes;
        List<User> users;
        Map<String, List<Module>> modules;
        AppVersion appVersion;
        /** An APK next to the seed file, stored under appVersion.apkKey when it exists. */
        String apkFile;
        EmallData.Seed emall;
        HomeworkData.Seed homework;
        NoticeData.Seed notices;
        ClassPlaqueData.Seed classPlaque;
        List<AbsenceNoteData.Note> absenceNotes;
        List<SchoolBusData.Trip> schoolBusTrips;
        StudyData.Seed study;
        VideoData.Seed video;
        AttendanceData.Seed attendance;
        FriendNewsData.Seed friendNews;
        HomeHandlers.Seed home;
        List<City> cities;
        List<ArticleColumn> articleColumns;
        List<Article> articles;
    }

    public static Store load(File seedFile) throws IOException
    {
        Seed seed;
        try (Reader reader = new InputStreamReader(new FileInputStream(seedFile), "UTF-8"))
        {
            seed = new Gson().fromJson(reader, Seed.class);
        }
        Store store = new Store();
        for (School school : seed.schools)
        {
            store.schools.put(school.schoolId, school);
        }
        for (SchoolClass schoolClass : seed.classes)
        {
            store.classes.put(schoolClass.classId, schoolClass);
        }
        for (User user : seed.users)
        {
            store.users.put(user.userId, user);
        }
        for (SchoolClass schoolClass : seed.classes)
        {
            ImGroup group = new ImGroup();
            group.groupId = schoolClass.classId;
            group.groupName = schoolClass.gradeName + schoolClass.className;
            group.creatorUserId = schoolClass.headTeacherUserId;
            group.type = "3";
            group.memberUserIds.addAll(store.classMembers(schoolClass));
            store.imGroups.put(group.groupId, group);
        }
        if (seed.articleColumns != null)
        {
            store.articleColumns.addAll(seed.articleColumns);
        }
        if (seed.articles != null)
        {
            for (Article article : seed.articles)
            {
                store.articles.put(article.id, article);
            }
        }
        store.modules.putAll(seed.modules);
        store.appVersion = seed.appVersion;
        if (seed.cities != null)
        {
            store.cities.addAll(seed.cities);
        }
        if (seed.emall != null)
        {
            store.emall.load(seed.emall);
        }
        if (seed.homework != null)
        {
            store.homework.load(store, seed.homework);
        }
        if (seed.notices != null)
        {
            store.notices.load(store, seed.notices);
        }
        if (seed.classPlaque != null)
        {
            store.classPlaque.load(seed.classPlaque);
        }
        if (seed.absenceNotes != null)
        {
            store.absence.notes.addAll(seed.absenceNotes);
        }
        if (seed.schoolBusTrips != null)
        {
            store.schoolBus.trips.addAll(seed.schoolBusTrips);
        }
        if (seed.study != null)
        {
            store.study.load(seed.study);
        }
        if (seed.video != null)
        {
            store.video.load(seed.video);
        }
        if (seed.attendance != null)
        {
            store.attendance.load(store, seed.attendance, seedFile.getAbsoluteFile().getParentFile());
        }
        if (seed.friendNews != null)
        {
            store.friendNews.load(seed.friendNews);
        }
        if (seed.home != null)
        {
            store.home = seed.home;
            for (HomeHandlers.Ad ad : store.home.ads)
            {
                ad.photo = AttendanceData.photo(store, seedFile.getAbsoluteFile().getParentFile(), ad.photo);
            }
        }
        if (seed.apkFile != null)
        {
            File apk = new File(seedFile.getAbsoluteFile().getParentFile(), seed.apkFile);
            if (apk.isFile())
            {
                store.files.put(seed.appVersion.apkKey, Files.readAllBytes(apk.toPath()));
            }
        }
        return store;
    }

    public synchronized String newId()
    {
        return String.valueOf(++nextId);
    }

    public synchronized User user(String userId)
    {
        return userId == null ? null : users.get(userId);
    }

    public synchronized User userByAccount(String account)
    {
        for (User user : users.values())
        {
            if (user.account != null && user.account.equals(account))
            {
                return user;
            }
        }
        return null;
    }

    /** The user of a live session, or null. */
    public synchronized User sessionUser(String token)
    {
        if (token == null || token.isEmpty())
        {
            return null;
        }
        return user(sessions.get(token));
    }

    /** Teachers: the classes they head or teach. Parents: their children's classes. */
    public synchronized List<SchoolClass> classesOf(User user)
    {
        List<SchoolClass> list = new ArrayList<>();
        for (SchoolClass schoolClass : classes.values())
        {
            if (user.userId.equals(schoolClass.headTeacherUserId) || schoolClass.teacherUserIds.contains(user.userId))
            {
                list.add(schoolClass);
            }
        }
        for (String childId : user.childUserIds)
        {
            User child = user(childId);
            if (child != null && classes.containsKey(child.classId) && !list.contains(classes.get(child.classId)))
            {
                list.add(classes.get(child.classId));
            }
        }
        return list;
    }

    /** userIds of a class's teachers and of its students' parents. */
    public synchronized List<String> classMembers(SchoolClass schoolClass)
    {
        List<String> list = new ArrayList<>();
        if (schoolClass.headTeacherUserId != null)
        {
            list.add(schoolClass.headTeacherUserId);
        }
        for (String teacherId : schoolClass.teacherUserIds)
        {
            if (!list.contains(teacherId))
            {
                list.add(teacherId);
            }
        }
        for (User user : users.values())
        {
            for (String childId : user.childUserIds)
            {
                User child = user(childId);
                if (child != null && schoolClass.classId.equals(child.classId) && !list.contains(user.userId))
                {
                    list.add(user.userId);
                }
            }
        }
        return list;
    }

    /** The user's own schools and those of their classes. */
    public synchronized List<School> schoolsOf(User user)
    {
        List<School> list = new ArrayList<>();
        for (String schoolId : user.schoolIds)
        {
            if (schools.containsKey(schoolId))
            {
                list.add(schools.get(schoolId));
            }
        }
        for (SchoolClass schoolClass : classesOf(user))
        {
            School school = schools.get(schoolClass.schoolId);
            if (school != null && !list.contains(school))
            {
                list.add(school);
            }
        }
        return list;
    }
}
