// Replacement for the campus backend, used by runs and tests.
package campus.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a head teacher sets on the class plaque: the class motto, the attendance time slots (seeded
 * per class from the seed's "classPlaque" section) and the class's pictures and videos (stored files).
 */
public class ClassPlaqueData
{
    /** Mottos by classId. */
    public final Map<String, Motto> mottos = new LinkedHashMap<>();
    public final List<AttendanceTime> attendanceTimes = new ArrayList<>();
    /** Pictures and videos by id, in upload order. */
    public final Map<String, Resource> resources = new LinkedHashMap<>();

    public static class Motto
    {
        public String id;
        public String classId;
        public String content;
    }

    /** A slot "HH:mm"-"HH:mm"; type "1" arriving, "0" leaving. */
    public static class AttendanceTime
    {
        public String id;
        public String classId;
        public String beginTime;
        public String endTime;
        public String type;
        public String timeCode;
    }

    /** type "1" picture, "2" video; the files are kept in Store.files under key and thumbKey. */
    public static class Resource
    {
        public String id;
        public String classId;
        public String type;
        public String key;
        public String thumbKey;
        public String introduction;
    }

    /** The seed section's shape. */
    static class Seed
    {
        List<Motto> mottos;
        List<AttendanceTime> attendanceTimes;
    }

    void load(Seed seed)
    {
        if (seed.mottos != null)
        {
            for (Motto motto : seed.mottos)
            {
                mottos.put(motto.classId, motto);
            }
        }
        if (seed.attendanceTimes != null)
        {
            attendanceTimes.addAll(seed.attendanceTimes);
        }
    }
}
