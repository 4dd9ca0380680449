// Replacement for the campus backend, used by runs and tests.
package campus.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The study centre: its home page for a city, education organisations with their courses and
 * teachers, activities, and what a user does with them (course registration, activity sign-up,
 * following a school). Browsing is open to guests; a guest's flags read as not registered and
 * not followed.
 */
public class StudyHandlers
{
    public static void register(Dispatcher dispatcher)
    {
        dispatcher.add("/serviceinterface/learning/home", StudyHandlers::home);
        dispatcher.add("/serviceinterface/organization/list", StudyHandlers::organizationList);
        dispatcher.add("/serviceinterface/organization/detail", StudyHandlers::organizationDetail);
        dispatcher.add("/serviceinterface/organization/courseList", StudyHandlers::subjectList);
        dispatcher.add("/serviceinterface/activity/list", StudyHandlers::activityList);
        dispatcher.add("/serviceinterface/activity/typeList", StudyHandlers::activityTypeList);
        dispatcher.add("/serviceinterface/activity/detail", StudyHandlers::activityDetail);
        dispatcher.add("/serviceinterface/activity/apply", StudyHandlers::applyActivity);
        dispatcher.add("/serviceinterface/activity/cancel", StudyHandlers::cancelActivity);
        dispatcher.add("/serviceinterface/school/enrollmentList", StudyHandlers::courseList);
        dispatcher.add("/serviceinterface/school/enrollmentDetail", StudyHandlers::courseDetail);
        dispatcher.add("/serviceinterface/school/enrollmentRegister", StudyHandlers::registerCourse);
        dispatcher.add("/serviceinterface/school/enrollmentRegisterCancel", StudyHandlers::cancelCourse);
        dispatcher.add("/serviceinterface/school/teacherList", StudyHandlers::teacherList);
        dispatcher.add("/serviceinterface/school/teacherDetail", StudyHandlers::teacherDetail);
        dispatcher.add("/serviceinterface/school/addFavoriteSchool", StudyHandlers::addFavorite);
        dispatcher.add("/serviceinterface/school/removeFavoriteSchool", StudyHandlers::removeFavorite);
        dispatcher.add("/serviceinterface/school/getFavoriteSchool", StudyHandlers::favoriteList);
    }

    /** The city's organisations and activities and the latest articles; the store keeps no ads. */
    static Object home(Call call)
    {
        String cityCode = call.param("cityCode");
        List<Map<String, Object>> activities = new ArrayList<>();
        for (StudyData.Activity activity : call.store.study.activities.values())
        {
            if (activity.cityCode.equals(cityCode))
            {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", activity.id);
                item.put("topic", activity.topic);
                item.put("activityTime", activity.activityTime);
                item.put("photo", activity.photo);
                item.put("areaCode", activity.areaCode);
                item.put("address", activity.address);
                activities.add(item);
            }
        }
        List<Store.Article> latest = new ArrayList<>(call.store.articles.values());
        Collections.sort(latest, new Comparator<Store.Article>()
        {
            @Override
            public int compare(Store.Article a, Store.Article b)
            {
                return b.createTime.compareTo(a.createTime);
            }
        });
        List<Map<String, Object>> articles = new ArrayList<>();
        for (Store.Article article : latest)
        {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", article.id);
            item.put("title", article.title);
            item.put("summary", article.summary);
            item.put("clickCount", String.valueOf(article.clickCount));
            item.put("createTime", article.createTime);
            item.put("photo", article.photo);
            articles.add(item);
        }
        List<Map<String, Object>> schools = new ArrayList<>();
        for (StudyData.Organization organization : call.store.study.organizations.values())
        {
            if (organization.cityCode.equals(cityCode))
            {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", organization.schoolId);
                item.put("schoolName", organization.schoolName);
                item.put("adPhoto", organization.adPhoto);
                schools.add(item);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("adList", HomeHandlers.studyAds(call));
        data.put("activityList", activities);
        data.put("articleList", articles);
        data.put("schoolInfoList", schools);
        return data;
    }

    /** In the city or district cityCode; courseId "0" = any subject, else one of its courses is of that subject. */
    static Object organizationList(Call call)
    {
        String code = call.param("cityCode");
        String courseId = call.param("courseId");
        List<StudyData.Organization> found = new ArrayList<>();
        for (StudyData.Organization organization : call.store.study.organizations.values())
        {
            boolean inPlace = code == null || code.equals(organization.cityCode) || code.equals(organization.areaCode);
            if (inPlace && (courseId == null || "0".equals(courseId) || teaches(call.store, organization, courseId)))
            {
                found.add(organization);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (StudyData.Organization organization : EmallData.page(found, call.param("pageNum"), call.param("pageSize")))
        {
            list.add(schoolInfo(organization));
        }
        return list;
    }

    private static boolean teaches(Store store, StudyData.Organization organization, String subjectId)
    {
        for (StudyData.Course course : store.study.courses.values())
        {
            if (course.schoolId.equals(organization.schoolId) && subjectId.equals(course.subjectId))
            {
                return true;
            }
        }
        return false;
    }

    static Map<String, Object> schoolInfo(StudyData.Organization organization)
    {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("schoolId", organization.schoolId);
        item.put("schoolName", organization.schoolName);
        item.put("schoolType", organization.schoolType);
        item.put("address", organization.address);
        item.put("summary", organization.summary);
        item.put("city", organization.city);
        item.put("adPhoto", organization.adPhoto);
        return item;
    }

    static Object organizationDetail(Call call)
    {
        StudyData.Organization organization = organization(call);
        Store.User user = call.store.sessionUser(call.token());
        Map<String, Object> data = schoolInfo(organization);
        data.put("phone", organization.phone);
        data.put("introduction", organization.introduction);
        data.put("motto", organization.motto);
        data.put("favorite", user != null && call.store.study.favorite(organization.schoolId, user.userId) != null ? "1" : "0");
        data.put("schoolResourcesList", organization.schoolResourcesList);
        return data;
    }

    private static StudyData.Organization organization(Call call)
    {
        StudyData.Organization organization = call.param("id") == null ? null : call.store.study.organizations.get(call.param("id"));
        if (organization == null)
        {
            throw new Call.Failure(1, "机构不存在");
        }
        return organization;
    }

    static Object subjectList(Call call)
    {
        return call.store.study.subjects;
    }

    /** In the city cityCode, typeId "0" = any type. */
    static Object activityList(Call call)
    {
        String cityCode = call.param("cityCode");
        String typeId = call.param("typeId");
        List<StudyData.Activity> found = new ArrayList<>();
        for (StudyData.Activity activity : call.store.study.activities.values())
        {
            if (activity.cityCode.equals(cityCode) && (typeId == null || "0".equals(typeId) || typeId.equals(activity.typeId)))
            {
                found.add(activity);
            }
        }
        return activityItems(call.store, EmallData.page(found, call.param("pageNum"), call.param("pageSize")));
    }

    static List<Map<String, Object>> activityItems(Store store, List<StudyData.Activity> activities)
    {
        List<Map<String, Object>> list = new ArrayList<>();
        for (StudyData.Activity activity : activities)
        {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", activity.id);
            item.put("photo", activity.photo);
            item.put("topic", activity.topic);
            item.put("type", typeName(store, activity.typeId));
            item.put("city", activity.city);
            item.put("activityTime", activity.activityTime);
            item.put("address", activity.address);
            item.put("chargeType", activity.chargeType);
            list.add(item);
        }
        return list;
    }

    private static String typeName(Store store, String typeId)
    {
        for (StudyData.ActivityType type : store.study.activityTypes)
        {
            if (type.typeId.equals(typeId))
            {
                return type.typeName;
            }
        }
        return null;
    }

    static Object activityTypeList(Call call)
    {
        return call.store.study.activityTypes;
    }

    /** registerStatus "1" when the caller has signed up. */
    static Object activityDetail(Call call)
    {
        StudyData.Activity activity = activity(call);
        Store.User user = call.store.sessionUser(call.token());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", activity.id);
        data.put("photo", activity.photo);
        data.put("topic", activity.topic);
        data.put("type", typeName(call.store, activity.typeId));
        data.put("activityTime", activity.activityTime);
        data.put("address", activity.address);
        data.put("phone", activity.phone);
        data.put("introduction", activity.introduction);
        data.put("chargeType", activity.chargeType);
        data.put("price", activity.price);
        data.put("registerStatus", user != null && call.store.study.signUp(activity.id, user.userId) != null ? "1" : "0");
        return data;
    }

    private static StudyData.Activity activity(Call call)
    {
        StudyData.Activity activity = call.param("id") == null ? null : call.store.study.activities.get(call.param("id"));
        if (activity == null)
        {
            throw new Call.Failure(1, "活动不存在");
        }
        return activity;
    }

    static Object applyActivity(Call call)
    {
        Store.User user = call.user();
        StudyData.Activity activity = activity(call);
        if (call.store.study.signUp(activity.id, user.userId) != null)
        {
            throw new Call.Failure(1, "已报名该活动");
        }
        StudyData.SignUp signUp = new StudyData.SignUp();
        signUp.activityId = activity.id;
        signUp.userId = user.userId;
        call.store.study.signUps.add(signUp);
        return null;
    }

    static Object cancelActivity(Call call)
    {
        Store.User user = call.user();
        StudyData.SignUp signUp = call.store.study.signUp(activity(call).id, user.userId);
        if (signUp == null)
        {
            throw new Call.Failure(1, "未报名该活动");
        }
        call.store.study.signUps.remove(signUp);
        return null;
    }

    /** The courses of the organisation given as id. */
    static Object courseList(Call call)
    {
        String schoolId = call.param("id");
        List<StudyData.Course> found = new ArrayList<>();
        for (StudyData.Course course : call.store.study.courses.values())
        {
            if (course.schoolId.equals(schoolId))
            {
                found.add(course);
            }
        }
        return courseItems(found);
    }

    static List<Map<String, Object>> courseItems(List<StudyData.Course> courses)
    {
        List<Map<String, Object>> list = new ArrayList<>();
        for (StudyData.Course course : courses)
        {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", course.id);
            item.put("courseName", course.courseName);
            item.put("summary", course.summary);
            item.put("price", course.price);
            item.put("photo", course.photo);
            list.add(item);
        }
        return list;
    }

    /** registerStatus is the caller's: "0" none, else their registration's status; phone is the organisation's. */
    static Object courseDetail(Call call)
    {
        StudyData.Course course = course(call);
        Store.User user = call.store.sessionUser(call.token());
        StudyData.Registration registration = user == null ? null : call.store.study.registration(course.id, user.userId);
        StudyData.Organization organization = call.store.study.organizations.get(course.schoolId);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", course.id);
        data.put("courseName", course.courseName);
        data.put("classIntroduction", course.classIntroduction);
        data.put("courseIntroduction", course.courseIntroduction);
        data.put("price", course.price);
        data.put("schooltime", course.schooltime);
        data.put("phone", organization == null ? null : organization.phone);
        data.put("photo", course.photo);
        data.put("registerStatus", registration == null ? "0" : registration.status);
        return data;
    }

    private static StudyData.Course course(Call call)
    {
        StudyData.Course course = call.param("id") == null ? null : call.store.study.courses.get(call.param("id"));
        if (course == null)
        {
            throw new Call.Failure(1, "课程不存在");
        }
        return course;
    }

    /** A new registration, or a cancelled one renewed, is "1" (unpaid). */
    static Object registerCourse(Call call)
    {
        Store.User user = call.user();
        StudyData.Course course = course(call);
        StudyData.Registration registration = call.store.study.registration(course.id, user.userId);
        if (registration != null && !"3".equals(registration.status))
        {
            throw new Call.Failure(1, "已报名该课程");
        }
        if (registration == null)
        {
            registration = new StudyData.Registration();
            registration.courseId = course.id;
            registration.userId = user.userId;
            call.store.study.registrations.add(registration);
        }
        registration.status = "1";
        return null;
    }

    /** Only an unpaid registration can be cancelled; it stays as "3". */
    static Object cancelCourse(Call call)
    {
        Store.User user = call.user();
        StudyData.Registration registration = call.store.study.registration(course(call).id, user.userId);
        if (registration == null || !"1".equals(registration.status))
        {
            throw new Call.Failure(1, "没有可取消的报名");
        }
        registration.status = "3";
        return null;
    }

    /** The teachers of the organisation given as id. */
    static Object teacherList(Call call)
    {
        String schoolId = call.param("id");
        List<Map<String, Object>> list = new ArrayList<>();
        for (StudyData.Teacher teacher : call.store.study.teachers.values())
        {
            if (teacher.schoolId.equals(schoolId))
            {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", teacher.id);
                item.put("userName", teacher.userName);
                item.put("officialPhoto", teacher.officialPhoto);
                item.put("course", teacher.course);
                item.put("teacherAge", teacher.teacherAge);
                item.put("summary", teacher.summary);
                list.add(item);
            }
        }
        return list;
    }

    static Object teacherDetail(Call call)
    {
        StudyData.Teacher teacher = call.param("id") == null ? null : call.store.study.teachers.get(call.param("id"));
        if (teacher == null)
        {
            throw new Call.Failure(1, "教师不存在");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userName", teacher.userName);
        data.put("officialPhoto", teacher.officialPhoto);
        data.put("course", teacher.course);
        data.put("teacherAge", teacher.teacherAge);
        data.put("college", teacher.college);
        data.put("introduction", teacher.introduction);
        data.put("summary", teacher.summary);
        return data;
    }

    static Object addFavorite(Call call)
    {
        Store.User user = call.user();
        StudyData.Organization organization = organization(call);
        if (call.store.study.favorite(organization.schoolId, user.userId) == null)
        {
            StudyData.Favorite favorite = new StudyData.Favorite();
            favorite.userId = user.userId;
            favorite.schoolId = organization.schoolId;
            call.store.study.favorites.add(favorite);
        }
        return null;
    }

    static Object removeFavorite(Call call)
    {
        Store.User user = call.user();
        call.store.study.favorites.remove(call.store.study.favorite(call.param("id"), user.userId));
        return null;
    }

    /** The caller's followed schools, in the order they were followed. */
    static Object favoriteList(Call call)
    {
        Store.User user = call.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (StudyData.Favorite favorite : call.store.study.favorites)
        {
            StudyData.Organization organization = call.store.study.organizations.get(favorite.schoolId);
            if (favorite.userId.equals(user.userId) && organization != null)
            {
                list.add(schoolInfo(organization));
            }
        }
        return list;
    }
}
