// Replacement for the campus backend, used by runs and tests.
package campus.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Leave requests (/schoolAbsenceNote/*) and their approvers (/school/findHeadTeacher): a parent asks
 * for a child and the head teacher of the child's class approves; a teacher asks for themselves and
 * another teacher of the school approves. The approver agrees (2) or refuses (3) a pending request and may
 * revoke (4) one agreed; the applicant may recall (4) one still pending.
 */
public class AbsenceHandlers
{
    public static void register(Dispatcher dispatcher)
    {
        dispatcher.add("/serviceinterface/school/findHeadTeacher", AbsenceHandlers::findHeadTeacher);
        dispatcher.add("/serviceinterface/schoolAbsenceNote/save", AbsenceHandlers::save);
        dispatcher.add("/serviceinterface/schoolAbsenceNote/myApply", AbsenceHandlers::myApply);
        dispatcher.add("/serviceinterface/schoolAbsenceNote/myApproval", AbsenceHandlers::myApproval);
        dispatcher.add("/serviceinterface/schoolAbsenceNote/detail", AbsenceHandlers::detail);
        dispatcher.add("/serviceinterface/schoolAbsenceNote/updateStatus", AbsenceHandlers::updateStatus);
    }

    /** The approvers for the student (or teacher) given as id. */
    static Object findHeadTeacher(Call call)
    {
        call.user();
        List<Map<String, Object>> data = new ArrayList<>();
        for (Store.User approver : approvers(call.store, call.store.user(call.param("id"))))
        {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("userId", approver.userId);
            item.put("nickName", approver.nickName);
            item.put("headPhoto", approver.headPhoto);
            List<Store.School> schools = call.store.schoolsOf(approver);
            item.put("schoolName", schools.isEmpty() ? null : schools.get(0).schoolName);
            data.add(item);
        }
        return data;
    }

    /** A student's head teacher; for a teacher, the other teachers of the teacher's schools. */
    static List<Store.User> approvers(Store store, Store.User user)
    {
        List<Store.User> list = new ArrayList<>();
        if (user == null)
        {
            return list;
        }
        if (user.userType == Store.TYPE_STUDENT)
        {
            Store.SchoolClass schoolClass = store.classes.get(user.classId);
            Store.User headTeacher = schoolClass == null ? null : store.user(schoolClass.headTeacherUserId);
            if (headTeacher != null)
            {
                list.add(headTeacher);
            }
            return list;
        }
        List<Store.School> schools = store.schoolsOf(user);
        for (Store.User teacher : store.users.values())
        {
            if (teacher.userType == Store.TYPE_TEACHER && !teacher.userId.equals(user.userId))
            {
                for (Store.School school : store.schoolsOf(teacher))
                {
                    if (schools.contains(school) && !list.contains(teacher))
                    {
                        list.add(teacher);
                    }
                }
            }
        }
        return list;
    }

    static Object save(Call call)
    {
        Store.User user = call.user();
        String studentUserId = call.param("studentUserId");
        Store.User student = call.store.user(studentUserId);
        if (student == null || !(user.childUserIds.contains(studentUserId) || user.userId.equals(studentUserId)))
        {
            throw new Call.Failure(1, "请先选择孩子");
        }
        Store.User approver = call.store.user(call.param("checkUserId"));
        if (approver == null || !approvers(call.store, student).contains(approver))
        {
            throw new Call.Failure(1, "请选择审批人");
        }
        AbsenceNoteData.Note note = new AbsenceNoteData.Note();
        note.id = call.store.newId();
        note.studentUserId = studentUserId;
        note.applicantUserId = user.userId;
        note.checkUserId = approver.userId;
        note.beginTime = call.param("beginTime");
        note.endTime = call.param("endTime");
        note.type = call.param("type");
        note.absenceNote = call.param("absenceNote");
        note.status = "1";
        note.createTime = EmallData.now();
        note.updateTime = note.createTime;
        call.store.absence.notes.add(note);
        return null;
    }

    /** The requests the caller made, newest first. */
    static Object myApply(Call call)
    {
        return notes(call, note -> note.applicantUserId);
    }

    /** The requests the caller approves, newest first. */
    static Object myApproval(Call call)
    {
        return notes(call, note -> note.checkUserId);
    }

    /** The requests in which the caller is the given party, newest first. */
    private static Object notes(Call call, Function<AbsenceNoteData.Note, String> party)
    {
        Store.User user = call.user();
        List<Map<String, Object>> data = new ArrayList<>();
        for (AbsenceNoteData.Note note : call.store.absence.notes)
        {
            if (party.apply(note).equals(user.userId))
            {
                data.add(0, item(call.store, note));
            }
        }
        return EmallData.page(data, call.param("pageNum"), call.param("pageSize"));
    }

    static Object detail(Call call)
    {
        return item(call.store, ownNote(call, call.user()));
    }

    static Object updateStatus(Call call)
    {
        Store.User user = call.user();
        AbsenceNoteData.Note note = ownNote(call, user);
        String status = call.param("status");
        boolean pending = "0".equals(note.status) || "1".equals(note.status);
        boolean approver = note.checkUserId.equals(user.userId);
        boolean allowed = approver && pending && ("2".equals(status) || "3".equals(status))
                || approver && "2".equals(note.status) && "4".equals(status)
                || note.applicantUserId.equals(user.userId) && pending && "4".equals(status);
        if (!allowed)
        {
            throw new Call.Failure(1, "当前状态不能进行此操作");
        }
        note.status = status;
        note.checkNote = call.param("checkNote");
        note.updateTime = EmallData.now();
        return null;
    }

    /** The request given as id, when the caller made or approves it. */
    static AbsenceNoteData.Note ownNote(Call call, Store.User user)
    {
        AbsenceNoteData.Note note = call.store.absence.note(call.param("id"));
        if (note == null || !(note.applicantUserId.equals(user.userId) || note.checkUserId.equals(user.userId)))
        {
            throw new Call.Failure(1, "请假记录不存在");
        }
        return note;
    }

    static Map<String, Object> item(Store store, AbsenceNoteData.Note note)
    {
        Store.User student = store.user(note.studentUserId);
        Store.User checker = store.user(note.checkUserId);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", note.id);
        item.put("studentUserId", note.studentUserId);
        item.put("studentNickName", student == null ? null : student.nickName);
        item.put("studentPhoto", student == null ? null : student.headPhoto);
        item.put("beginTime", note.beginTime);
        item.put("endTime", note.endTime);
        item.put("createTime", note.createTime);
        item.put("updateTime", note.updateTime);
        item.put("type", note.type);
        item.put("absenceNote", note.absenceNote);
        item.put("checkUserId", note.checkUserId);
        item.put("checkUserNickName", checker == null ? null : checker.nickName);
        item.put("checkUserPhoto", checker == null ? null : checker.headPhoto);
        item.put("checkNote", note.checkNote);
        item.put("status", note.status);
        return item;
    }
}
