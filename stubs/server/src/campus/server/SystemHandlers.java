// Replacement for the campus backend, used by runs and tests.
package campus.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * App version check (/serviceinterface/system/checkVersion); the APK itself is a stored file.
 */
public class SystemHandlers
{
    public static void register(Dispatcher dispatcher)
    {
        dispatcher.add("/serviceinterface/system/checkVersion", SystemHandlers::checkVersion);
    }

    /** Offers the server's version (updateFlag 1) only when it is newer than the one sent. */
    static Object checkVersion(Call call)
    {
        Store.AppVersion version = call.store.appVersion;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("versionCode", version.versionCode);
        data.put("versionName", version.versionName);
        data.put("force", version.force);
        data.put("url", call.baseUrl + FileHandlers.FILES + version.apkKey);
        data.put("publishTime", version.publishTime);
        data.put("versionTip", version.versionTip);
        data.put("updateFlag", compareVersions(version.versionName, call.param("version")) > 0 ? 1 : 0);
        return data;
    }

    /** Compares the leading numbers of dotted names: "1.2.10" > "1.2.2-SNAPSHOT" > "1.2". */
    static int compareVersions(String a, String b)
    {
        int[] x = numbers(a);
        int[] y = numbers(b);
        for (int i = 0; i < Math.max(x.length, y.length); i++)
        {
            int left = i < x.length ? x[i] : 0;
            int right = i < y.length ? y[i] : 0;
            if (left != right)
            {
                return left < right ? -1 : 1;
            }
        }
        return 0;
    }

    private static int[] numbers(String name)
    {
        String[] parts = name == null ? new String[0] : name.split("\\.");
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++)
        {
            String digits = parts[i].replaceAll("^(\\d*).*$", "$1");
            numbers[i] = digits.isEmpty() ? 0 : Integer.parseInt(digits);
        }
        return numbers;
    }
}
