// Replacement for the campus backend, used by runs and tests.
package campus.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The school lookups several areas share: a parent's children (/school/findChildren) and the
 * students of a class (/school/getStudentByClass).
 */
public class SchoolHandlers
{
    public static void register(Dispatcher dispatcher)
    {
        dispatcher.add("/serviceinterface/school/findChildren", SchoolHandlers::findChildren);
        dispatcher.add("/serviceinterface/school/getStudentByClass", SchoolHandlers::studentsByClass);
    }

    /** The caller's children, with their class and school. */
    static Object findChildren(Call call)
    {
        List<Map<String, Object>> data = new ArrayList<>();
        for (String childId : call.user().childUserIds)
        {
            Store.User child = call.store.user(childId);
            if (child != null)
            {
                data.add(student(call.store, child));
            }
        }
        return data;
    }

    /** The students of the class given as id. */
    static Object studentsByClass(Call call)
    {
        call.user();
        String classId = call.param("id");
        List<Map<String, Object>> data = new ArrayList<>();
        for (Store.User user : call.store.users.values())
        {
            if (user.userType == Store.TYPE_STUDENT && user.classId != null && user.classId.equals(classId))
            {
                data.add(student(call.store, user));
            }
        }
        return data;
    }

    static Map<String, Object> student(Store store, Store.User student)
    {
        Store.SchoolClass schoolClass = store.classes.get(student.classId);
        Store.School school = schoolClass == null ? null : store.schools.get(schoolClass.schoolId);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("userId", student.userId);
        item.put("userName", student.userName);
        item.put("nickName", student.nickName);
        item.put("realName", student.realName);
        item.put("headPhoto", student.headPhoto);
        item.put("classId", student.classId);
        item.put("className", schoolClass == null ? null : schoolClass.gradeName + schoolClass.className);
        item.put("schoolId", school == null ? null : school.schoolId);
        item.put("schoolName", school == null ? null : school.schoolName);
        return item;
    }
}
