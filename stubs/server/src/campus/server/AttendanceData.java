// Replacement for the campus backend, used by runs and tests.
package campus.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Card swipes, morning health checks and dormitories held in the Store, loaded from the seed's
 * "attendance" section. Seeded days count back from the day the server starts ("daysAgo"), and
 * the photos are files beside the seed, stored at /files/photos/<name>.
 */
public class AttendanceData
{
    /** Oldest first. */
    public final List<Swipe> swipes = new ArrayList<>();
    /** What each swipe actionType means, as the home page's swipe card states it. */
    public final Map<String, String> actionNames = new LinkedHashMap<>();
    /** The places a class's statistics count, each with the swipe that enters and the one that leaves it. */
    public final List<Zone> zones = new ArrayList<>();
    /** Oldest first. */
    public final List<HealthCheck> healthChecks = new ArrayList<>();
    public final List<Dormitory> dormitories = new ArrayList<>();

    /** actionType: 1 in school, 0 left school, 100/101 on/off the bus, 201/200 into/out of the dormitory, 311-313 meals. */
    public static class Swipe
    {
        public String userId;
        public String actionType;
        public String temperature;
        /** Key of a stored file. */
        public String photo;
        /** "yyyy-MM-dd HH:mm:ss". */
        public String createTime;
    }

    public static class Zone
    {
        public int zoneTypeId;
        public String zoneTypeName;
        public String inActionType;
        public String outActionType;
    }

    /** status "1" normal, "0" with the disease named. */
    public static class HealthCheck
    {
        public String recordId;
        public String userId;
        public String celsius;
        public String status;
        public String diseaseName;
        public String description;
        public String createTime;
        /** Keys of stored files. */
        public List<String> photos = new ArrayList<>();
    }

    public static class Dormitory
    {
        public String id;
        public String name;
        public String managerUserId;
        public List<String> studentUserIds = new ArrayList<>();
    }

    /** The seed section's shape. */
    static class Seed
    {
        List<Zone> zones;
        Map<String, String> actionNames;
        List<SeedSwipe> swipes;
        List<SeedCheck> healthChecks;
        List<Dormitory> dormitories;
    }

    /** A row dated by days before today and a time of day; photo names a file in the photos folder. */
    static class SeedSwipe extends Swipe
    {
        int daysAgo;
        String time;
    }

    static class SeedCheck extends HealthCheck
    {
        int daysAgo;
        String time;
    }

    void load(Store store, Seed seed, File seedDir) throws IOException
    {
        zones.addAll(seed.zones);
        actionNames.putAll(seed.actionNames);
        dormitories.addAll(seed.dormitories);
        for (SeedSwipe row : seed.swipes)
        {
            Swipe swipe = new Swipe();
            swipe.userId = row.userId;
            swipe.actionType = row.actionType;
            swipe.temperature = row.temperature;
            swipe.photo = photo(store, seedDir, row.photo);
            swipe.createTime = LocalDate.now().minusDays(row.daysAgo) + " " + row.time;
            swipes.add(swipe);
        }
        for (SeedCheck row : seed.healthChecks)
        {
            HealthCheck check = new HealthCheck();
            check.recordId = row.recordId;
            check.userId = row.userId;
            check.celsius = row.celsius;
            check.status = row.status;
            check.diseaseName = row.diseaseName;
            check.description = row.description;
            check.createTime = LocalDate.now().minusDays(row.daysAgo) + " " + row.time;
            for (String name : row.photos)
            {
                check.photos.add(photo(store, seedDir, name));
            }
            healthChecks.add(check);
        }
    }

    static String photo(Store store, File seedDir, String name) throws IOException
    {
        String key = "photos/" + name;
        if (!store.files.containsKey(key))
        {
            store.files.put(key, Files.readAllBytes(new File(seedDir, key).toPath()));
        }
        return key;
    }
}
