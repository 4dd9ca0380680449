/*
 * Lazily created single client that logs in to a server and asks for live-play addresses, keeping
 * the last error code and message for callers to read after a false or null result. login first
 * fetches the server configuration over plain HTTP, then builds and posts the login data through
 * ServiceClient and parses the reply into a LoginConfig. From that result it records login state
 * and picks HTTPS either directly or through a background probe. getStreamUrl and probe then rely
 * on the stream info login stored.
 */
package com.c.vmsnet;

import android.text.TextUtils;

import com.sdk.vmsnet.service.ServiceClient;
import com.sdk.vmsnet.bean.stream.StreamInfo;
import com.sdk.vmsnet.bean.url.UrlParser;
import com.sdk.vmsnet.http.DefaultHttpClient;
import com.sdk.vmsnet.http.api.HttpClient;
import com.netkit.config.HttpConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VmsClient {

    private static String LOG_TAG = "VMSNetSDK";
    private static VmsClient instance = null;
    private boolean isPlatformNew = false;
    private HttpClient httpClient;

    /**
     * Field initializers run before this body, so httpConfig already exists when its timeouts are
     * set; the error fields start in their no-error state.
     */
    private VmsClient() {
        this.serversVersion = null;
        this.errorCode = VMS_NET_CODE_NORMAL;
        this.errorMessage = "no error";
        this.isLoggedIn = false;
        this.isUseHttps = false;
        this.isDebugMode = false;
        this.isUseEncryption = false;
        this.vmsSequence = 0;
        this.streamIds = new ArrayList<Integer>();
        this.serviceClient = ServiceClient.getInstance();
        httpConfig.setConnectTimeout(10000L);
        httpConfig.setReadTimeout(10000);
    }

    /**
     * Builds a new client on every call and keeps it in httpClient, replacing the previous one.
     */
    private HttpClient createHttpClient() {
        httpClient = new DefaultHttpClient();
        return httpClient;
    }

    private void setPlatformNew(boolean isNew) {
        isPlatformNew = isNew;
        Logger.debug(LOG_TAG, "setIsPlatformNew,isPlatformNew:" + this.isPlatformNew);
    }

    /**
     * Creates the single instance on first call and returns that same object afterwards.
     */
    public static VmsClient getInstance() {
        if (instance == null) {
            instance = new VmsClient();
        }
        return instance;
    }

    /**
     * Pushes the flag to Logger, ServiceClient and DefaultHttpClient; the local copy also makes
     * login and getRealPlayUrl log whole response bodies.
     */
    public void setDebugMode(boolean debug) {
        this.isDebugMode = debug;
        Logger.setDebugMode(debug);
        ServiceClient.getInstance().setDebugMode(debug);
        DefaultHttpClient.setDebugMode(isDebugMode);
    }

    /**
     * Posts to the plain HTTP form of params whatever the encryption flag, letting ServiceClient
     * fill results; a failure copies ServiceClient's error here, while a missing ServiceClient
     * returns false with the error fields untouched.
     */
    public boolean sendRequest(String params, List<ErrorInfo> results) {
        if (serviceClient != null) {
            boolean posted = serviceClient.requestList(resolveUrl(params, false),
                results);
            if (!posted) {
                copyError(serviceClient);
            }
            return posted;
        }
        return false;
    }

    private String resolveUrl(String input, boolean https) {
        UrlParser parser = new UrlParser(input);
        if (https) {
            return parser.getHttpsUrl();
        }
        return parser.getHttpUrl();
    }

    /**
     * Follows isUseEncryption, which login resets to false, so after login this yields the HTTP
     * form.
     */
    private String getBaseUrl(String server) {
        return resolveUrl(server, isUseEncryption);
    }

    /**
     * Always returns the HTTPS form and leaves the parser in urlBuilder.
     */
    private String parseHost(String server) {
        urlBuilder = new UrlParser(server);
        return urlBuilder.getHttpsUrl();
    }

    /**
     * Returns true once the reply parses, even if it carried no stream info, in which case
     * isLoggedIn stays false. An empty password passes the checks; only a null one is refused.
     */
    public boolean login(String server, String account, String password, int appType, String range, int sysType, LoginConfig out) {
        if (server == null || account == null ||
                password == null || out == null ||
                server.length() <= 0 || account.length() <= 0 ||
                serviceClient == null) {
            Logger.debug(LOG_TAG, "VMSNetSDK::login() input param error");
            errorCode = VMS_NET_CODE_PARAM_ERROR;
            errorMessage = "input param error";
            return false;
        }

        // Reset before any request so both the configuration fetch and the login post use plain
        // HTTP URLs.
        isUseEncryption = false;
        serviceClient.setUseEncryption(false);

        serversVersion = new VersionInfo();
        // A failed fetch is only logged; login goes on with the VersionInfo defaults of 0.
        if (!fetchServerConfig(server, serversVersion)) {
            Logger.info(LOG_TAG, "login():: 服务器密码配置信息获取失败");
        }

        out.setPageIndex(serversVersion.getTimeoutMs());

        String baseUrl = serviceClient.getLoginUrl(getBaseUrl(server));
        String data = serviceClient.buildLoginData(account, password, appType, range, serversVersion.getRetryTimes(), sysType, parseAddress(server));

        if (baseUrl == null || data == null || baseUrl.length() <= 0 || data.length() <= 0) {
            errorCode = VMS_NET_CODE_PARAM_ERROR;
            errorMessage = "input param error";
            return false;
        }

        // the login data carries the credentials, so only its length is logged
        Logger.debug(LOG_TAG, "login old server strData length:" + data.length());

        String xml = postData(baseUrl, data);
        // Null and empty replies both end the login; postData has already recorded ServiceClient's
        // error for a null reply.
        if (TextUtils.isEmpty(xml)) {
            return false;
        }

        if (isDebugMode) {
            Logger.info(LOG_TAG, "login():: xml is " + xml);
        }

        if (!ResultParser.parseLogin(xml, out)) {
            errorCode = ResultParser.getErrorCode();
            errorMessage = ResultParser.getErrorMessage();
            return false;
        }
        out.setKeepAlive(true);

        streamInfo = out.getStreamInfo();
        if (streamInfo == null) {
            out.setVerified(false);
            setLoggedIn(false);
            this.setPlatformNew(false);
        } else {
            out.setVerified(true);
            setLoggedIn(true);
            this.setPlatformNew(true);
        }

        // For -1 HTTPS support is probed on another thread and login returns without waiting; 0
        // selects HTTPS at once; any other value keeps the previous isUseHttps.
        int protocol = out.getPriority();
        if (protocol == -1) {
            probeInBackground();
        } else if (protocol == 0) {
            isUseHttps = true;
        }

        return true;
    }

    /**
     * Does nothing without a stream base URL; otherwise the thread reads the URL again and probe
     * overwrites isUseHttps when it finishes.
     */
    public void probeInBackground() {
            if (!TextUtils.isEmpty(getStreamUrl(false))) {
                new Thread(new Runnable() {

                        @Override
                        public void run() {
                                probe(getStreamUrl(false));
                                Logger.debug(LOG_TAG, "login() isHttpsProtocal==" + isUseHttps);
                        }
                }).start();
        }
    }

    private void setLoggedIn(boolean loggedIn) {
        this.isLoggedIn = loggedIn;
    }

    private void copyError(ServiceClient client) {
        errorCode = client.getErrorCode();
        errorMessage = client.getErrorMessage();
    }

    /**
     * Builds the play request from the session, camera and stream type and lets ResultParser fill
     * out; every false return leaves a code and message in the error fields.
     */
    public boolean getRealPlayUrl(String server, String sessionId, String cameraId, int channelNo, StringPair out) {
        String baseUrl = getBaseUrl(server);
        if ((baseUrl == null) || (sessionId == null) || (cameraId == null)
                || (out == null) || (baseUrl.length() <= 0)
                || (sessionId.length() <= 0) || (cameraId.length() <= 0)) {
            Logger.debug(LOG_TAG, "VMSNetSDK::getRealPlayURL() input param error");
            errorCode = VMS_NET_CODE_PARAM_ERROR;
            errorMessage = "input param error";
            return false;
        }

        String url = String.format("%s/mobile/getRealPlayURL", baseUrl);

        Logger.debug(LOG_TAG, url);
        // For session s1, camera c7 and channelNo 1 this gives
        // sessionID=s1&cameraID=c7&streamType=1; Locale.ENGLISH keeps the digits ASCII.
        String data = String.format(Locale.ENGLISH, "sessionID=%s&cameraID=%s&streamType=%d", sessionId, cameraId, channelNo);

        Logger.debug(LOG_TAG, data);

        String xml = postData(url, data);
        // Only null is rejected here; an empty body goes on to the parser.
        if (xml == null) {
            return false;
        }

        if (isDebugMode) {
            Logger.info(LOG_TAG, "getRealPlayURL():: xml is " + xml);
        }

        if (!ResultParser.parseRealPlay(xml, out)) {
            Logger.debug(LOG_TAG, "VMSNetSDK::getRealPlayURL() parse camera list info fail");
            errorCode = ResultParser.getErrorCode();
            errorMessage = ResultParser.getErrorMessage();
            return false;
        }

        return true;
    }

    /**
     * Null until a login stored stream info; true asks StreamInfo for the full URL, false for the
     * base URL.
     */
    public String getStreamUrl(boolean input) {
        if (streamInfo == null) {
            return null;
        }
        if (input) {
            return streamInfo.getFullUrl(true);
        } else {
            return streamInfo.getBaseUrl(true);
        }
    }

    /**
     * Appends probe with no separator, so server must already end with one; the result becomes the
     * new isUseHttps. The cast holds because createHttpClient builds a DefaultHttpClient.
     */
    public boolean probe(String server) {
        String url = server + "probe";
        Logger.debug(LOG_TAG, "probeMag() url is:" + url);
        HttpClient client = createHttpClient();
        boolean isHttpsAvailable = ((DefaultHttpClient)client).probe(url);
        isUseHttps = isHttpsAvailable;
        return isUseHttps;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns ServiceClient's reply, or null with the error fields set either by the input check
     * or from ServiceClient.
     */
    private String postData(String url, String sdata) {
        if (url == null || serviceClient == null) {
            errorCode = VMS_NET_CODE_PARAM_ERROR;
            errorMessage = "input param error";
            return null;
        }
        String response = serviceClient.post(url, sdata);
        if (response == null) {
            errorCode = serviceClient.getErrorCode();
            errorMessage = serviceClient.getErrorMessage();
        }
        return response;
    }

    /**
     * isPlus selects the HTTPS base, the appType query and a POST with no body; otherwise the base
     * follows the encryption flag and a GET is sent. An empty reply takes its error from the HTTP
     * client, a parse failure from ResultParser.
     */
    public boolean getServerConfig(String server, VersionInfo serverVersion, boolean isPlus) {
        if ((server == null) || (serverVersion == null)
                || (server.length() <= 0)) {
            Logger.debug(LOG_TAG, "VMSNetSDK::getLineList() input param error");
            errorCode = VMS_NET_CODE_PARAM_ERROR;
            errorMessage = "input param error";
            return false;
        }

        String baseUrl;
        if (isPlus) {
            baseUrl = parseHost(server);
        } else {
            baseUrl = getBaseUrl(server);
        }

        String url;
        if (isPlus) {
            url = String.format("%s/mobile/serverConfig?appType=%s",
                    baseUrl, "5060");
        } else {
            url = String.format("%s/mobile/serverConfig", baseUrl);
        }

        HttpClient client = createHttpClient();
        String response;
        if (isPlus) {
            response = client.post(url, null);
        } else {
            response = client.get(url);
        }
        if (TextUtils.isEmpty(response)) {
            errorCode = client.getErrorCode();
            errorMessage = client.getErrorMessage();
            return false;
        }
        boolean ret = ResultParser.parseServerConfig(response, serverVersion);
        if (!ret) {
            errorCode = ResultParser.getErrorCode();
            errorMessage = ResultParser.getErrorMessage();
        }
        return ret;
    }

    private boolean fetchServerConfig(String server, VersionInfo serverVersion) {
        return getServerConfig(server, serverVersion, false);
    }

    private String parseAddress(String server) {
        return new UrlParser(server).getAddress();
    }

    /**
     * Last failure recorded by the request methods; callers read it through getErrorCode after a
     * false or null result.
     */
    private int errorCode;
    private String errorMessage;
    private boolean isLoggedIn;
    /**
     * Set by login for priority 0 or by probe, possibly from the background thread.
     */
    private boolean isUseHttps;
    private boolean isDebugMode;
    private boolean isUseEncryption;
    private StreamInfo streamInfo;
    private int vmsSequence;
    private List<Integer> streamIds;
    private VersionInfo serversVersion;
    private ServiceClient serviceClient;
    private UrlParser urlBuilder;
    /**
     * Receives the connect and read timeouts in the constructor.
     */
    private HttpConfig httpConfig = new HttpConfig();

    //status code
    private static final int VMS_NET_CODE_NORMAL = 0;
    private static final int VMS_NET_CODE_PARAM_ERROR = 100;
}
