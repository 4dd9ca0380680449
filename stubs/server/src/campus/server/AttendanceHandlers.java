// Replacement for the campus backend, used by runs and tests.
package campus.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Card-swipe attendance: a student's swipes, a class's daily statistics per zone, the morning
 * health checks of a parent's children or of a teacher's class on a day, and the dormitories a
 * staff member manages with who is in and out. Every count and status is computed from the
 * stored swipes: the last swipe of a zone's two kinds decides whether a student is in it.
 */
public class AttendanceHandlers
{
    public static void register(Dispatcher dispatcher)
    {
        dispatcher.add("/serviceinterface/cardSign/list", AttendanceHandlers::swipes);
        dispatcher.add("/serviceinterface/cardSign/classAttendanceStatus", AttendanceHandlers::classStatus);
        dispatcher.add("/healthService/detect/record/parent/list", AttendanceHandlers::parentChecks);
        dispatcher.add("/healthService/detect/record/teacher/list", AttendanceHandlers::teacherChecks);
        dispatcher.add("/serviceinterface/dormitory/attendance", AttendanceHandlers::dormitories);
        dispatcher.add("/serviceinterface/dormitory/attendanceDetail", AttendanceHandlers::dormitory);
        dispatcher.add("/serviceinterface/dormitory/allAttendanceDetail", AttendanceHandlers::dormitoryStudents);
    }

    /** The swipes of a student the caller may see, or of a parent's children; newest first. */
    static Object swipes(Call call)
    {
        Store.User user = call.user();
        Store.User target = call.param("userId") == null ? user : call.store.user(call.param("userId"));
        List<String> students = new ArrayList<>();
        if (target != null && target.userId.equals(user.userId))
        {
            students.addAll(user.childUserIds);
        }
        else if (target != null && target.userType == Store.TYPE_STUDENT && canSee(call.store, user, target))
        {
            students.add(target.userId);
        }
        else
        {
            throw new Call.Failure(1, "无权查看该学生的考勤");
        }
        List<AttendanceData.Swipe> list = new ArrayList<>();
        for (AttendanceData.Swipe swipe : call.store.attendance.swipes)
        {
            if (students.contains(swipe.userId))
            {
                list.add(swipe);
            }
        }
        list.sort(Comparator.comparing((AttendanceData.Swipe swipe) -> swipe.createTime).reversed());
        List<Map<String, Object>> data = new ArrayList<>();
        for (AttendanceData.Swipe swipe : EmallData.page(list, call.param("pageNum"), call.param("pageSize")))
        {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("photo", call.baseUrl + FileHandlers.FILES + swipe.photo);
            item.put("userName", call.store.user(swipe.userId).userName);
            item.put("temperature", swipe.temperature);
            item.put("actionType", swipe.actionType);
            item.put("createTime", swipe.createTime);
            item.put("replaceUserId", null);
            data.add(item);
        }
        return data;
    }

    /** Per zone, the class's students in it and not in it on queryDate (yyyy-MM-dd). */
    static Object classStatus(Call call)
    {
        Store.SchoolClass schoolClass = ownClass(call);
        String day = call.param("queryDate");
        List<Map<String, Object>> data = new ArrayList<>();
        for (AttendanceData.Zone zone : call.store.attendance.zones)
        {
            List<Map<String, Object>> in = new ArrayList<>();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Store.User student : students(call.store, schoolClass.classId))
            {
                AttendanceData.Swipe last = lastSwipe(call.store, student.userId, day, zone.inActionType, zone.outActionType);
                (last != null && zone.inActionType.equals(last.actionType) ? in : out).add(SchoolHandlers.student(call.store, student));
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("zoneTypeId", zone.zoneTypeId);
            item.put("zoneTypeName", zone.zoneTypeName);
            item.put("inUserList", in);
            item.put("outUserList", out);
            data.add(item);
        }
        return data;
    }

    /** The morning checks of the caller's children, newest first. */
    static Object parentChecks(Call call)
    {
        Store.User user = call.user();
        List<AttendanceData.HealthCheck> list = new ArrayList<>();
        for (AttendanceData.HealthCheck check : call.store.attendance.healthChecks)
        {
            if (user.childUserIds.contains(check.userId))
            {
                list.add(0, check);
            }
        }
        return checks(call, EmallData.page(list, call.param("pageNum"), call.param("pageSize")));
    }

    /** The morning checks of one of the caller's classes on checkDate, with status "1"/"0" when given. */
    static Object teacherChecks(Call call)
    {
        String classId = call.param("classId");
        boolean own = call.store.classesOf(call.user()).contains(call.store.classes.get(classId));
        List<AttendanceData.HealthCheck> list = new ArrayList<>();
        for (AttendanceData.HealthCheck check : call.store.attendance.healthChecks)
        {
            if (own && call.store.user(check.userId).classId.equals(classId)
                    && check.createTime.startsWith(String.valueOf(call.param("checkDate")))
                    && (call.param("status") == null || call.param("status").equals(check.status)))
            {
                list.add(0, check);
            }
        }
        return checks(call, EmallData.page(list, call.param("pageNum"), call.param("pageSize")));
    }

    /** The caller's dormitories with their counts. */
    static Object dormitories(Call call)
    {
        List<Map<String, Object>> dormitoryList = new ArrayList<>();
        int total = 0;
        int in = 0;
        for (AttendanceData.Dormitory dormitory : managed(call))
        {
            int dormitoryIn = 0;
            for (String userId : dormitory.studentUserIds)
            {
                dormitoryIn += inDormitory(call.store, userId) == null ? 0 : 1;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", dormitory.id);
            item.put("name", dormitory.name);
            item.put("count", dormitory.studentUserIds.size());
            item.put("inCount", dormitoryIn);
            item.put("outCount", dormitory.studentUserIds.size() - dormitoryIn);
            dormitoryList.add(item);
            total += dormitory.studentUserIds.size();
            in += dormitoryIn;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("dormitoryCount", dormitoryList.size());
        data.put("totalCount", total);
        data.put("inTotalCount", in);
        data.put("outTotalCount", total - in);
        data.put("dormitoryList", dormitoryList);
        return data;
    }

    /** One of the caller's dormitories with its residents. */
    static Object dormitory(Call call)
    {
        for (AttendanceData.Dormitory dormitory : managed(call))
        {
            if (dormitory.id.equals(call.param("dormitoryId")))
            {
                List<Map<String, Object>> userList = new ArrayList<>();
                int in = 0;
                for (String userId : dormitory.studentUserIds)
                {
                    Map<String, Object> resident = resident(call, dormitory, userId);
                    in += (int) resident.get("isIn");
                    userList.add(resident);
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("id", dormitory.id);
                data.put("name", dormitory.name);
                data.put("count", String.valueOf(userList.size()));
                data.put("inCount", String.valueOf(in));
                data.put("outCount", String.valueOf(userList.size() - in));
                data.put("userList", userList);
                return data;
            }
        }
        throw new Call.Failure(1, "该宿舍不存在");
    }

    /** The residents of all the caller's dormitories who are in (type 1) or out (type 0). */
    static Object dormitoryStudents(Call call)
    {
        List<Map<String, Object>> list = new ArrayList<>();
        int in = 0;
        int total = 0;
        for (AttendanceData.Dormitory dormitory : managed(call))
        {
            for (String userId : dormitory.studentUserIds)
            {
                Map<String, Object> resident = resident(call, dormitory, userId);
                in += (int) resident.get("isIn");
                total++;
                if (resident.get("isIn").toString().equals(call.param("type")))
                {
                    list.add(resident);
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("dataList", EmallData.page(list, call.param("pageNum"), call.param("pageSize")));
        data.put("inTotalCount", in);
        data.put("outTotalCount", total - in);
        return data;
    }

    private static List<Map<String, Object>> checks(Call call, List<AttendanceData.HealthCheck> list)
    {
        List<Map<String, Object>> data = new ArrayList<>();
        for (AttendanceData.HealthCheck check : list)
        {
            Map<String, Object> student = SchoolHandlers.student(call.store, call.store.user(check.userId));
            Store.SchoolClass schoolClass = call.store.classes.get(call.store.user(check.userId).classId);
            List<String> images = new ArrayList<>();
            for (String photo : check.photos)
            {
                images.add(call.baseUrl + FileHandlers.FILES + photo);
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("recordId", check.recordId);
            item.put("celsius", check.celsius);
            item.put("diseaseName", check.diseaseName);
            item.put("description", check.description);
            item.put("createTime", check.createTime);
            item.put("headPhoto", student.get("headPhoto"));
            item.put("userName", student.get("userName"));
            item.put("userId", check.userId);
            item.put("schoolName", student.get("schoolName"));
            item.put("gradeName", schoolClass.gradeName);
            item.put("className", schoolClass.className);
            item.put("status", check.status);
            item.put("imageList", images);
            data.add(item);
        }
        return data;
    }

    private static Map<String, Object> resident(Call call, AttendanceData.Dormitory dormitory, String userId)
    {
        Store.User student = call.store.user(userId);
        Store.SchoolClass schoolClass = call.store.classes.get(student.classId);
        AttendanceData.Swipe in = inDormitory(call.store, userId);
        AttendanceData.Swipe last = in != null ? in : lastSwipe(call.store, userId, "", "201", "200");
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("userId", userId);
        item.put("userName", student.userName);
        item.put("headPhoto", student.headPhoto);
        item.put("gradeClassName", schoolClass.gradeName + schoolClass.className);
        item.put("dormitoryName", dormitory.name);
        item.put("isIn", in == null ? 0 : 1);
        item.put("date", last == null ? null : last.createTime);
        return item;
    }

    /** The swipe that put the student in their dormitory, when their last dormitory swipe is an entry. */
    private static AttendanceData.Swipe inDormitory(Store store, String userId)
    {
        AttendanceData.Swipe last = lastSwipe(store, userId, "", "201", "200");
        return last != null && "201".equals(last.actionType) ? last : null;
    }

    /** The student's latest swipe of either type on a day ("" for any day). */
    private static AttendanceData.Swipe lastSwipe(Store store, String userId, String day, String inType, String outType)
    {
        AttendanceData.Swipe last = null;
        for (AttendanceData.Swipe swipe : store.attendance.swipes)
        {
            if (swipe.userId.equals(userId) && swipe.createTime.startsWith(day)
                    && (inType.equals(swipe.actionType) || outType.equals(swipe.actionType))
                    && (last == null || swipe.createTime.compareTo(last.createTime) >= 0))
            {
                last = swipe;
            }
        }
        return last;
    }

    private static List<Store.User> students(Store store, String classId)
    {
        List<Store.User> list = new ArrayList<>();
        for (Store.User user : store.users.values())
        {
            if (user.userType == Store.TYPE_STUDENT && classId.equals(user.classId))
            {
                list.add(user);
            }
        }
        return list;
    }

    /** A parent sees their children, a teacher the students of their classes, a manager the residents of their dormitories. */
    private static boolean canSee(Store store, Store.User user, Store.User student)
    {
        boolean visible = user.childUserIds.contains(student.userId)
                || store.classesOf(user).contains(store.classes.get(student.classId));
        for (AttendanceData.Dormitory dormitory : store.attendance.dormitories)
        {
            visible |= user.userId.equals(dormitory.managerUserId) && dormitory.studentUserIds.contains(student.userId);
        }
        return visible;
    }

    private static Store.SchoolClass ownClass(Call call)
    {
        Store.SchoolClass schoolClass = call.param("classId") == null ? null : call.store.classes.get(call.param("classId"));
        if (schoolClass == null || !call.store.classesOf(call.user()).contains(schoolClass))
        {
            throw new Call.Failure(1, "请选择您任教的班级");
        }
        return schoolClass;
    }

    private static List<AttendanceData.Dormitory> managed(Call call)
    {
        Store.User user = call.user();
        List<AttendanceData.Dormitory> list = new ArrayList<>();
        for (AttendanceData.Dormitory dormitory : call.store.attendance.dormitories)
        {
            if (user.userId.equals(dormitory.managerUserId))
            {
                list.add(dormitory);
            }
        }
        return list;
    }
}
