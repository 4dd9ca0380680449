// Replacement for the campus backend, used by runs and tests.
package campus.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Login, logout, registration, password reset and profile (/serviceinterface/user/*, /userCenter/saveUserInfo).
 */
public class UserHandlers
{
    public static void register(Dispatcher dispatcher)
    {
        dispatcher.add("/serviceinterface/user/login", UserHandlers::login);
        dispatcher.add("/serviceinterface/user/logout", UserHandlers::logout);
        dispatcher.add("/serviceinterface/user/resetPassword", UserHandlers::resetPassword);
        dispatcher.add("/serviceinterface/user/mobileRegister", UserHandlers::mobileRegister);
        dispatcher.add("/serviceinterface/userCenter/saveUserInfo", UserHandlers::saveUserInfo);
    }

    /**
     * With a password: checks it and opens a new session. Without one (auto-login at start):
     * continues the session named by common.token.
     */
    static Object login(Call call)
    {
        String password = call.param("password");
        Store.User user;
        String token;
        if (password == null || password.isEmpty())
        {
            user = call.store.sessionUser(call.token());
            if (user == null)
            {
                throw new Call.Failure(1, "登录已失效，请重新登录");
            }
            token = call.token();
        }
        else
        {
            user = call.store.userByAccount(call.param("account"));
            if (user == null || user.password == null || !user.password.equals(password))
            {
                throw new Call.Failure(1, "账号或密码错误");
            }
            token = UUID.randomUUID().toString().replace("-", "");
        }
        if (user.mustChangePwd)
        {
            throw new Call.Failure(1020, "您的密码需要修改，请修改密码后再登录");
        }
        call.store.sessions.put(token, user.userId);
        return loginUser(call.store, user, token);
    }

    /** The LoginUser the app reads. */
    static Map<String, Object> loginUser(Store store, Store.User user, String token)
    {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        data.put("userId", user.userId);
        data.put("account", user.account);
        data.put("userType", user.userType);
        data.put("nickName", user.nickName);
        data.put("realName", user.realName);
        data.put("userName", user.userName);
        data.put("headPhoto", user.headPhoto);
        data.put("mobile", user.mobile);
        data.put("pwdExpire", user.pwdExpire);
        List<Store.SchoolClass> classes = store.classesOf(user);
        List<Map<String, Object>> schools = new ArrayList<>();
        for (Store.School school : store.schoolsOf(user))
        {
            List<Map<String, Object>> gradeClass = new ArrayList<>();
            for (Store.SchoolClass schoolClass : classes)
            {
                if (school.schoolId.equals(schoolClass.schoolId))
                {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("gradeName", schoolClass.gradeName);
                    item.put("className", schoolClass.className);
                    item.put("gradeClassId", schoolClass.classId);
                    gradeClass.add(item);
                }
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", school.schoolId);
            item.put("name", school.schoolName);
            item.put("type", school.schoolType);
            item.put("gradeClass", gradeClass);
            schools.add(item);
        }
        data.put("schools", schools);
        if (!schools.isEmpty())
        {
            data.put("schoolName", schools.get(0).get("name"));
        }
        List<Store.Module> modules = store.modules.get(String.valueOf(user.userType));
        data.put("systemFnList", modules == null ? new ArrayList<Store.Module>() : modules);
        return data;
    }

    static Object logout(Call call)
    {
        call.user();
        call.store.sessions.remove(call.token());
        return null;
    }

    /** Sets the new password; the SMS code was checked by the app through the SMS SDK. */
    static Object resetPassword(Call call)
    {
        Store.User user = call.store.userByAccount(call.param("account"));
        if (user == null)
        {
            throw new Call.Failure(1, "账号不存在");
        }
        user.password = call.param("password");
        user.pwdExpire = "100";
        user.mustChangePwd = false;
        return null;
    }

    /** Creates a parent account whose login name is the mobile number. */
    static Object mobileRegister(Call call)
    {
        String mobile = call.param("mobile");
        if (call.store.userByAccount(mobile) != null)
        {
            throw new Call.Failure(1, "该手机号已注册");
        }
        Store.User user = new Store.User();
        user.userId = call.store.newId();
        user.account = mobile;
        user.mobile = mobile;
        user.password = call.param("password");
        user.userType = Store.TYPE_PARENT;
        call.store.users.put(user.userId, user);
        return null;
    }

    static Object saveUserInfo(Call call)
    {
        Store.User user = call.user();
        if (call.param("headPhoto") != null)
        {
            user.headPhoto = call.param("headPhoto");
        }
        user.nickName = call.param("nickName");
        user.realName = call.param("realName");
        user.gender = call.param("gender");
        user.email = call.param("email");
        user.areaCode = call.param("areaCode");
        return null;
    }
}
