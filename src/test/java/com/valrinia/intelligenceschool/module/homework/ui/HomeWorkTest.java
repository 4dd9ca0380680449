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
import com.valrinia.intelligenceschool.HomeModules;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.TestMediaStore;
import com.valrinia.intelligenceschool.module.media_pic.ui.ImageChooseActivity;
import com.valrinia.intelligenceschool.util.PathUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import campus.server.HomeworkData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeWorkTest extends AppTestBase
{
    @Test
    public void teacherPublishesToAClassAndItsParentConfirms() throws Exception
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String[] images = TestMediaStore.addImages(2);
        HomeModules.open(startLoggedIn("13800000001"), "homework");
        TeacherHomeWorkActivity teacher = Robolectric.buildActivity(TeacherHomeWorkActivity.class, waitForStart(TeacherHomeWorkActivity.class)).setup().get();
        teacher.findViewById(R.id.ivRight).performClick();
        EditHomeWorkActivity edit = Robolectric.buildActivity(EditHomeWorkActivity.class, waitForStart(EditHomeWorkActivity.class)).setup().get();
        waitFor(() -> edit.findViewById(R.id.tvRight).getVisibility() == View.VISIBLE);

        edit.findViewById(R.id.rlSelectClass).performClick();
        HomeWorkSelectActivity classes = pick(edit);
        clickRow(classes, 0);
        classes.findViewById(R.id.ivRight).performClick();
        returnResult(edit, classes);
        assertEquals("一年级一班", ((TextView) edit.findViewById(R.id.tvSelectClass)).getText().toString().trim());
        edit.findViewById(R.id.rlSelectSubject).performClick();
        HomeWorkSelectActivity subjects = pick(edit);
        clickRow(subjects, 1);
        returnResult(edit, subjects);
        ((EditText) edit.findViewById(R.id.etTitle)).setText("口算练习");
        ((EditText) edit.findViewById(R.id.etContent)).setText("完成口算卡第3页");

        RecyclerView previewer = edit.findViewById(R.id.picPreViewer);
        layout(edit);
        previewer.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.squareLayout).performClick();
        ViewGroup sheet = ShadowDialog.getLatestDialog().findViewById(R.id.llSheetItems);
        assertEquals("从相册选择", ((TextView) sheet.getChildAt(2)).getText().toString());
        sheet.getChildAt(2).performClick();
        ImageChooseActivity chooser = Robolectric.buildActivity(ImageChooseActivity.class, shadowOf(edit).peekNextStartedActivityForResult().intent).setup().get();
        GridView grid = chooser.findViewById(R.id.gridview);
        layout(chooser);
        grid.getChildAt(0).performClick();
        chooser.findViewById(R.id.tvRight).performClick();
        returnResult(edit, chooser);

        File attachment = new File(RuntimeEnvironment.getApplication().getCacheDir(), "口算卡.txt");
        try (FileOutputStream out = new FileOutputStream(attachment)) {
            out.write("3+4=\n".getBytes("UTF-8"));
        }
        edit.findViewById(R.id.addAttachmentsLayout).findViewById(R.id.rlAdd).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(attachment)));

        edit.findViewById(R.id.tvRight).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        waitFor(edit::isFinishing);

        HomeworkData.Homework homework = null;
        for (HomeworkData.Homework item : server.store().homework.items.values()) {
            homework = item;
        }
        assertEquals("口算练习", homework.title);
        assertEquals("数学", homework.course);
        assertEquals("101", homework.classId);
        assertEquals(1, homework.recipients.size());
        assertEquals("2001", homework.recipients.get(0).userId);
        assertEquals(1, homework.photos.size());
        assertEquals(new File(images[0]).length(), server.store().files.get(homework.photos.get(0).photo).length);
        assertEquals("口算卡.txt", homework.attachments.get(0).fileName);
        assertEquals("3+4=\n", new String(server.store().files.get(homework.attachments.get(0).key), "UTF-8"));

        HomeModules.open(startLoggedIn("13800000002"), "homework");
        HomeWorkActivity list = Robolectric.buildActivity(HomeWorkActivity.class, waitForStart(HomeWorkActivity.class)).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        layout(list);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("口算练习", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        row.findViewById(R.id.llContent).performClick();
        HomeWorkDetailActivity detail = Robolectric.buildActivity(HomeWorkDetailActivity.class, waitForStart(HomeWorkDetailActivity.class)).setup().get();
        waitFor(() -> "完成口算卡第3页".equals(((TextView) detail.findViewById(R.id.tvContent)).getText().toString()));
        detail.findViewById(R.id.btnCommit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        HomeworkData.Recipient parent = homework.recipients.get(0);
        waitFor(() -> "1".equals(parent.checkFlag));

        HomeModules.open(startLoggedIn("13800000001"), "homework");
        TeacherHomeWorkActivity sent = Robolectric.buildActivity(TeacherHomeWorkActivity.class, waitForStart(TeacherHomeWorkActivity.class)).setup().get();
        RecyclerView sentRows = sent.findViewById(R.id.recyclerView);
        waitFor(() -> sentRows.getAdapter().getItemCount() > 0);
        layout(sent);
        View sentRow = sentRows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("已检查(1/1)", ((TextView) sentRow.findViewById(R.id.tvNotChecked)).getText().toString());
        sentRow.findViewById(R.id.llContent).performClick();
        HomeWorkDetailActivity checked = Robolectric.buildActivity(HomeWorkDetailActivity.class, waitForStart(HomeWorkDetailActivity.class)).setup().get();
        RecyclerView checkInfos = checked.findViewById(R.id.recyclerView);
        waitFor(() -> checkInfos.getAdapter().getItemCount() == 1);
        layout(checked);
        View info = checkInfos.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("小明爸爸", ((TextView) info.findViewById(R.id.tvName)).getText().toString());
        assertEquals("确认", ((TextView) info.findViewById(R.id.tvStatus)).getText().toString());
    }

    @Test
    public void publishingNeedsAClassASubjectATitleAndContent() throws Exception
    {
        startLoggedIn("13800000001");
        EditHomeWorkActivity edit = Robolectric.buildActivity(EditHomeWorkActivity.class,
                new Intent().putExtra("type_homework", EditHomeWorkActivity.TYPE_PUBLISH)).setup().get();
        waitFor(() -> edit.findViewById(R.id.tvRight).getVisibility() == View.VISIBLE);
        int before = server.store().homework.items.size();
        edit.findViewById(R.id.tvRight).performClick();
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());

        edit.findViewById(R.id.rlSelectClass).performClick();
        HomeWorkSelectActivity classes = pick(edit);
        classes.findViewById(R.id.ivRight).performClick();
        assertEquals("请至少选择一个班级", ShadowToast.getTextOfLatestToast());
        clickRow(classes, 1);
        classes.findViewById(R.id.ivRight).performClick();
        returnResult(edit, classes);
        edit.findViewById(R.id.tvRight).performClick();
        assertEquals("请选择科目", ShadowToast.getTextOfLatestToast());

        edit.findViewById(R.id.rlSelectSubject).performClick();
        HomeWorkSelectActivity subjects = pick(edit);
        clickRow(subjects, 0);
        returnResult(edit, subjects);
        ((EditText) edit.findViewById(R.id.etContent)).setText("预习第二课");
        edit.findViewById(R.id.tvRight).performClick();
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
        HomeWorkDetailActivity detail = openSent("背诵古诗《静夜思》");
        waitFor(() -> detail.findViewById(R.id.ivRight).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.ivRight).performClick();
        ViewGroup menu = ShadowDialog.getLatestDialog().findViewById(R.id.llSheetItems);
        assertEquals("编辑作业", ((TextView) menu.getChildAt(2)).getText().toString());
        menu.getChildAt(2).performClick();
        EditHomeWorkActivity edit = Robolectric.buildActivity(EditHomeWorkActivity.class, waitForStart(EditHomeWorkActivity.class)).setup().get();
        waitFor(() -> edit.findViewById(R.id.tvRight).getVisibility() == View.VISIBLE);
        assertEquals("一年级一班", ((TextView) edit.findViewById(R.id.tvSelectClass)).getText().toString());
        ((EditText) edit.findViewById(R.id.etTitle)).setText("背诵古诗《静夜思》《春晓》");
        edit.findViewById(R.id.tvRight).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        waitFor(edit::isFinishing);

        HomeworkData.Homework homework = server.store().homework.items.get("9001");
        assertEquals("背诵古诗《静夜思》《春晓》", homework.title);
        assertEquals(1, homework.attachments.size());
        assertEquals("2001", homework.recipients.get(0).userId);
        TextView title = detail.findViewById(R.id.tvTop);
        waitFor(() -> homework.title.equals(title.getText().toString()));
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
        assertEquals(null, server.store().homework.items.get("9001"));
        RecyclerView rows = sent.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aParentDownloadsAnAttachment() throws Exception
    {
        HomeModules.open(startLoggedIn("13800000002"), "homework");
        HomeWorkActivity list = Robolectric.buildActivity(HomeWorkActivity.class, waitForStart(HomeWorkActivity.class)).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        layout(list);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llContent).performClick();
        HomeWorkDetailActivity detail = Robolectric.buildActivity(HomeWorkDetailActivity.class, waitForStart(HomeWorkDetailActivity.class)).setup().get();
        RecyclerView attachments = detail.findViewById(R.id.attachmentRecyclerView);
        waitFor(() -> attachments.getAdapter().getItemCount() == 1);
        layout(detail);
        attachments.findViewHolderForAdapterPosition(0).itemView.performClick();
        AttachmentActivity attachment = Robolectric.buildActivity(AttachmentActivity.class, waitForStart(AttachmentActivity.class)).setup().get();
        assertEquals("朗读要求.txt", ((TextView) attachment.findViewById(R.id.tvFileName)).getText().toString());
        TextView download = attachment.findViewById(R.id.tvDownload);
        download.performClick();
        waitFor(() -> "打开".equals(download.getText().toString()));
        File file = new File(PathUtil.getPath(attachment, ""), "reading.txt");
        assertEquals("1. 读准字音\n2. 注意停顿\n3. 有感情地朗读全诗\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertEquals("text/plain", waitForStart(Intent.ACTION_VIEW).getType());
    }

    private TeacherHomeWorkActivity sent;

    /** The teacher's detail of a homework they sent, opened from the home module. */
    private HomeWorkDetailActivity openSent(String title) throws Exception
    {
        HomeModules.open(startLoggedIn("13800000001"), "homework");
        sent = Robolectric.buildActivity(TeacherHomeWorkActivity.class, waitForStart(TeacherHomeWorkActivity.class)).setup().get();
        RecyclerView rows = sent.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter().getItemCount() > 1);
        layout(sent);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            if (title.equals(((TextView) row.findViewById(R.id.tvTitle)).getText().toString())) {
                row.findViewById(R.id.llContent).performClick();
            }
        }
        return Robolectric.buildActivity(HomeWorkDetailActivity.class, waitForStart(HomeWorkDetailActivity.class)).setup().get();
    }

    private HomeWorkSelectActivity pick(EditHomeWorkActivity edit) throws Exception
    {
        Intent intent = shadowOf(edit).peekNextStartedActivityForResult().intent;
        HomeWorkSelectActivity select = Robolectric.buildActivity(HomeWorkSelectActivity.class, intent).setup().get();
        layout(select);
        return select;
    }

    private void clickRow(HomeWorkSelectActivity select, int row)
    {
        RecyclerView list = select.findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    /** Hands what a finished screen set as its result to the screen that started it. */
    private void returnResult(Activity caller, Activity finished)
    {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static void layout(Activity activity)
    {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }
}
