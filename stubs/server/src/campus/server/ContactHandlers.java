// Replacement for the campus backend, used by runs and tests.
package campus.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The school address book: the caller's classes (/class/contactClassList) and the teachers and
 * parents of one class with their phones (/school/getContactList).
 */
public class ContactHandlers
{
    public static void register(Dispatcher dispatcher)
    {
        dispatcher.add("/serviceinterface/class/contactClassList", ContactHandlers::classList);
        dispatcher.add("/serviceinterface/school/getContactList", ContactHandlers::contactList);
    }

    /**
     * Teachers: the classes they head or teach; parents: their children's classes. Also the class
     * lists of the moments and of the school bus.
     */
    static Object classList(Call call)
    {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Store.SchoolClass schoolClass : call.store.classesOf(call.user()))
        {
            Store.School school = call.store.schools.get(schoolClass.schoolId);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("schoolId", schoolClass.schoolId);
            item.put("classId", schoolClass.classId);
            item.put("className", schoolClass.className);
            item.put("gradeId", schoolClass.gradeId);
            item.put("gradeName", schoolClass.gradeName);
            item.put("grade", schoolClass.gradeName);
            item.put("year", schoolClass.year);
            item.put("schoolName", school == null ? null : school.schoolName);
            data.add(item);
        }
        return data;
    }

    /** The teachers and parents of the class given as id, when the caller is one of its members. */
    static Object contactList(Call call)
    {
        Store.User user = call.user();
        Store.SchoolClass schoolClass = call.store.classes.get(call.param("id"));
        if (schoolClass == null || !call.store.classesOf(user).contains(schoolClass))
        {
            throw new Call.Failure(1, "班级不存在");
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (String memberId : call.store.classMembers(schoolClass))
        {
            Store.User member = call.store.user(memberId);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("userId", member.userId);
            item.put("userName", member.userName);
            item.put("nickName", member.nickName);
            item.put("userType", member.userType);
            item.put("headPhoto", member.headPhoto);
            item.put("mobile", member.mobile);
            data.add(item);
        }
        return data;
    }
}
