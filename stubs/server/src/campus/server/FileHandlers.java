// Replacement for the campus backend, used by runs and tests.
package campus.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Uploads in the Qiniu way (the app's UploadManager is pointed at this server): the upload token
 * call, the form upload (POST / multipart: token, key, file) and the resumable one (mkblk, bput,
 * mkfile). Stored files are served back at /files/<key>.
 */
public class FileHandlers
{
    public static final String FILES = "/files/";
    private static final String ACCESS_KEY = "campus";
    private static final int BLOCK_SIZE = 4 * 1024 * 1024;

    private final Store store;
    /**
     * The signing key is random for each instance, so a token from one FileHandlers fails
     * validation in another, whereas Qiniu signs with the account's fixed secret key.
     */
    private final byte[] secret = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
    /** Resumable uploads: ctx → the bytes of one block so far. */
    private final Map<String, ByteArrayOutputStream> blocks = new HashMap<>();
    private final Gson gson = new Gson();

    public FileHandlers(Store store)
    {
        this.store = store;
    }

    public void register(Dispatcher dispatcher)
    {
        dispatcher.add("/qiniu/uploadToken", this::uploadToken);
        dispatcher.addRaw("GET " + FILES, this::download);
        dispatcher.addRaw("POST /mkblk/", this::makeBlock);
        dispatcher.addRaw("POST /bput/", this::putChunk);
        dispatcher.addRaw("POST /mkfile/", this::makeFile);
        dispatcher.addRaw("POST /", this::formUpload);
    }

    /** data: "<accessKey>:<sign>:<urlsafe base64 of {scope, deadline}>", valid for an hour. */
    Object uploadToken(Call call)
    {
        call.user();
        Map<String, Object> policy = new LinkedHashMap<>();
        policy.put("scope", "campus");
        policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encodedPolicy = base64(gson.toJson(policy).getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + sign(encodedPolicy) + ":" + encodedPolicy;
    }

    private boolean validToken(String token)
    {
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 3 || !parts[0].equals(ACCESS_KEY) || !parts[1].equals(sign(parts[2])))
        {
            return false;
        }
        JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8)).getAsJsonObject();
        // Only the access key, the signature and the deadline are checked, and the scope is never
        // compared with anything, unlike Qiniu, which checks the scope against the bucket being
        // uploaded to.
        return policy.get("deadline").getAsLong() >= System.currentTimeMillis() / 1000;
    }

    private String sign(String encodedPolicy)
    {
        try
        {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return base64(mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8)));
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Multipart fields token, key, file (crc32 is not needed here). */
    void formUpload(HttpExchange exchange, String baseUrl) throws IOException
    {
        byte[] body = Dispatcher.readBody(exchange);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> fields = multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9));
        if (!validToken(text(fields.get("token"))))
        {
            error(exchange, 401, "bad token");
            return;
        }
        if (fields.get("key") == null || fields.get("file") == null)
        {
            error(exchange, 400, "key or file missing");
            return;
        }
        stored(exchange, baseUrl, text(fields.get("key")), fields.get("file"));
    }

    /** POST /mkblk/<blockSize>: starts a block with its first chunk. */
    void makeBlock(HttpExchange exchange, String baseUrl) throws IOException
    {
        if (!validToken(upToken(exchange)))
        {
            error(exchange, 401, "bad token");
            return;
        }
        byte[] chunk = Dispatcher.readBody(exchange);
        String ctx = UUID.randomUUID().toString().replace("-", "");
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        block.write(chunk);
        synchronized (blocks)
        {
            blocks.put(ctx, block);
        }
        chunkReply(exchange, baseUrl, ctx, chunk, block.size());
    }

    /** POST /bput/<ctx>/<offset>: adds the next chunk to the block. */
    void putChunk(HttpExchange exchange, String baseUrl) throws IOException
    {
        String[] path = exchange.getRequestURI().getPath().split("/");
        ByteArrayOutputStream block;
        synchronized (blocks)
        {
            block = blocks.get(path[2]);
        }
        if (!validToken(upToken(exchange)) || block == null)
        {
            error(exchange, block == null ? 701 : 401, block == null ? "unknown ctx" : "bad token");
            return;
        }
        byte[] chunk = Dispatcher.readBody(exchange);
        block.write(chunk);
        chunkReply(exchange, baseUrl, path[2], chunk, block.size());
    }

    /** POST /mkfile/<size>/key/<urlsafe base64 key>[/name/value...], body: the ctx of each block, comma separated. */
    void makeFile(HttpExchange exchange, String baseUrl) throws IOException
    {
        if (!validToken(upToken(exchange)))
        {
            error(exchange, 401, "bad token");
            return;
        }
        String[] path = exchange.getRequestURI().getPath().split("/");
        String key = null;
        for (int i = 3; i + 1 < path.length; i += 2)
        {
            if ("key".equals(path[i]))
            {
                key = new String(Base64.getUrlDecoder().decode(path[i + 1]), StandardCharsets.UTF_8);
            }
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        synchronized (blocks)
        {
            for (String ctx : new String(Dispatcher.readBody(exchange), StandardCharsets.UTF_8).split(","))
            {
                ByteArrayOutputStream block = blocks.remove(ctx.trim());
                if (block == null)
                {
                    error(exchange, 701, "unknown ctx");
                    return;
                }
                block.writeTo(file);
            }
        }
        if (key == null)
        {
            error(exchange, 400, "key missing");
            return;
        }
        stored(exchange, baseUrl, key, file.toByteArray());
    }

    /** GET /files/<key>: a stored file. */
    void download(HttpExchange exchange, String baseUrl) throws IOException
    {
        String key = exchange.getRequestURI().getPath().substring(FILES.length());
        byte[] bytes;
        synchronized (store)
        {
            bytes = store.files.get(key);
        }
        if (bytes == null)
        {
            error(exchange, 404, "no such file");
            return;
        }
        String type = URLConnection.guessContentTypeFromName(key);
        Dispatcher.send(exchange, 200, type == null ? "application/octet-stream" : type, bytes);
    }

    /** Stores the file and answers {key, hash, data: its URL} (data is what the app reads). */
    private void stored(HttpExchange exchange, String baseUrl, String key, byte[] bytes) throws IOException
    {
        synchronized (store)
        {
            // Any file already under this key is silently replaced, whereas Qiniu, given a
            // bucket-only scope, refuses an existing key that has different content.
            store.files.put(key, bytes);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("key", key);
        reply.put("hash", etag(bytes));
        reply.put("data", baseUrl + FILES + key);
        Dispatcher.send(exchange, 200, "application/json", gson.toJson(reply));
    }

    private void chunkReply(HttpExchange exchange, String baseUrl, String ctx, byte[] chunk, int offset) throws IOException
    {
        CRC32 crc32 = new CRC32();
        crc32.update(chunk);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("ctx", ctx);
        // The checksum is always empty and no expired_at field is sent, while Qiniu returns a
        // checksum and an expiry time for each ctx.
        reply.put("checksum", "");
        reply.put("crc32", crc32.getValue());
        reply.put("offset", offset);
        reply.put("host", baseUrl);
        Dispatcher.send(exchange, 200, "application/json", gson.toJson(reply));
    }

    private void error(HttpExchange exchange, int status, String message) throws IOException
    {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("error", message);
        Dispatcher.send(exchange, status, "application/json", gson.toJson(reply));
    }

    private static String upToken(HttpExchange exchange)
    {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        return authorization != null && authorization.startsWith("UpToken ") ? authorization.substring(8) : null;
    }

    /** Qiniu's etag: the SHA-1 of the data (up to 4 MB) or of its blocks' SHA-1s, with a prefix byte. */
    static String etag(byte[] data)
    {
        try
        {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] digest;
            byte prefix;
            if (data.length <= BLOCK_SIZE)
            {
                prefix = 0x16;
                digest = sha1.digest(data);
            }
            else
            {
                prefix = (byte) 0x96;
                ByteArrayOutputStream blockDigests = new ByteArrayOutputStream();
                for (int offset = 0; offset < data.length; offset += BLOCK_SIZE)
                {
                    MessageDigest blockSha1 = MessageDigest.getInstance("SHA-1");
                    blockSha1.update(data, offset, Math.min(BLOCK_SIZE, data.length - offset));
                    blockDigests.write(blockSha1.digest());
                }
                digest = sha1.digest(blockDigests.toByteArray());
            }
            byte[] hash = new byte[digest.length + 1];
            hash[0] = prefix;
            System.arraycopy(digest, 0, hash, 1, digest.length);
            return base64(hash);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] bytes)
    {
        return Base64.getUrlEncoder().encodeToString(bytes);
    }

    private static String text(byte[] bytes)
    {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body by field name. */
    static Map<String, byte[]> multipart(byte[] body, String boundary)
    {
        Map<String, byte[]> fields = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        int position = indexOf(body, delimiter, 0);
        while (position >= 0)
        {
            int start = position + delimiter.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-'))
            {
                break;
            }
            start += 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0)
            {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            Matcher matcher = name.matcher(new String(body, start, headerEnd - start, StandardCharsets.UTF_8));
            if (matcher.find())
            {
                byte[] content = new byte[next - 2 - (headerEnd + 4)];
                System.arraycopy(body, headerEnd + 4, content, 0, content.length);
                fields.put(matcher.group(1), content);
            }
            position = next;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from)
    {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++)
        {
            for (int j = 0; j < pattern.length; j++)
            {
                if (data[i + j] != pattern[j])
                {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
