// Replacement for the campus backend, used by runs and tests.
package campus.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parent study (智慧家长) articles: columns, a column's articles page by page (column "0" = all),
 * and an article, each read counting a click. Open to guests.
 */
public class ParentStudyHandlers
{
    public static void register(Dispatcher dispatcher)
    {
        dispatcher.add("/serviceinterface/learning/columnList", ParentStudyHandlers::columnList);
        dispatcher.add("/serviceinterface/learning/articleList", ParentStudyHandlers::articleList);
        dispatcher.add("/serviceinterface/learning/articleDetail", ParentStudyHandlers::articleDetail);
    }

    static Object columnList(Call call)
    {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.ArticleColumn column : call.store.articleColumns)
        {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("columnId", column.columnId);
            data.put("columnName", column.columnName);
            list.add(data);
        }
        return list;
    }

    /** The latest first; pageNum counts from 1. */
    static Object articleList(Call call)
    {
        String columnId = call.param("columnId");
        int pageNum = number(call.param("pageNum"), 1);
        int pageSize = number(call.param("pageSize"), 10);
        List<Store.Article> found = new ArrayList<>();
        for (Store.Article article : call.store.articles.values())
        {
            if (columnId == null || "0".equals(columnId) || columnId.equals(article.columnId))
            {
                found.add(article);
            }
        }
        Collections.sort(found, new Comparator<Store.Article>()
        {
            @Override
            public int compare(Store.Article a, Store.Article b)
            {
                return b.createTime.compareTo(a.createTime);
            }
        });
        List<Map<String, Object>> list = new ArrayList<>();
        int from = Math.max(pageNum - 1, 0) * pageSize;
        for (int i = from; i < found.size() && i < from + pageSize; i++)
        {
            Store.Article article = found.get(i);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", article.id);
            data.put("photo", article.photo);
            data.put("title", article.title);
            data.put("summary", article.summary);
            data.put("createTime", article.createTime);
            data.put("clickCount", String.valueOf(article.clickCount));
            list.add(data);
        }
        return list;
    }

    static Object articleDetail(Call call)
    {
        Store.Article article = call.param("articleId") == null ? null : call.store.articles.get(call.param("articleId"));
        if (article == null)
        {
            throw new Call.Failure(1, "文章不存在");
        }
        article.clickCount++;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", article.id);
        data.put("photo", article.photo);
        data.put("title", article.title);
        data.put("content", article.content);
        data.put("publishOrg", article.publishOrg);
        data.put("clickCount", String.valueOf(article.clickCount));
        data.put("createTime", article.createTime);
        data.put("createUserId", article.createUserId);
        return data;
    }

    private static int number(String text, int absent)
    {
        if (text == null)
        {
            return absent;
        }
        try
        {
            return Integer.parseInt(text);
        }
        catch (NumberFormatException e)
        {
            throw new Call.Failure(1, "参数错误");
        }
    }
}
