package com.valrinia.intelligenceschool;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valrinia.intelligenceschool.entity.HomeModule;
import com.valrinia.intelligenceschool.module.login.LoginActivity;
import com.valrinia.intelligenceschool.module.main.ui.FriendNewsFragment;
import com.valrinia.intelligenceschool.module.main.ui.MainActivity;
import com.valrinia.intelligenceschool.module.media_pic.b.ImageRepository;
import com.valrinia.intelligenceschool.module.welcome.WelcomeActivity;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.AesUtil;
import com.valrinia.intelligenceschool.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import campus.server.CampusServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement backend on a free port and points the app's base-URL setting at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
    protected CampusServer server;

    @Before
    public void startServer() throws Exception
    {
        // a fresh process: the session singleton outlives a test in Robolectric's sandbox
        Field session = UserSession.class.getDeclaredField("instance");
        session.setAccessible(true);
        session.set(null, null);
        // and so does the image chooser's copy of the media library
        ImageRepository.release();
        // FileProvider keeps the roots it resolved first, which lie in an earlier test's folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        server = CampusServer.start(0);
        System.setProperty("campus.baseUrl", server.baseUrl());
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    /** The next screen the app asked to start (null when none). */
    protected Intent nextStarted()
    {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app starts a screen of the given class (or action) and returns its Intent. */
    protected Intent waitForStart(Class<?> screen) throws Exception
    {
        return waitForStart(screen.getName());
    }

    protected Intent waitForStart(String screen) throws Exception
    {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent = nextStarted();
            while (intent != null && !screen.equals(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName())) {
                intent = nextStarted();
            }
            found[0] = intent;
            return intent != null;
        });
        return found[0];
    }

    /**
     * Starts the app from its launcher with a live session of the seed user stored as LoginActivity
     * stores it (consent given, guide seen) and returns the main screen the app opens.
     */
    protected MainActivity startLoggedIn(String account) throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        String token = "session-" + account;
        server.store().sessions.put(token, server.store().userByAccount(account).userId);
        PreferenceUtils.putValue(app, "token", AesUtil.encrypt("YOUR_AES_KEY_16B", token));
        PreferenceUtils.putValue(app, "account", account);
        // the IM token is the stored user's, fetched anew (another user may have used this app before)
        PreferenceUtils.putValue(app, "rong_token", "");
        PreferenceUtils.putValue(app, "is_agree_user_privacy_policy", true);
        PreferenceUtils.putValue(app, "is_user_guide_show", true);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent main = waitForStart(MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** Logs in through the login screen as a user would. */
    protected LoginActivity login(String account, String password, boolean agreed)
    {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etAccount)).setText(account);
        ((EditText) activity.findViewById(R.id.etPwd)).setText(password);
        ((CheckBox) activity.findViewById(R.id.cb)).setChecked(agreed);
        ((CheckBox) activity.findViewById(R.id.cbUserPrivacy)).setChecked(agreed);
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    /** Runs the main looper until the condition holds (the app's callbacks arrive there). */
    protected void waitFor(Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the screen the app asked to start next (of the given class), as Android would. */
    protected <T extends Activity> T startNext(Class<T> screen) throws Exception
    {
        return Robolectric.buildActivity(screen, waitForStart(screen)).setup().get();
    }

    /** Presses the home module with the given code on the main screen and builds the screen it opens. */
    protected <T extends Activity> T openHomeModule(MainActivity main, String code, Class<T> screen) throws Exception
    {
        RecyclerView modules = main.findViewById(R.id.recyclerViewModule);
        waitFor(() -> modules.getAdapter() != null && modules.getAdapter().getItemCount() > 0);
        List<HomeModule> list = UserSession.getInstance().getHomeModules();
        int position = 0;
        while (!code.equals(list.get(position).code)) {
            position++;
        }
        clickRow(modules, position);
        return startNext(screen);
    }

    /** The class moments list of the main screen's second tab, once it shows the given rows (header, posts, footer). */
    protected RecyclerView friendNews(MainActivity main, int rows) throws Exception
    {
        main.findViewById(R.id.nav_item_b).performClick();
        final RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof FriendNewsFragment && fragment.getView() != null) {
                    list[0] = fragment.getView().findViewById(R.id.recyclerView);
                }
            }
            return list[0] != null && list[0].getAdapter().getItemCount() == rows;
        });
        return list[0];
    }


    /** Waits for the row at position, lays the list out and presses the row. */
    protected void clickRow(RecyclerView list, int position) throws Exception
    {
        rowAt(list, position).performClick();
    }

    /** Waits for the row at position and lays the list out; returns the row's view. */
    protected View rowAt(RecyclerView list, int position) throws Exception
    {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Turns the pager to position and returns that page's view once it is made. */
    protected View page(ViewPager pager, int position) throws Exception
    {
        pager.setCurrentItem(position, false);
        waitFor(() -> ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView() != null);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /** The text a TextView of the screen shows. */
    protected static String text(Activity screen, int id)
    {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
