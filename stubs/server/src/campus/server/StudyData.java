// Replacement for the campus backend, used by runs and tests.
package campus.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The study centre's data held in the Store: education organisations (schools too, by the same
 * schoolId), their enrolment courses and teachers, activities, and each user's course
 * registrations, activity sign-ups, followed schools and feedback. The catalogue comes from the
 * seed's "study" section.
 */
public class StudyData
{
    /** Subjects an organisation's courses are filed under (the organisation filter). */
    public final List<Subject> subjects = new ArrayList<>();
    public final List<ActivityType> activityTypes = new ArrayList<>();
    /** By schoolId. */
    public final Map<String, Organization> organizations = new LinkedHashMap<>();
    /** Enrolment courses by id. */
    public final Map<String, Course> courses = new LinkedHashMap<>();
    /** Teacher profiles by id. */
    public final Map<String, Teacher> teachers = new LinkedHashMap<>();
    public final Map<String, Activity> activities = new LinkedHashMap<>();
    public final List<Registration> registrations = new ArrayList<>();
    public final List<SignUp> signUps = new ArrayList<>();
    public final List<Favorite> favorites = new ArrayList<>();
    public final List<Feedback> feedbacks = new ArrayList<>();

    public static class Subject
    {
        public String courseId;
        public String courseName;
    }

    public static class ActivityType
    {
        public String typeId;
        public String typeName;
    }

    public static class Organization
    {
        public String schoolId;
        public String schoolName;
        public String schoolType;
        public String city;
        public String cityCode;
        /** The district it lies in. */
        public String areaCode;
        public String address;
        public String phone;
        public String summary;
        /** HTML. */
        public String introduction;
        public String motto;
        public String adPhoto;
        public List<Resource> schoolResourcesList = new ArrayList<>();
    }

    /** A photo of an organisation with its caption. */
    public static class Resource
    {
        public String thumbUrl;
        public String url;
        public String introduction;
    }

    public static class Course
    {
        public String id;
        public String schoolId;
        /** Its Subject. */
        public String subjectId;
        public String courseName;
        public String summary;
        /** Yuan. */
        public String price;
        public String photo;
        /** HTML. */
        public String classIntroduction;
        /** HTML. */
        public String courseIntroduction;
        public String schooltime;
    }

    public static class Teacher
    {
        public String id;
        public String schoolId;
        public String userName;
        public String officialPhoto;
        public String course;
        public String teacherAge;
        public String summary;
        public String college;
        /** HTML. */
        public String introduction;
    }

    public static class Activity
    {
        public String id;
        public String typeId;
        public String city;
        public String cityCode;
        public String areaCode;
        public String topic;
        public String photo;
        public String activityTime;
        public String address;
        public String phone;
        /** HTML. */
        public String introduction;
        /** "0" free, "1" charged. */
        public String chargeType;
        public String price;
    }

    /** A user's enrolment in a course: status "1" registered (unpaid), "2" paid, "3" cancelled. */
    public static class Registration
    {
        public String courseId;
        public String userId;
        public String status;
    }

    public static class SignUp
    {
        public String activityId;
        public String userId;
    }

    public static class Favorite
    {
        public String userId;
        public String schoolId;
    }

    /** type "0" about the app, "1" about the school schoolId. */
    public static class Feedback
    {
        public String id;
        public String userId;
        public String type;
        public String schoolId;
        public String content;
    }

    /** The seed section's shape. */
    static class Seed
    {
        List<Subject> subjects;
        List<ActivityType> activityTypes;
        List<Organization> organizations;
        List<Course> courses;
        List<Teacher> teachers;
        List<Activity> activities;
    }

    void load(Seed seed)
    {
        subjects.addAll(seed.subjects);
        activityTypes.addAll(seed.activityTypes);
        for (Organization organization : seed.organizations)
        {
            organizations.put(organization.schoolId, organization);
        }
        for (Course course : seed.courses)
        {
            courses.put(course.id, course);
        }
        for (Teacher teacher : seed.teachers)
        {
            teachers.put(teacher.id, teacher);
        }
        for (Activity activity : seed.activities)
        {
            activities.put(activity.id, activity);
        }
    }

    public Registration registration(String courseId, String userId)
    {
        for (Registration registration : registrations)
        {
            if (registration.courseId.equals(courseId) && registration.userId.equals(userId))
            {
                return registration;
            }
        }
        return null;
    }

    public SignUp signUp(String activityId, String userId)
    {
        for (SignUp signUp : signUps)
        {
            if (signUp.activityId.equals(activityId) && signUp.userId.equals(userId))
            {
                return signUp;
            }
        }
        return null;
    }

    public Favorite favorite(String schoolId, String userId)
    {
        for (Favorite favorite : favorites)
        {
            if (favorite.schoolId.equals(schoolId) && favorite.userId.equals(userId))
            {
                return favorite;
            }
        }
        return null;
    }
}
