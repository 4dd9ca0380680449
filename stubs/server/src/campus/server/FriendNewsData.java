// Replacement for the campus backend, used by runs and tests.
package campus.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Class moments held in the Store: posts to one or more classes with their photos (stored files'
 * URLs), likes and comments; loaded from the seed's "friendNews" section.
 */
public class FriendNewsData
{
    /** By id, in publishing order. */
    public final Map<String, Post> posts = new LinkedHashMap<>();

    public static class Post
    {
        public String id;
        public String userId;
        public List<String> classIds = new ArrayList<>();
        public String content;
        /** "yyyy-MM-dd HH:mm:ss". */
        public String createTime;
        public List<Photo> photos = new ArrayList<>();
        public List<String> likeUserIds = new ArrayList<>();
        public List<Comment> comments = new ArrayList<>();
    }

    public static class Photo
    {
        public String photo;
        public String thumbPhoto;
    }

    /** toUserId is null for a comment on the post, else the userId replied to. */
    public static class Comment
    {
        public String id;
        public String userId;
        public String toUserId;
        public String comment;
    }

    /** The seed section's shape. */
    static class Seed
    {
        List<Post> posts;
    }

    void load(Seed seed)
    {
        if (seed.posts != null)
        {
            for (Post post : seed.posts)
            {
                posts.put(post.id, post);
            }
        }
    }
}
