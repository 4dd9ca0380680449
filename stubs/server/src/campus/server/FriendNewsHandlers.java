// Replacement for the campus backend, used by runs and tests.
package campus.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Class moments (/serviceinterface/friendNews/*): the posts of the caller's classes newest first,
 * publishing to the caller's classes, likes, comments and replies, deleting one's own comment or
 * post; and the classes a user can publish to (/school/getChildGradeClass for parents,
 * /school/getTeacherGradeClass for the others).
 */
public class FriendNewsHandlers
{
    public static void register(Dispatcher dispatcher)
    {
        dispatcher.add("/serviceinterface/friendNews/list", FriendNewsHandlers::list);
        dispatcher.add("/serviceinterface/friendNews/submitPost", FriendNewsHandlers::submitPost);
        dispatcher.add("/serviceinterface/friendNews/submitComment", FriendNewsHandlers::submitComment);
        dispatcher.add("/serviceinterface/friendNews/deleteComment", FriendNewsHandlers::deleteComment);
        dispatcher.add("/serviceinterface/friendNews/submitLike", FriendNewsHandlers::submitLike);
        dispatcher.add("/serviceinterface/friendNews/submitLikeCancel", FriendNewsHandlers::submitLikeCancel);
        dispatcher.add("/serviceinterface/friendNews/delete", FriendNewsHandlers::delete);
        dispatcher.add("/serviceinterface/school/getChildGradeClass", ContactHandlers::classList);
        dispatcher.add("/serviceinterface/school/getTeacherGradeClass", ContactHandlers::classList);
    }

    /** A page of the posts the caller can see, newest first. */
    static Object list(Call call)
    {
        Store.User user = call.user();
        List<FriendNewsData.Post> visible = new ArrayList<>();
        for (FriendNewsData.Post post : call.store.friendNews.posts.values())
        {
            if (canSee(call.store, user, post))
            {
                visible.add(0, post);
            }
        }
        visible.sort((a, b) -> b.createTime.compareTo(a.createTime));
        List<Map<String, Object>> data = new ArrayList<>();
        for (FriendNewsData.Post post : EmallData.page(visible, call.param("pageNum"), call.param("pageSize")))
        {
            data.add(item(call.store, user, post));
        }
        return data;
    }

    /** content, classIdList (the caller's classes), photoList and thumbPhotoList (uploaded files' URLs). */
    static Object submitPost(Call call)
    {
        Store.User user = call.user();
        FriendNewsData.Post post = new FriendNewsData.Post();
        List<String> own = classIds(call.store, user);
        for (JsonElement classId : array(call, "classIdList"))
        {
            if (!own.contains(classId.getAsString()))
            {
                throw new Call.Failure(1, "只能发布到自己的班级");
            }
            post.classIds.add(classId.getAsString());
        }
        if (post.classIds.isEmpty())
        {
            throw new Call.Failure(1, "请选择班级");
        }
        JsonArray photos = array(call, "photoList");
        JsonArray thumbs = array(call, "thumbPhotoList");
        for (int i = 0; i < photos.size(); i++)
        {
            FriendNewsData.Photo photo = new FriendNewsData.Photo();
            photo.photo = photos.get(i).getAsString();
            photo.thumbPhoto = i < thumbs.size() ? thumbs.get(i).getAsString() : photo.photo;
            post.photos.add(photo);
        }
        String content = call.param("content");
        if ((content == null || content.trim().isEmpty()) && post.photos.isEmpty())
        {
            throw new Call.Failure(1, "请输入内容或添加图片");
        }
        post.id = call.store.newId();
        post.userId = user.userId;
        post.content = content;
        post.createTime = EmallData.now();
        call.store.friendNews.posts.put(post.id, post);
        return null;
    }

    /** id of the post, comment, toUserId ("0" for a comment on the post); data: the new comment's id. */
    static Object submitComment(Call call)
    {
        Store.User user = call.user();
        FriendNewsData.Post post = visiblePost(call, user);
        String text = call.param("comment");
        if (text == null || text.isEmpty())
        {
            throw new Call.Failure(1, "评论内容不能为空");
        }
        FriendNewsData.Comment comment = new FriendNewsData.Comment();
        comment.id = call.store.newId();
        comment.userId = user.userId;
        String toUserId = call.param("toUserId");
        comment.toUserId = toUserId == null || "0".equals(toUserId) ? null : toUserId;
        comment.comment = text;
        post.comments.add(comment);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", comment.id);
        return data;
    }

    /** The caller's own comment, by id. */
    static Object deleteComment(Call call)
    {
        Store.User user = call.user();
        String id = call.param("id");
        for (FriendNewsData.Post post : call.store.friendNews.posts.values())
        {
            for (FriendNewsData.Comment comment : post.comments)
            {
                if (comment.id.equals(id))
                {
                    if (!comment.userId.equals(user.userId))
                    {
                        throw new Call.Failure(1, "只能删除自己的评论");
                    }
                    post.comments.remove(comment);
                    return null;
                }
            }
        }
        throw new Call.Failure(1, "评论不存在");
    }

    static Object submitLike(Call call)
    {
        Store.User user = call.user();
        FriendNewsData.Post post = visiblePost(call, user);
        if (!post.likeUserIds.contains(user.userId))
        {
            post.likeUserIds.add(user.userId);
        }
        return null;
    }

    static Object submitLikeCancel(Call call)
    {
        Store.User user = call.user();
        visiblePost(call, user).likeUserIds.remove(user.userId);
        return null;
    }

    /** The caller's own post. */
    static Object delete(Call call)
    {
        Store.User user = call.user();
        FriendNewsData.Post post = visiblePost(call, user);
        if (!post.userId.equals(user.userId))
        {
            throw new Call.Failure(1, "只能删除自己发布的班级圈");
        }
        call.store.friendNews.posts.remove(post.id);
        return null;
    }

    private static List<String> classIds(Store store, Store.User user)
    {
        List<String> ids = new ArrayList<>();
        for (Store.SchoolClass schoolClass : store.classesOf(user))
        {
            ids.add(schoolClass.classId);
        }
        return ids;
    }

    private static boolean canSee(Store store, Store.User user, FriendNewsData.Post post)
    {
        if (post.userId.equals(user.userId))
        {
            return true;
        }
        for (String classId : classIds(store, user))
        {
            if (post.classIds.contains(classId))
            {
                return true;
            }
        }
        return false;
    }

    /** The post named by params.id, if the caller can see it. */
    private static FriendNewsData.Post visiblePost(Call call, Store.User user)
    {
        FriendNewsData.Post post = call.store.friendNews.posts.get(call.param("id"));
        if (post == null || !canSee(call.store, user, post))
        {
            throw new Call.Failure(1, "该班级圈已删除");
        }
        return post;
    }

    private static JsonArray array(Call call, String name)
    {
        JsonElement list = call.params.get(name);
        return list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray();
    }

    /** Comments and likes are named as the app names the user's own ones: by nickname. */
    private static String name(Store store, String userId)
    {
        Store.User user = store.user(userId);
        if (user == null)
        {
            return null;
        }
        return user.nickName != null ? user.nickName : user.realName;
    }

    private static Map<String, Object> item(Store store, Store.User reader, FriendNewsData.Post post)
    {
        Store.User author = store.user(post.userId);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", post.id);
        item.put("userId", post.userId);
        item.put("userName", author == null ? null : author.userName);
        item.put("nickName", name(store, post.userId));
        item.put("realName", author == null ? null : author.realName);
        item.put("headPhoto", author == null ? null : author.headPhoto);
        item.put("content", post.content);
        item.put("createTime", post.createTime);
        item.put("likeCount", String.valueOf(post.likeUserIds.size()));
        item.put("likeFlag", post.likeUserIds.contains(reader.userId) ? "1" : "0");
        item.put("canDelete", post.userId.equals(reader.userId) ? "1" : "0");
        item.put("photos", post.photos);
        List<Map<String, Object>> comments = new ArrayList<>();
        for (FriendNewsData.Comment comment : post.comments)
        {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", comment.id);
            row.put("userId", comment.userId);
            row.put("userName", name(store, comment.userId));
            row.put("toUserId", comment.toUserId);
            row.put("toUserName", comment.toUserId == null ? null : name(store, comment.toUserId));
            row.put("comment", comment.comment);
            comments.add(row);
        }
        item.put("comments", comments);
        List<Map<String, Object>> likeUsers = new ArrayList<>();
        for (String userId : post.likeUserIds)
        {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("userId", userId);
            row.put("userName", name(store, userId));
            likeUsers.add(row);
        }
        item.put("likeUsers", likeUsers);
        return item;
    }
}
