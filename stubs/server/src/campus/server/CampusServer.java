// Replacement for the campus backend, used by runs and tests.
package campus.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The replacement backend on 127.0.0.1: plain HTTP, every service prefix on one port.
 * In a test: {@code CampusServer server = CampusServer.start(0); server.port(); server.store(); server.stop();}
 * Alone: {@code java campus.server.CampusServer [port]}.
 */
public class CampusServer
{
    /** The seed file, relative to the project directory (the working directory of runs and tests). */
    public static final String SEED = "stubs/server/seed.json";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;

    private CampusServer(HttpServer server, ExecutorService executor, Store store)
    {
        this.server = server;
        this.executor = executor;
        this.store = store;
    }

    /** Starts on the given port (0 = a free one) with the data of stubs/server/seed.json. */
    public static CampusServer start(int port) throws IOException
    {
        return start(port, new File(SEED));
    }

    public static CampusServer start(int port, File seed) throws IOException
    {
        Store store = Store.load(seed);
        Dispatcher dispatcher = new Dispatcher(store);
        SystemHandlers.register(dispatcher);
        UserHandlers.register(dispatcher);
        ImHandlers.register(dispatcher);
        HomeHandlers.register(dispatcher);
        CityHandlers.register(dispatcher);
        ParentStudyHandlers.register(dispatcher);
        EmallHandlers.register(dispatcher);
        PayHandlers.register(dispatcher);
        HomeworkHandlers.register(dispatcher);
        SchoolHandlers.register(dispatcher);
        NoticeHandlers.register(dispatcher);
        ClassPlaqueHandlers.register(dispatcher);
        AbsenceHandlers.register(dispatcher);
        SchoolBusHandlers.register(dispatcher);
        StudyHandlers.register(dispatcher);
        MineHandlers.register(dispatcher);
        ContactHandlers.register(dispatcher);
        AttendanceHandlers.register(dispatcher);
        FriendNewsHandlers.register(dispatcher);
        new FileHandlers(store).register(dispatcher);
        new VideoHandlers(store).register(dispatcher);

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", dispatcher);
        ExecutorService executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return new CampusServer(server, executor, store);
    }

    public int port()
    {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>", the base URL the app is pointed at. */
    public String baseUrl()
    {
        return "http://127.0.0.1:" + port();
    }

    /** The in-memory data; lock it (synchronized (store)) while reading during calls. */
    public Store store()
    {
        return store;
    }

    public void stop()
    {
        server.stop(0);
        executor.shutdownNow();
    }

    /** args: [port] (default 8080). */
    public static void main(String[] args) throws IOException
    {
        CampusServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("campus server on " + server.baseUrl());
    }
}
