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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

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
