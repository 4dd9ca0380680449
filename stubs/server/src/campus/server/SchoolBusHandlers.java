// Replacement for the campus backend, used by runs and tests.
package campus.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * School bus tracks: a teacher's classes (/class/schoolBusClassList), the points of a student's
 * current trip newer than a time (/schoolBusRecord/list, which the map polls) and the whole
 * previous trip (/schoolBusRecord/lastList, the history). The students come from
 * SchoolHandlers.
 */
public class SchoolBusHandlers
{
    public static void register(Dispatcher dispatcher)
    {
        dispatcher.add("/serviceinterface/class/schoolBusClassList", ContactHandlers::classList);
        dispatcher.add("/serviceinterface/schoolBusRecord/list", SchoolBusHandlers::list);
        dispatcher.add("/serviceinterface/schoolBusRecord/lastList", SchoolBusHandlers::lastList);
    }

    /** The student's latest trip: its points after beginTime (all when absent). */
    static Object list(Call call)
    {
        call.user();
        List<SchoolBusData.Trip> trips = call.store.schoolBus.tripsOf(call.param("userId"));
        return records(trips.isEmpty() ? null : trips.get(trips.size() - 1), call.param("beginTime"));
    }

    /** The student's trip before the latest one, whole. */
    static Object lastList(Call call)
    {
        call.user();
        List<SchoolBusData.Trip> trips = call.store.schoolBus.tripsOf(call.param("userId"));
        return records(trips.size() < 2 ? null : trips.get(trips.size() - 2), null);
    }

    /** isEnd -1 when there is no trip; latestTime is the newest point's time (or beginTime when none is newer). */
    static Map<String, Object> records(SchoolBusData.Trip trip, String beginTime)
    {
        Map<String, Object> data = new LinkedHashMap<>();
        List<Map<String, Object>> points = new ArrayList<>();
        String latestTime = beginTime;
        if (trip != null)
        {
            for (SchoolBusData.Point point : trip.points)
            {
                if (beginTime == null || point.createTime.compareTo(beginTime) > 0)
                {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("id", point.id);
                    item.put("createTime", point.createTime);
                    item.put("latitude", point.latitude);
                    item.put("longitude", point.longitude);
                    item.put("deviceId", trip.deviceId);
                    points.add(item);
                    latestTime = point.createTime;
                }
            }
        }
        data.put("isEnd", trip == null ? -1 : trip.isEnd);
        data.put("latestTime", latestTime);
        data.put("schoolBusRecordList", points);
        return data;
    }
}
