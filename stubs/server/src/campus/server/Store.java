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
        store.modules.putAll(seed.modules);
        store.appVersion = seed.appVersion;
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
