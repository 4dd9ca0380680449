// Replacement for the campus backend, used by runs and tests.
package campus.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The campus cameras with their opening hours, the heartbeats of those watching them, and the
 * video platform (VMS) the cameras are played through: its accounts, lines and login sessions.
 * Cameras, accounts and lines come from the seed's "video" section.
 */
public class VideoData
{
    /** By id. */
    public final Map<String, Camera> cameras = new LinkedHashMap<>();
    public final List<Heartbeat> heartbeats = new ArrayList<>();
    public final List<Account> accounts = new ArrayList<>();
    public final List<Line> lines = new ArrayList<>();
    /** Platform session id → login name. */
    public final Map<String, String> sessions = new LinkedHashMap<>();

    /** A camera; classIds empty = the whole school may watch it. Hours are "HH:mm". */
    public static class Camera
    {
        public String id;
        public String cameraId;
        public String schoolId;
        public List<String> classIds = new ArrayList<>();
        public String position;
        public String title;
        public String description;
        public String serverId;
        public String playUserName;
        public String playPassword;
        public String viewStart;
        public String viewEnd;
        public int heartbeatGap;
        public int viewSeriesTime;
    }

    public static class Heartbeat
    {
        public String userId;
        public String serverId;
        public String cameraId;
        public String schoolId;
        /** "yyyy-MM-dd HH:mm:ss". */
        public String time;
    }

    /** A platform account the app logs in with (a camera's playUserName / playPassword). */
    public static class Account
    {
        public String loginName;
        public String password;
    }

    /** A network line of the platform. */
    public static class Line
    {
        public int id;
        public String name;
    }

    /** The seed section's shape. */
    static class Seed
    {
        List<Camera> cameras;
        List<Account> accounts;
        List<Line> lines;
    }

    void load(Seed seed)
    {
        for (Camera camera : seed.cameras)
        {
            cameras.put(camera.id, camera);
        }
        accounts.addAll(seed.accounts);
        lines.addAll(seed.lines);
    }
}
