/*
 * Tests for the entries of the mine tab, all as the parent who logs in with 13800000002, whose
 * user id is 2001. seed writes a sign-up, a course registration and two followed schools for a
 * user into the store before login, so each screen finds them on its first load. open taps the
 * mine tab, waits for the entry, clicks it and returns the screen started by that click. Each test
 * sets main before calling open, since open reads it.
 */
package com.valrinia.intelligenceschool.module.mine.ui;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.login.UserProtocolActivity;
import com.valrinia.intelligenceschool.module.main.ui.MainActivity;
import com.valrinia.intelligenceschool.module.mine.ui.AboutUsActivity;
import com.valrinia.intelligenceschool.module.mine.ui.AddOrganizationActivity;
import com.valrinia.intelligenceschool.module.mine.ui.AttentionSchoolActivity;
import com.valrinia.intelligenceschool.module.mine.ui.EditFeedbackActivity;
import com.valrinia.intelligenceschool.module.mine.ui.FeedbackActivity;
import com.valrinia.intelligenceschool.module.mine.ui.MyActivity;
import com.valrinia.intelligenceschool.module.mine.ui.MyCourseActivity;
import com.valrinia.intelligenceschool.module.mine.ui.SelectSchoolActivity;
import com.valrinia.intelligenceschool.module.protocol.UserPrivacyPolicyActivity;
import com.valrinia.intelligenceschool.module.roundlocation.ui.ActivityDetailActivity;
import com.valrinia.intelligenceschool.module.roundlocation.ui.OrganizationDetailActivity;

import com.valrinia.intelligenceschool.util.DensityUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import campus.server.StudyData;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MineEntriesTest extends AppTestBase
{
    /**
     * Set by each test to the activity returned by startLoggedIn; open uses it and fails if it is
     * unset.
     */
    private MainActivity main;

    /** Taps an entry of the mine tab and opens the screen it starts. */
    private <T extends android.app.Activity> T open(int entry, Class<T> screen) throws Exception
    {
        // nav_item_d is the mine tab. Its entries appear after the click, so the helper waits
        // until the given entry can be found.
        main.findViewById(R.id.nav_item_d).performClick();
        waitFor(() -> main.findViewById(entry) != null);
        main.findViewById(entry).performClick();
        return startNext(screen);
    }

    /**
     * Adds a sign-up to activity 702, a registration to course 803 with status "1", and favourites
     * for schools 11 then 12, all for userId.
     */
    private void seed(String userId)
    {
        StudyData study = server.store().study;
        StudyData.SignUp signUp = new StudyData.SignUp();
        signUp.activityId = "702";
        signUp.userId = userId;
        study.signUps.add(signUp);
        StudyData.Registration registration = new StudyData.Registration();
        registration.courseId = "803";
        registration.userId = userId;
        registration.status = "1";
        study.registrations.add(registration);
        // The order matters: the unfollow test removes row 0 and expects school 12 to remain.
        for (String schoolId : new String[]{"11", "12"}) {
            StudyData.Favorite favorite = new StudyData.Favorite();
            favorite.userId = userId;
            favorite.schoolId = schoolId;
            study.favorites.add(favorite);
        }
    }

    @Test
    public void myActivitiesListTheSignUpsAndOpenOne() throws Exception
    {
        seed("2001");
        main = startLoggedIn("13800000002");
        MyActivity mine = open(R.id.tvMyActivity, MyActivity.class);
        RecyclerView list = mine.findViewById(R.id.recyclerView);
        // The single seeded sign-up gives one row, whose title is activity 702's.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("青春期前的心理准备讲座", ((TextView) rowAt(list, 0).findViewById(R.id.tvTitle)).getText().toString());
        rowAt(list, 0).performClick();
        // Opening the row passes the activity id as the "activityId" extra.
        assertEquals("702", waitForStart(ActivityDetailActivity.class).getStringExtra("activityId"));
    }

    @Test
    public void myCoursesListTheUnpaidEnrolments() throws Exception
    {
        seed("2001");
        main = startLoggedIn("13800000002");
        MyCourseActivity courses = open(R.id.tvMyCourse, MyCourseActivity.class);
        // The enrolment list is in the first fragment of the course screen, where the seeded
        // registration appears.
        RecyclerView unpaid = courses.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recyclerView);
        waitFor(() -> unpaid.getAdapter().getItemCount() == 1);
        assertEquals("硬笔书法入门班", ((TextView) rowAt(unpaid, 0).findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void anUnfollowedSchoolLeavesTheList() throws Exception
    {
        seed("2001");
        main = startLoggedIn("13800000002");
        AttentionSchoolActivity followed = open(R.id.tvAttentionSchool, AttentionSchoolActivity.class);
        RecyclerView list = followed.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // A long click on the row makes its delete icon available, and the icon removes the first
        // followed school, 11.
        rowAt(list, 0).performLongClick();
        rowAt(list, 0).findViewById(R.id.ivDelete).performClick();
        // The store drops from two favourites to one, and the rebound list shows school 12 in row
        // 0.
        waitFor(() -> server.store().study.favorites.size() == 1);
        assertEquals("12", server.store().study.favorites.get(0).schoolId);
        assertEquals("墨香书法艺术学校", ((TextView) rowAt(list, 0).findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void aSchoolSearchNeedsTwoCharactersAndOpensTheResult() throws Exception
    {
        main = startLoggedIn("13800000002");
        AddOrganizationActivity add = open(R.id.tvAddOrganization, AddOrganizationActivity.class);
        add.findViewById(R.id.tvSelectOrganization).performClick();
        SelectSchoolActivity select = startNext(SelectSchoolActivity.class);
        EditText keyword = select.findViewById(R.id.etSearchContent);
        // The field is given focus before Enter is dispatched to it, and Enter starts the search.
        shadowOf(select).setCurrentFocus(keyword);
        keyword.setText("英");
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // A one-character keyword is refused with a toast, and no search runs.
        assertEquals("关键字不能少于两个字", ShadowToast.getTextOfLatestToast());

        keyword.setText("英语");
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        RecyclerView list = select.findViewById(R.id.recyclerView);
        // The two-character keyword finds one school, and opening it passes schoolId "11".
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        rowAt(list, 0).performClick();
        assertEquals("11", waitForStart(OrganizationDetailActivity.class).getStringExtra("schoolId"));
    }

    @Test
    public void feedbackNeedsContentAndIsStored() throws Exception
    {
        main = startLoggedIn("13800000002");
        FeedbackActivity feedback = open(R.id.tvFeedback, FeedbackActivity.class);
        feedback.findViewById(R.id.btnFeedbackSchool).performClick();
        EditFeedbackActivity edit = startNext(EditFeedbackActivity.class);
        // Committing an empty form shows a toast instead of the confirm dialog.
        edit.findViewById(R.id.btnCommit).performClick();
        assertEquals("反馈内容不能为空!", ShadowToast.getTextOfLatestToast());

        ((EditText) edit.findViewById(R.id.etContent)).setText("希望增加课后托管的名额");
        edit.findViewById(R.id.btnCommit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        // The editor finishes once the confirmed feedback is saved.
        waitFor(edit::isFinishing);
        // Reads the first stored feedback, so this relies on the store holding none before this
        // test.
        StudyData.Feedback stored = server.store().study.feedbacks.get(0);
        // The school feedback entry stores type "1" and schoolId "1" along with the typed content.
        assertEquals("1", stored.type);
        assertEquals("1", stored.schoolId);
        assertEquals("希望增加课后托管的名额", stored.content);
    }

    @Test
    public void aboutUsShowsTheVersionAndOpensTheAgreements() throws Exception
    {
        main = startLoggedIn("13800000002");
        AboutUsActivity about = open(R.id.tvAboutUs, AboutUsActivity.class);
        // The label is built as "V", the version name and "版本" joined together.
        assertEquals("V" + DensityUtil.getVersionName() + "版本", text(about, R.id.tvAppVersion));
        about.findViewById(R.id.tvUserPrivacyPolicy).performClick();
        waitForStart(UserPrivacyPolicyActivity.class);
        about.findViewById(R.id.tvUserProtocol).performClick();
        waitForStart(UserProtocolActivity.class);
    }
}
