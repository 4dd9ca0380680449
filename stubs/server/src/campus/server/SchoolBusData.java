// Replacement for the campus backend, used by runs and tests.
package campus.server;

import java.util.ArrayList;
import java.util.List;

/**
 * School bus trips held in the Store, oldest first, each with the students it carries and the GPS
 * points its device reported; loaded from the seed's "schoolBusTrips" rows.
 */
public class SchoolBusData
{
    public final List<Trip> trips = new ArrayList<>();

    public static class Trip
    {
        public String id;
        public String deviceId;
        /** 0 running, 1 ended. */
        public int isEnd;
        public List<String> studentUserIds = new ArrayList<>();
        /** In the order reported. */
        public List<Point> points = new ArrayList<>();
    }

    public static class Point
    {
        public String id;
        /** "yyyy-MM-dd HH:mm:ss". */
        public String createTime;
        public String latitude;
        public String longitude;
    }

    /** The student's trips, oldest first. */
    public List<Trip> tripsOf(String studentUserId)
    {
        List<Trip> list = new ArrayList<>();
        for (Trip trip : trips)
        {
            if (trip.studentUserIds.contains(studentUserId))
            {
                list.add(trip);
            }
        }
        return list;
    }
}
