// Replacement for the campus backend, used by runs and tests.
package campus.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user centre over the study centre's data: the caller's activity sign-ups and course
 * registrations, feedback, and the school and class searches.
 */
public class MineHandlers
{
    public static void register(Dispatcher dispatcher)
    {
        dispatcher.add("/serviceinterface/userCenter/activityList", MineHandlers::activityList);
        dispatcher.add("/serviceinterface/userCenter/enrollmentCourseList", MineHandlers::courseList);
        dispatcher.add("/serviceinterface/userCenter/feedback", MineHandlers::feedback);
        dispatcher.add("/serviceinterface/school/search", MineHandlers::searchSchools);
        dispatcher.add("/serviceinterface/school/searchClass", MineHandlers::searchClasses);
    }

    /** The activities the caller signed up for, in sign-up order. */
    static Object activityList(Call call)
    {
        Store.User user = call.user();
        List<StudyData.Activity> found = new ArrayList<>();
        for (StudyData.SignUp signUp : call.store.study.signUps)
        {
            if (signUp.userId.equals(user.userId) && call.store.study.activities.containsKey(signUp.activityId))
            {
                found.add(call.store.study.activities.get(signUp.activityId));
            }
        }
        return StudyHandlers.activityItems(call.store, EmallData.page(found, call.param("pageNum"), call.param("pageSize")));
    }

    /** The courses of the caller's registrations in registerStatus ("1" unpaid, "2" paid). */
    static Object courseList(Call call)
    {
        Store.User user = call.user();
        String status = call.param("registerStatus");
        List<StudyData.Course> found = new ArrayList<>();
        for (StudyData.Registration registration : call.store.study.registrations)
        {
            if (registration.userId.equals(user.userId) && registration.status.equals(status)
                    && call.store.study.courses.containsKey(registration.courseId))
            {
                found.add(call.store.study.courses.get(registration.courseId));
            }
        }
        return StudyHandlers.courseItems(EmallData.page(found, call.param("pageNum"), call.param("pageSize")));
    }

    static Object feedback(Call call)
    {
        Store.User user = call.user();
        String content = call.param("content");
        if (content == null || content.trim().isEmpty())
        {
            throw new Call.Failure(1, "反馈内容不能为空");
        }
        StudyData.Feedback feedback = new StudyData.Feedback();
        feedback.id = call.store.newId();
        feedback.userId = user.userId;
        feedback.type = call.param("type");
        feedback.schoolId = call.param("schoolId");
        feedback.content = content;
        call.store.study.feedbacks.add(feedback);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", feedback.id);
        return data;
    }

    /** Organisations whose name holds the keyword. */
    static Object searchSchools(Call call)
    {
        call.user();
        String keyword = call.param("keyword");
        List<Map<String, Object>> list = new ArrayList<>();
        for (StudyData.Organization organization : call.store.study.organizations.values())
        {
            if (keyword != null && !keyword.isEmpty() && organization.schoolName.contains(keyword))
            {
                list.add(StudyHandlers.schoolInfo(organization));
            }
        }
        return list;
    }

    /** Classes whose school, grade or class name holds the keyword. */
    static Object searchClasses(Call call)
    {
        call.user();
        String keyword = call.param("keyword");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Store.SchoolClass schoolClass : call.store.classes.values())
        {
            Store.School school = call.store.schools.get(schoolClass.schoolId);
            String name = (school == null ? "" : school.schoolName) + schoolClass.gradeName + schoolClass.className;
            if (keyword != null && !keyword.isEmpty() && name.contains(keyword))
            {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("classId", schoolClass.classId);
                item.put("className", schoolClass.gradeName + schoolClass.className);
                item.put("schoolId", schoolClass.schoolId);
                item.put("schoolName", school == null ? null : school.schoolName);
                found.add(item);
            }
        }
        return EmallData.page(found, call.param("pageNum"), call.param("pageSize"));
    }
}
