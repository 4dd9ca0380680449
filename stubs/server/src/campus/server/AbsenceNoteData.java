// Replacement for the campus backend, used by runs and tests.
package campus.server;

import java.util.ArrayList;
import java.util.List;

/**
 * Leave requests held in the Store, in the order they were made; loaded from the seed's
 * "absenceNotes" rows.
 */
public class AbsenceNoteData
{
    public final List<Note> notes = new ArrayList<>();

    /**
     * One leave request. studentUserId is the child it is for, or the applicant when a teacher asks
     * for themselves. type "1" personal, "2" sick, "3" other; status "1" pending, "2" agreed,
     * "3" refused, "4" recalled or revoked.
     */
    public static class Note
    {
        public String id;
        public String studentUserId;
        public String applicantUserId;
        public String checkUserId;
        public String beginTime;
        public String endTime;
        public String type;
        public String absenceNote;
        public String status;
        public String checkNote;
        public String createTime;
        public String updateTime;
    }

    public Note note(String id)
    {
        for (Note note : notes)
        {
            if (note.id.equals(id))
            {
                return note;
            }
        }
        return null;
    }
}
