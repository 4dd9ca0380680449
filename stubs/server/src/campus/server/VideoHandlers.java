// Replacement for the campus backend, used by runs and tests.
package campus.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Campus cameras: the schools whose cameras the caller may watch, a school's cameras, whether a
 * camera is open now (from its hours and the current time) and the heartbeats sent while
 * watching. A camera may be watched by its classes' teachers and parents, or by the whole school
 * when it names no class.
 * Also the video platform (VMS) stand-in under /vms, the cameras' playUrl on this server: it
 * answers the VMS client's own requests (server config, lines, login, real-play URL) in the
 * platform's XML and commands no device. The play URL it hands out is rtsp:// on this machine.
 */
public class VideoHandlers
{
    public static final String VMS = "/vms";

    private final Store store;

    public VideoHandlers(Store store)
    {
        this.store = store;
    }

    public void register(Dispatcher dispatcher)
    {
        dispatcher.add("/serviceinterface/school/cameraSchoolList", this::schoolList);
        dispatcher.add("/videoService/camera/app/view", this::cameraList);
        dispatcher.add("/videoService/camera/app/isVisible", this::isVisible);
        dispatcher.add("/videoService/camera/heartbeat", this::heartbeat);
        dispatcher.addRaw("GET " + VMS + "/mobile/serverConfig", this::serverConfig);
        dispatcher.addRaw("POST " + VMS + "/mobile/getLineList", this::lineList);
        dispatcher.addRaw("POST " + VMS + "/mobile/login", this::login);
        dispatcher.addRaw("POST " + VMS + "/mobile/getRealPlayURL", this::realPlayUrl);
    }

    /** The caller's schools that have a camera the caller may watch; for a parent, with the children there. */
    Object schoolList(Call call)
    {
        Store.User user = call.user();
        List<Map<String, Object>> data = new ArrayList<>();
        for (Store.School school : store.schoolsOf(user))
        {
            if (cameras(user, school.schoolId).isEmpty())
            {
                continue;
            }
            List<Map<String, Object>> children = new ArrayList<>();
            for (String childId : user.childUserIds)
            {
                Store.User child = store.user(childId);
                Store.SchoolClass schoolClass = child == null ? null : store.classes.get(child.classId);
                if (schoolClass != null && schoolClass.schoolId.equals(school.schoolId))
                {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("classId", child.classId);
                    item.put("userId", child.userId);
                    children.add(item);
                }
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("schoolId", school.schoolId);
            item.put("schoolName", school.schoolName);
            item.put("list", children);
            data.add(item);
        }
        return data;
    }

    /** The cameras of schoolId the caller may watch, each played through the platform on this server. */
    Object cameraList(Call call)
    {
        List<Map<String, Object>> data = new ArrayList<>();
        for (VideoData.Camera camera : cameras(call.user(), call.param("schoolId")))
        {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", camera.id);
            item.put("cameraId", camera.cameraId);
            item.put("position", camera.position);
            item.put("title", camera.title);
            item.put("description", camera.description);
            item.put("schoolId", camera.schoolId);
            item.put("playUrl", call.baseUrl + VMS);
            item.put("playUserName", camera.playUserName);
            item.put("playPassword", camera.playPassword);
            item.put("serverId", camera.serverId);
            data.add(item);
        }
        return data;
    }

    /** "1" while the current time lies within the camera's hours (both minutes included), else "0". */
    Object isVisible(Call call)
    {
        VideoData.Camera camera = store.video.cameras.get(call.param("id"));
        if (camera == null || !cameras(call.user(), camera.schoolId).contains(camera))
        {
            throw new Call.Failure(1, "摄像头不存在");
        }
        Date now = new Date();
        String minute = new SimpleDateFormat("HH:mm").format(now);
        boolean open = minute.compareTo(camera.viewStart) >= 0 && minute.compareTo(camera.viewEnd) <= 0;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("isVisible", open ? "1" : "0");
        data.put("viewStart", camera.viewStart);
        data.put("viewEnd", camera.viewEnd);
        data.put("heartbeatGap", camera.heartbeatGap);
        data.put("viewSeriesTime", camera.viewSeriesTime);
        data.put("currentTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
        return data;
    }

    Object heartbeat(Call call)
    {
        VideoData.Heartbeat heartbeat = new VideoData.Heartbeat();
        heartbeat.userId = call.user().userId;
        heartbeat.serverId = call.param("serverId");
        heartbeat.cameraId = call.param("cameraId");
        heartbeat.schoolId = call.param("schoolId");
        heartbeat.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        store.video.heartbeats.add(heartbeat);
        return null;
    }

    private List<VideoData.Camera> cameras(Store.User user, String schoolId)
    {
        List<String> classIds = new ArrayList<>();
        for (Store.SchoolClass schoolClass : store.classesOf(user))
        {
            classIds.add(schoolClass.classId);
        }
        boolean inSchool = false;
        for (Store.School school : store.schoolsOf(user))
        {
            inSchool |= school.schoolId.equals(schoolId);
        }
        List<VideoData.Camera> list = new ArrayList<>();
        for (VideoData.Camera camera : store.video.cameras.values())
        {
            boolean forClass = false;
            for (String classId : camera.classIds)
            {
                forClass |= classIds.contains(classId);
            }
            if (camera.schoolId.equals(schoolId) && (forClass || (inSchool && camera.classIds.isEmpty())))
            {
                list.add(camera);
            }
        }
        return list;
    }

    /** The platform's address as the client reached it. */
    void serverConfig(HttpExchange exchange, String baseUrl) throws IOException
    {
        String[] host = baseUrl.substring("http://".length()).split(":");
        Map<String, String> values = new LinkedHashMap<>();
        values.put("ip", host[0]);
        values.put("port", host.length > 1 ? host[1] : "80");
        values.put("protocol", "http");
        xml(exchange, values);
    }

    void lineList(HttpExchange exchange, String baseUrl) throws IOException
    {
        StringBuilder lines = new StringBuilder();
        synchronized (store)
        {
            for (VideoData.Line line : store.video.lines)
            {
                lines.append("<line><id>").append(line.id).append("</id><name>").append(line.name).append("</name></line>");
            }
        }
        Dispatcher.send(exchange, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Result><status>200</status><lines>" + lines + "</lines></Result>");
    }

    /** loginName and password of a platform account → a new session id. */
    void login(HttpExchange exchange, String baseUrl) throws IOException
    {
        Map<String, String> form = form(exchange);
        Map<String, String> values = new LinkedHashMap<>();
        synchronized (store)
        {
            for (VideoData.Account account : store.video.accounts)
            {
                if (account.loginName.equals(form.get("loginName")) && account.password.equals(form.get("password")))
                {
                    String session = UUID.randomUUID().toString();
                    store.video.sessions.put(session, account.loginName);
                    values.put("sessionID", session);
                }
            }
        }
        if (values.isEmpty())
        {
            values.put("status", "401");
            values.put("description", "用户名或密码错误");
        }
        xml(exchange, values);
    }

    /** sessionID, cameraID, streamType → the camera's stream on this machine (url1). */
    void realPlayUrl(HttpExchange exchange, String baseUrl) throws IOException
    {
        Map<String, String> form = form(exchange);
        Map<String, String> values = new LinkedHashMap<>();
        synchronized (store)
        {
            boolean known = false;
            for (VideoData.Camera camera : store.video.cameras.values())
            {
                known |= camera.cameraId.equals(form.get("cameraID"));
            }
            if (!store.video.sessions.containsKey(form.get("sessionID")))
            {
                values.put("status", "401");
                values.put("description", "会话无效，请重新登录");
            }
            else if (!known)
            {
                values.put("status", "404");
                values.put("description", "监控点不存在");
            }
            else
            {
                values.put("url1", "rtsp://" + baseUrl.substring("http://".length()) + VMS + "/realplay/" + form.get("cameraID") + "?streamType=" + form.get("streamType"));
            }
        }
        xml(exchange, values);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException
    {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(Dispatcher.readBody(exchange), "UTF-8").split("&"))
        {
            String[] nameValue = pair.split("=", 2);
            form.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
        }
        return form;
    }

    /** {status 200 unless given, values...} as the platform's XML answer. */
    private static void xml(HttpExchange exchange, Map<String, String> values) throws IOException
    {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Result>");
        if (!values.containsKey("status"))
        {
            xml.append("<status>200</status>");
        }
        for (Map.Entry<String, String> value : values.entrySet())
        {
            xml.append('<').append(value.getKey()).append('>').append(value.getValue()).append("</").append(value.getKey()).append('>');
        }
        Dispatcher.send(exchange, 200, "text/xml; charset=utf-8", xml.append("</Result>").toString());
    }
}
