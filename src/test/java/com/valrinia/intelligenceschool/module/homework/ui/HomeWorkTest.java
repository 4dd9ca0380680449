/*
 * Exercises the homework module through its screens with Robolectric, reading results straight
 * from the in-memory store of the server that AppTestBase provides. The tests cover publishing
 * from the homework module and from the notice module, the editor's validation toasts, editing and
 * deleting a sent item, and a teacher confirming a received notice. A screen started for a result
 * is built from the intent its caller recorded, and its result is handed back by returnResult.
 * Each pick must therefore finish before the editor is clicked again. The sent field is set by
 * openSent and read later by the delete test.
 */
package com.valrinia.intelligenceschool.module.homework.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.TestMediaStore;
import com.valrinia.intelligenceschool.entity.AttachmentData;
import com.valrinia.intelligenceschool.module.announcement.ui.AnnouncementActivity;
import com.valrinia.intelligenceschool.module.media_pic.ui.ImageChooseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import campus.server.HomeworkData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeWorkTest extends AppTestBase
{
    @Test
    public void teacherPublishesToAClassAndItsParentConfirms() throws Exception
    {
        // Granting storage permissions first lets the image chooser read the media store without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Two images are seeded into the media store for the chooser's grid. The first path is
        // kept so its size can be compared with the uploaded photo.
        String[] images = TestMediaStore.addImages(2);
        TeacherHomeWorkActivity teacher = openHomeModule(startLoggedIn("13800000001"), "homework", TeacherHomeWorkActivity.class);
        teacher.findViewById(R.id.ivRight).performClick();
        EditHomeWorkActivity edit = startNext(EditHomeWorkActivity.class);
        // Waiting until the publish button (tvRight) is visible keeps the following clicks from
        // racing the editor's initial load.
        waitFor(() -> edit.findViewById(R.id.tvRight).getVisibility() == View.VISIBLE);

        edit.findViewById(R.id.rlSelectClass).performClick();
        // pick builds the class picker from the editor's pending request and presses row 0.
        // ivRight then confirms the choice and finishes the picker.
        HomeWorkSelectActivity classes = pick(edit, 0);
        classes.findViewById(R.id.ivRight).performClick();
        // The picker's result code and intent are delivered to the editor, which then shows the
        // chosen class.
        returnResult(edit, classes);
        // The label is trimmed before comparison, so whitespace around the class name does not
        // matter.
        assertEquals("一年级一班", text(edit, R.id.tvSelectClass).trim());
        edit.findViewById(R.id.rlSelectSubject).performClick();
        // Subject row 1 is the subject that the assertions below expect to be stored as 数学.
        returnResult(edit, pick(edit, 1));
        ((EditText) edit.findViewById(R.id.etTitle)).setText("口算练习");
        ((EditText) edit.findViewById(R.id.etContent)).setText("完成口算卡第3页");

        // Clicking the first preview cell opens a bottom sheet. Its third child is the album
        // option, whose text is checked before it is pressed.
        rowAt(edit.findViewById(R.id.picPreViewer), 0).findViewById(R.id.squareLayout).performClick();
        ViewGroup sheet = ShadowDialog.getLatestDialog().findViewById(R.id.llSheetItems);
        assertEquals("从相册选择", ((TextView) sheet.getChildAt(2)).getText().toString());
        sheet.getChildAt(2).performClick();
        // The request is peeked rather than popped, so returnResult can still take it with
        // getNextStartedActivityForResult.
        ImageChooseActivity chooser = Robolectric.buildActivity(ImageChooseActivity.class, shadowOf(edit).peekNextStartedActivityForResult().intent).setup().get();
        // A GridView creates no child views until it is measured and laid out. layout forces a
        // 1080×1920 pass so that getChildAt(0) returns a cell.
        layout(chooser);
        ((GridView) chooser.findViewById(R.id.gridview)).getChildAt(0).performClick();
        chooser.findViewById(R.id.tvRight).performClick();
        // One image is chosen, which matches the single photo asserted on the server.
        returnResult(edit, chooser);

        // A small UTF-8 file in the cache directory serves as the attachment. Its name becomes the
        // attachment file name the second account sees later.
        File attachment = new File(RuntimeEnvironment.getApplication().getCacheDir(), "口算卡.txt");
        try (FileOutputStream out = new FileOutputStream(attachment)) {
            out.write("3+4=\n".getBytes("UTF-8"));
        }
        // The add button starts an activity for a result. The test pops that request and answers
        // it with RESULT_OK and a file URI instead of running any picker.
        edit.findViewById(R.id.addAttachmentsLayout).findViewById(R.id.rlAdd).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(attachment)));

        // Publishing first asks for confirmation. The editor finishing after the positive button
        // is pressed marks the publish as done.
        edit.findViewById(R.id.tvRight).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        waitFor(edit::isFinishing);

        HomeworkData.Homework homework = null;
        // The loop leaves the last item it iterated in homework. The assertions below assume that
        // item is the one just published.
        for (HomeworkData.Homework item : server.store().homework.items.values()) {
            homework = item;
        }
        assertEquals("口算练习", homework.title);
        assertEquals("数学", homework.course);
        assertEquals("101", homework.classId);
        // Exactly one recipient is expected for the chosen class, and its userId is checked.
        assertEquals(1, homework.recipients.size());
        assertEquals("2001", homework.recipients.get(0).userId);
        assertEquals(1, homework.photos.size());
        // Only the byte length of the uploaded photo is compared with the source image file.
        assertEquals(new File(images[0]).length(), server.store().files.get(homework.photos.get(0).photo).length);
        assertEquals("3+4=\n", new String(server.store().files.get(homework.attachments.get(0).key), "UTF-8"));

        // The second account then finds the new homework in its first row and opens the detail.
        HomeWorkActivity list = openHomeModule(startLoggedIn("13800000002"), "homework", HomeWorkActivity.class);
        View row = rowAt(list.findViewById(R.id.recyclerView), 0);
        assertEquals("口算练习", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        row.findViewById(R.id.llContent).performClick();
        HomeWorkDetailActivity detail = startNext(HomeWorkDetailActivity.class);
        rowAt(detail.findViewById(R.id.attachmentRecyclerView), 0).performClick();
        // Clicking the attachment row only has to start AttachmentActivity. The test checks the
        // attachmentData extra instead of building that screen.
        assertEquals("口算卡.txt", ((AttachmentData) waitForStart(AttachmentActivity.class).getSerializableExtra("attachmentData")).fileName);
        detail.findViewById(R.id.btnCommit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        // The recipient is the live object in the store, so polling its checkFlag sees the
        // server's update after the confirm.
        HomeworkData.Recipient parent = homework.recipients.get(0);
        waitFor(() -> "1".equals(parent.checkFlag));

        // Back as the first account, the sent row should report one of one recipients checked, and
        // the detail list should show the recipient's name with status 确认.
        TeacherHomeWorkActivity sent = openHomeModule(startLoggedIn("13800000001"), "homework", TeacherHomeWorkActivity.class);
        View sentRow = rowAt(sent.findViewById(R.id.recyclerView), 0);
        assertEquals("已检查(1/1)", ((TextView) sentRow.findViewById(R.id.tvNotChecked)).getText().toString());
        sentRow.findViewById(R.id.llContent).performClick();
        HomeWorkDetailActivity checked = startNext(HomeWorkDetailActivity.class);
        View info = rowAt(checked.findViewById(R.id.recyclerView), 0);
        assertEquals("小明爸爸", ((TextView) info.findViewById(R.id.tvName)).getText().toString());
        assertEquals("确认", ((TextView) info.findViewById(R.id.tvStatus)).getText().toString());
    }

    @Test
    public void staffPublishFromNoticesToAClassOfTheirSchool() throws Exception
    {
        // This account opens the same editor from the notice module's ivRight instead of from a
        // homework screen.
        AnnouncementActivity notices = openHomeModule(startLoggedIn("13800000004"), "notice", AnnouncementActivity.class);
        notices.findViewById(R.id.ivRight).performClick();
        EditHomeWorkActivity edit = startNext(EditHomeWorkActivity.class);
        waitFor(() -> edit.findViewById(R.id.tvRight).getVisibility() == View.VISIBLE);
        edit.findViewById(R.id.rlSelectClass).performClick();
        // Picking class row 1 gives 一年级二班, unlike row 0 in the test above.
        HomeWorkSelectActivity classes = pick(edit, 1);
        classes.findViewById(R.id.ivRight).performClick();
        returnResult(edit, classes);
        assertEquals("一年级二班", text(edit, R.id.tvSelectClass).trim());
        edit.findViewById(R.id.rlSelectSubject).performClick();
        returnResult(edit, pick(edit, 0));
        ((EditText) edit.findViewById(R.id.etTitle)).setText("运动会报名");
        ((EditText) edit.findViewById(R.id.etContent)).setText("周五前报名");
        edit.findViewById(R.id.tvRight).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        waitFor(edit::isFinishing);

        // The account logged in here then finds the published item first in its homework list.
        HomeWorkActivity list = openHomeModule(startLoggedIn("13800000003"), "homework", HomeWorkActivity.class);
        assertEquals("运动会报名", ((TextView) rowAt(list.findViewById(R.id.recyclerView), 0).findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void publishingNeedsAClassASubjectATitleAndContent() throws Exception
    {
        startLoggedIn("13800000001");
        // The editor is built directly with type_homework set to TYPE_PUBLISH rather than reached
        // through a home module.
        EditHomeWorkActivity edit = Robolectric.buildActivity(EditHomeWorkActivity.class,
                new Intent().putExtra("type_homework", EditHomeWorkActivity.TYPE_PUBLISH)).setup().get();
        waitFor(() -> edit.findViewById(R.id.tvRight).getVisibility() == View.VISIBLE);
        // The store size is recorded so the end can show that no refused attempt created a
        // homework.
        int before = server.store().homework.items.size();
        edit.findViewById(R.id.tvRight).performClick();
        // Each click is refused on the first missing field, checked in the order class, subject,
        // title, content. The test therefore fills the fields one at a time.
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());

        edit.findViewById(R.id.rlSelectClass).performClick();
        // With -1 nothing is pressed, so confirming shows the at-least-one toast and leaves the
        // picker open.
        HomeWorkSelectActivity classes = pick(edit, -1);
        classes.findViewById(R.id.ivRight).performClick();
        assertEquals("请至少选择一个班级", ShadowToast.getTextOfLatestToast());
        // After row 1 is pressed, the same confirm succeeds and finishes the picker.
        clickRow(classes.findViewById(R.id.recyclerView), 1);
        classes.findViewById(R.id.ivRight).performClick();
        returnResult(edit, classes);
        edit.findViewById(R.id.tvRight).performClick();
        assertEquals("请选择科目", ShadowToast.getTextOfLatestToast());

        edit.findViewById(R.id.rlSelectSubject).performClick();
        returnResult(edit, pick(edit, 0));
        ((EditText) edit.findViewById(R.id.etContent)).setText("预习第二课");
        edit.findViewById(R.id.tvRight).performClick();
        // Content is filled but the title is empty, so the title toast appears. Next the title is
        // filled and the content cleared to reach the last check.
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.etTitle)).setText("预习");
        ((EditText) edit.findViewById(R.id.etContent)).setText("");
        edit.findViewById(R.id.tvRight).performClick();
        assertEquals("作业内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.store().homework.items.size());
    }

    @Test
    public void teacherEditsAHomeworkFromItsDetail() throws Exception
    {
        // openSent opens the first account's sent list and then the detail of the item with this
        // title.
        HomeWorkDetailActivity detail = openSent("背诵古诗《静夜思》");
        // The detail's menu button only becomes visible after the item has loaded.
        waitFor(() -> detail.findViewById(R.id.ivRight).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.ivRight).performClick();
        ViewGroup menu = ShadowDialog.getLatestDialog().findViewById(R.id.llSheetItems);
        // The sheet's third child is the edit entry.
        assertEquals("编辑作业", ((TextView) menu.getChildAt(2)).getText().toString());
        menu.getChildAt(2).performClick();
        EditHomeWorkActivity edit = startNext(EditHomeWorkActivity.class);
        waitFor(() -> edit.findViewById(R.id.tvRight).getVisibility() == View.VISIBLE);
        // The editor opens pre-filled from the existing item, including its class.
        assertEquals("一年级一班", text(edit, R.id.tvSelectClass));
        ((EditText) edit.findViewById(R.id.etTitle)).setText("背诵古诗《静夜思》《春晓》");
        edit.findViewById(R.id.tvRight).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        waitFor(edit::isFinishing);

        // The edit changes the stored item in place: the title changes while its single attachment
        // and its recipient stay as they were.
        HomeworkData.Homework homework = server.store().homework.items.get("9001");
        assertEquals("背诵古诗《静夜思》《春晓》", homework.title);
        assertEquals(1, homework.attachments.size());
        assertEquals("2001", homework.recipients.get(0).userId);
        // The detail screen still open underneath refreshes its title after the edit.
        waitFor(() -> homework.title.equals(text(detail, R.id.tvTop)));
    }

    @Test
    public void teacherDeletesAHomeworkAndItLeavesTheList() throws Exception
    {
        HomeWorkDetailActivity detail = openSent("背诵古诗《静夜思》");
        waitFor(() -> detail.findViewById(R.id.ivRight).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.ivRight).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.llSheetItems)).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        waitFor(detail::isFinishing);
        assertEquals("删除作业成功", ShadowToast.getTextOfLatestToast());
        assertNull(server.store().homework.items.get("9001"));
        // sent is the list screen that openSent opened. After the deletion it should reload to a
        // single row.
        RecyclerView rows = sent.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aTeacherReadsAndConfirmsAReceivedNotice() throws Exception
    {
        TeacherHomeWorkActivity teacher = openHomeModule(startLoggedIn("13800000001"), "homework", TeacherHomeWorkActivity.class);
        // unreadView is polled until visible before the received page is read.
        waitFor(() -> teacher.unreadView.getVisibility() == View.VISIBLE);
        // The received list lives on the second page of the view pager.
        RecyclerView received = page(teacher.findViewById(R.id.viewPager), 1).findViewById(R.id.recyclerView);
        View row = rowAt(received, 0);
        assertEquals("教师例会通知", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        row.findViewById(R.id.llContent).performClick();
        TeacherReceivedHomeWorkDetailActivity notice = startNext(TeacherReceivedHomeWorkDetailActivity.class);
        waitFor(() -> "本周五下午4点在多功能厅召开全体教师例会，请准时参加。".equals(text(notice, R.id.tvContent)));
        // Opening the detail marks this account's recipient entry as read in the store.
        HomeworkData.Recipient own = server.store().homework.items.get("9102").recipients.get(0);
        assertEquals("1", own.readFlag);
        assertEquals(View.VISIBLE, notice.findViewById(R.id.btnCommit).getVisibility());
        notice.findViewById(R.id.btnCommit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        // The commit button reads 已确认 once the confirm goes through, and by then the store's
        // checkFlag is "1".
        waitFor(() -> "已确认".equals(text(notice, R.id.btnCommit)));
        assertEquals("1", own.checkFlag);
    }

    /**
     * Set by openSent and kept so the delete test can check the list that launched the detail.
     */
    private TeacherHomeWorkActivity sent;

    /** The teacher's detail of a homework they sent, opened from the home module. */
    private HomeWorkDetailActivity openSent(String title) throws Exception
    {
        sent = openHomeModule(startLoggedIn("13800000001"), "homework", TeacherHomeWorkActivity.class);
        RecyclerView rows = sent.findViewById(R.id.recyclerView);
        // Only the first two rows are scanned. If neither title matches, nothing is clicked and no
        // detail is started.
        for (int i = 0; i < 2; i++) {
            View row = rowAt(rows, i);
            if (title.equals(((TextView) row.findViewById(R.id.tvTitle)).getText().toString())) {
                row.findViewById(R.id.llContent).performClick();
            }
        }
        return startNext(HomeWorkDetailActivity.class);
    }

    /** The picker the editor started, with its row pressed (none for -1). */
    private HomeWorkSelectActivity pick(EditHomeWorkActivity edit, int row) throws Exception
    {
        // Peeking leaves the request queued so that returnResult can later pop it.
        Intent intent = shadowOf(edit).peekNextStartedActivityForResult().intent;
        HomeWorkSelectActivity select = Robolectric.buildActivity(HomeWorkSelectActivity.class, intent).setup().get();
        if (row >= 0) {
            clickRow(select.findViewById(R.id.recyclerView), row);
        }
        return select;
    }

    /** Hands what a finished screen set as its result to the screen that started it. */
    private static void returnResult(Activity caller, Activity finished)
    {
        // The assertion makes sure the picker has finished, so its result has been set before it
        // is delivered.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static void layout(Activity activity)
    {
        // The decor view is measured at exactly 1080×1920 and laid out at that size, which gives
        // adapter views such as GridView real children.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }
}
