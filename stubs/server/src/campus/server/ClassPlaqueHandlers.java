// Replacement for the campus backend, used by runs and tests.
package campus.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The head teacher's class plaque (/classplaque/*): the classes they head, the class motto, the
 * attendance time slots and the class's pictures and videos. Class notices are in NoticeHandlers.
 */
public class ClassPlaqueHandlers
{
    public static void register(Dispatcher dispatcher)
    {
        dispatcher.add("/classplaque/class/teacherClassList", ClassPlaqueHandlers::teacherClassList);
        dispatcher.add("/classplaque/classMotto/detail", ClassPlaqueHandlers::mottoDetail);
        dispatcher.add("/classplaque/classMotto/save", ClassPlaqueHandlers::mottoSave);
        dispatcher.add("/classplaque/classAttendanceTime/list", ClassPlaqueHandlers::attendanceTimeList);
        dispatcher.add("/classplaque/classAttendanceTime/save", ClassPlaqueHandlers::attendanceTimeSave);
        dispatcher.add("/classplaque/classResources/list", ClassPlaqueHandlers::resourceList);
        dispatcher.add("/classplaque/classResources/batch", ClassPlaqueHandlers::resourceBatch);
        dispatcher.add("/classplaque/classResources/save", ClassPlaqueHandlers::resourceSave);
    }

    /** The classes the caller heads. */
    static Object teacherClassList(Call call)
    {
        Store.User user = call.user();
        List<Map<String, Object>> data = new ArrayList<>();
        for (Store.SchoolClass schoolClass : call.store.classes.values())
        {
            if (user.userId.equals(schoolClass.headTeacherUserId))
            {
                Store.School school = call.store.schools.get(schoolClass.schoolId);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("classId", schoolClass.classId);
                item.put("className", schoolClass.className);
                item.put("gradeName", schoolClass.gradeName);
                item.put("schoolName", school == null ? null : school.schoolName);
                data.add(item);
            }
        }
        return data;
    }

    /** The class's motto, or none. */
    static Object mottoDetail(Call call)
    {
        return call.store.classPlaque.mottos.get(headedClass(call, call.param("classId")));
    }

    static Object mottoSave(Call call)
    {
        String classId = headedClass(call, call.param("classId"));
        ClassPlaqueData.Motto motto = call.store.classPlaque.mottos.get(classId);
        if (motto == null)
        {
            motto = new ClassPlaqueData.Motto();
            motto.id = call.store.newId();
            motto.classId = classId;
            call.store.classPlaque.mottos.put(classId, motto);
        }
        motto.content = call.param("content");
        return null;
    }

    static Object attendanceTimeList(Call call)
    {
        String classId = headedClass(call, call.param("classId"));
        List<ClassPlaqueData.AttendanceTime> data = new ArrayList<>();
        for (ClassPlaqueData.AttendanceTime time : call.store.classPlaque.attendanceTimes)
        {
            if (time.classId.equals(classId))
            {
                data.add(time);
            }
        }
        return data;
    }

    /** Changes the times of one of the class's slots. */
    static Object attendanceTimeSave(Call call)
    {
        String classId = headedClass(call, call.param("classId"));
        for (ClassPlaqueData.AttendanceTime time : call.store.classPlaque.attendanceTimes)
        {
            if (time.id.equals(call.param("id")) && time.classId.equals(classId))
            {
                time.beginTime = call.param("beginTime");
                time.endTime = call.param("endTime");
                return null;
            }
        }
        throw new Call.Failure(1, "该考勤时间不存在");
    }

    /** The class's pictures (type "1") or videos ("2"). */
    static Object resourceList(Call call)
    {
        String classId = headedClass(call, call.param("classId"));
        List<Map<String, Object>> data = new ArrayList<>();
        for (ClassPlaqueData.Resource resource : call.store.classPlaque.resources.values())
        {
            if (resource.classId.equals(classId) && resource.type.equals(call.param("type")))
            {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", resource.id);
                item.put("classId", resource.classId);
                item.put("type", resource.type);
                item.put("url", call.baseUrl + FileHandlers.FILES + resource.key);
                item.put("thumbUrl", resource.thumbKey == null ? "" : call.baseUrl + FileHandlers.FILES + resource.thumbKey);
                item.put("introduction", resource.introduction);
                data.add(item);
            }
        }
        return data;
    }

    /** Adds the uploaded pictures of addList and removes those of delIdList. */
    static Object resourceBatch(Call call)
    {
        call.user();
        if (call.params.has("delIdList"))
        {
            for (JsonElement id : call.params.getAsJsonArray("delIdList"))
            {
                ClassPlaqueData.Resource resource = call.store.classPlaque.resources.get(id.getAsString());
                if (resource != null)
                {
                    headedClass(call, resource.classId);
                    call.store.classPlaque.resources.remove(resource.id);
                }
            }
        }
        if (call.params.has("addList"))
        {
            for (JsonElement element : call.params.getAsJsonArray("addList"))
            {
                save(call, element.getAsJsonObject(), new ClassPlaqueData.Resource());
            }
        }
        return null;
    }

    /** Adds a video, or replaces the one named by id. */
    static Object resourceSave(Call call)
    {
        ClassPlaqueData.Resource resource = call.param("id") == null ? null : call.store.classPlaque.resources.get(call.param("id"));
        save(call, call.params, resource == null ? new ClassPlaqueData.Resource() : resource);
        return null;
    }

    private static void save(Call call, JsonObject fields, ClassPlaqueData.Resource resource)
    {
        if (resource.id == null)
        {
            resource.id = call.store.newId();
        }
        resource.classId = headedClass(call, Call.text(fields, "classId"));
        resource.type = Call.text(fields, "type");
        resource.key = NoticeData.fileKey(Call.text(fields, "url"));
        String thumbUrl = Call.text(fields, "thumbUrl");
        resource.thumbKey = thumbUrl == null || thumbUrl.isEmpty() ? null : NoticeData.fileKey(thumbUrl);
        resource.introduction = Call.text(fields, "introduction");
        if (resource.key == null || !call.store.files.containsKey(resource.key))
        {
            throw new Call.Failure(1, "文件未上传");
        }
        call.store.classPlaque.resources.put(resource.id, resource);
    }

    /** classId when the caller heads that class. */
    private static String headedClass(Call call, String classId)
    {
        Store.SchoolClass schoolClass = classId == null ? null : call.store.classes.get(classId);
        if (schoolClass == null || !call.user().userId.equals(schoolClass.headTeacherUserId))
        {
            throw new Call.Failure(1, "您不是该班级的班主任");
        }
        return classId;
    }
}
