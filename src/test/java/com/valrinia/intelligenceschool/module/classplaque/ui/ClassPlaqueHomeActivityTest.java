/*
 * Drives the class plaque (班牌管理) screens under Robolectric as the head-teacher account and checks
 * the fake server's store. Each screen change is a click followed by open, which builds the next
 * activity from the intent the app started; pickers that return results are answered with
 * receiveResult. openPlaque picks class 101 in the class dialog shown on entry, so later steps
 * read and write that class's records. The tests cover class notices with an attachment, motto
 * length checks, attendance time slots and conflicts, picture and video upload limits, leaving
 * during loading, and recording a video.
 */
package com.valrinia.intelligenceschool.module.classplaque.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.TestMediaStore;
import com.valrinia.intelligenceschool.entity.HomeModule;
import com.valrinia.intelligenceschool.module.announcement.ui.AnnouncementActivity;
import com.valrinia.intelligenceschool.module.announcement.ui.AnnouncementDetailActivity;
import com.valrinia.intelligenceschool.module.main.ui.MainActivity;
import com.valrinia.intelligenceschool.module.media_pic.ui.ImageChooseActivity;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.widget.select_area.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import campus.server.ClassPlaqueData;
import campus.server.NoticeData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClassPlaqueHomeActivityTest extends AppTestBase
{
    @Test
    public void aPublishedAndEditedClassNoticeReachesTheParentsOfTheClass() throws Exception
    {
        grantStorage();
        ClassPlaqueHomeActivity home = openPlaque();
        home.findViewById(R.id.rlClassNotice).performClick();
        ClassPlaqueClassNoticeActivity notices = open(ClassPlaqueClassNoticeActivity.class);
        RecyclerView rows = notices.findViewById(R.id.recyclerView);
        // The class starts with one notice.
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        notices.findViewById(R.id.tvRight).performClick();

        ClassPlaqueEditClassNoticeActivity edit = open(ClassPlaqueEditClassNoticeActivity.class);
        ((EditText) edit.findViewById(R.id.etTitle)).setText("运动会报名通知");
        ((EditText) edit.findViewById(R.id.etContent)).setText("请家长帮孩子在周三前报名。");
        // The attachment text is kept in a file so its bytes can be compared with the server copy
        // at the end.
        File rules = file("报名须知.txt", "每人限报两项");
        ViewGroup attachments = edit.findViewById(R.id.addAttachmentsLayout);
        // The add button starts a file picker; the test answers that recorded intent with
        // RESULT_OK and the file's URI as data.
        attachments.findViewById(R.id.rlAdd).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(rules)));
        edit.findViewById(R.id.tvRight).performClick();
        // Publishing asks for confirmation; afterwards the list grows to two rows with the new
        // notice first.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        waitFor(edit::isFinishing);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("运动会报名通知", text(rowAt(rows, 0), R.id.tvTitle));

        rowAt(rows, 0).performClick();
        AnnouncementDetailActivity detail = open(AnnouncementDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.ivRight).isShown());
        detail.findViewById(R.id.ivRight).performClick();
        ViewGroup menu = ShadowDialog.getLatestDialog().findViewById(R.id.llSheetItems);
        // The last sheet child is item 1 in menuItem's counting; here it opens the editor
        // prefilled with the notice.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        ClassPlaqueEditClassNoticeActivity change = open(ClassPlaqueEditClassNoticeActivity.class);
        EditText title = change.findViewById(R.id.etTitle);
        assertEquals("运动会报名通知", title.getText().toString());
        title.setText("运动会报名通知（更正）");
        change.findViewById(R.id.tvRight).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        // The still-open detail screen refreshes its title once the edit is confirmed.
        waitFor(() -> "运动会报名通知（更正）".equals(text(detail.getWindow().getDecorView(), R.id.tvTop)));
        NoticeData.Notice stored = null;
        // Leaves stored as the last notice in the store's iteration order, which the assertions
        // take to be the one just published.
        for (NoticeData.Notice notice : server.store().notices.items.values()) {
            stored = notice;
        }
        assertEquals("101", stored.classId);
        // The attachment's key leads to the uploaded bytes, which decode back to the original
        // UTF-8 text.
        assertEquals("每人限报两项", new String(server.store().files.get(stored.attachments.get(0).key), "UTF-8"));

        // The parent account's list shows the corrected notice first.
        AnnouncementActivity parent = openModule(startLoggedIn("13800000002"), "notice", AnnouncementActivity.class);
        RecyclerView parentRows = parent.findViewById(R.id.recyclerView);
        waitFor(() -> parentRows.getAdapter().getItemCount() > 0);
        assertEquals("运动会报名通知（更正）", text(rowAt(parentRows, 0), R.id.tvTitle));
        // Another account's first row is a different notice, so the class notice is not at the top
        // of its list.
        AnnouncementActivity other = openModule(startLoggedIn("13800000003"), "notice", AnnouncementActivity.class);
        RecyclerView otherRows = other.findViewById(R.id.recyclerView);
        waitFor(() -> otherRows.getAdapter().getItemCount() > 0);
        assertEquals("秋游安全告知书", text(rowAt(otherRows, 0), R.id.tvTitle));
    }

    @Test
    public void theMottoIsSavedAndA21CharacterOneRefused() throws Exception
    {
        ClassPlaqueHomeActivity home = openPlaque();
        home.findViewById(R.id.rlClassMaxim).performClick();
        ClassPlaqueClassMaximActivity maxim = open(ClassPlaqueClassMaximActivity.class);
        TextView motto = maxim.findViewById(R.id.tvMaxim);
        // The motto view fills once the current motto has loaded.
        waitFor(() -> motto.length() > 0);
        assertEquals("勤学好问，团结友爱", motto.getText().toString());

        // This text has 21 characters, one over the 20-character limit in the toast, so the save
        // is refused before any dialog appears.
        motto.setText("一二三四五六七八九十一二三四五六七八九十一");
        maxim.findViewById(R.id.tvRight).performClick();
        assertEquals("班级座右铭文字不能大于20个字", ShadowToast.getTextOfLatestToast());
        maxim.findViewById(R.id.ivDelete).performClick();
        maxim.findViewById(R.id.tvRight).performClick();
        assertEquals("班级座右铭不能为空", ShadowToast.getTextOfLatestToast());

        motto.setText("天天向上");
        maxim.findViewById(R.id.tvRight).performClick();
        // A valid motto goes through the confirm dialog; the screen then finishes, and the store
        // holds the text under class 101.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        waitFor(maxim::isFinishing);
        assertEquals("天天向上", server.store().classPlaque.mottos.get("101").content);
    }

    @Test
    public void aTimeSlotIsSavedAndAConflictingOneRefused() throws Exception
    {
        ClassPlaqueHomeActivity home = openPlaque();
        home.findViewById(R.id.rlClassAttendance).performClick();
        ClassPlaqueClassAttendanceActivity attendance = open(ClassPlaqueClassAttendanceActivity.class);
        RecyclerView enter = attendance.findViewById(R.id.enterTimeRecyclerView);
        // Two entry slots and two leave slots are loaded.
        waitFor(() -> enter.getAdapter().getItemCount() == 2);
        assertEquals(2, ((RecyclerView) attendance.findViewById(R.id.leaveClassRecyclerView)).getAdapter().getItemCount());

        // pickTime sets wheel items 7, 0, 7 and 45; the row text 07:00 - 07:45 shows that each
        // item index equals the hour or minute it sets.
        pickTime(rowAt(enter, 0), 7, 0, 7, 45);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        waitFor(() -> "07:00 - 07:45".equals(text(rowAt(enter, 0), R.id.tvTime)));
        // The stored slot is kept to check later that a refused change leaves it untouched.
        ClassPlaqueData.AttendanceTime slot = server.store().classPlaque.attendanceTimes.get(0);
        assertEquals("07:00", slot.beginTime);
        assertEquals("07:45", slot.endTime);

        // 11:00 to 11:45 on the same slot is refused at once with a conflict toast, no dialog
        // follows, and the stored begin time stays 07:00.
        pickTime(rowAt(enter, 0), 11, 0, 11, 45);
        assertEquals("所选时间有冲突", ShadowToast.getTextOfLatestToast());
        assertEquals("07:00", slot.beginTime);
    }

    @Test
    public void twoPicturesAndAVideoAreUploadedAndListed() throws Exception
    {
        grantStorage();
        // Seeds two images in the test media store so the chooser grid has two cells.
        TestMediaStore.addImages(2);
        ClassPlaqueHomeActivity home = openPlaque();
        home.findViewById(R.id.rlClassPicture).performClick();
        ClassPlaquePictureActivity pictures = open(ClassPlaquePictureActivity.class);
        RecyclerView previewer = pictures.findViewById(R.id.classPictureSelectPreviewer);
        // The right button is clicked here and again after choosing; the second click leads to the
        // upload's confirm dialog.
        pictures.findViewById(R.id.tvRight).performClick();
        rowAt(previewer, 0).findViewById(R.id.squareLayout).performClick();
        // Item 1 of the photo sheet starts the image chooser.
        menuItem(1).performClick();
        Intent choose = waitForStart(ImageChooseActivity.class);
        ImageChooseActivity chooser = Robolectric.buildActivity(ImageChooseActivity.class, choose).setup().get();
        GridView grid = chooser.findViewById(R.id.gridview);
        grid.getAdapter().getView(0, null, grid).performClick();
        grid.getAdapter().getView(1, null, grid).performClick();
        // The done button counts the selection against a maximum: 2 of 9 after two taps.
        assertEquals("完成(2/9)", text(chooser.getWindow().getDecorView(), R.id.tvRight));
        chooser.findViewById(R.id.tvRight).performClick();
        // The chooser's result is passed back through the intent the picture screen started.
        shadowOf(pictures).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        pictures.findViewById(R.id.tvRight).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        // Both pictures reach the store before the previewer shows them.
        waitFor(() -> server.store().classPlaque.resources.size() == 2);
        waitFor(() -> previewer.getAdapter().getItemCount() == 2);

        pictures.finish();
        home.findViewById(R.id.rlClassVideo).performClick();
        ClassPlaqueVideoActivity videos = open(ClassPlaqueVideoActivity.class);
        // With no video yet, the empty placeholder is shown.
        waitFor(() -> videos.findViewById(R.id.rlNoVideo).isShown());
        videos.findViewById(R.id.tvRight).performClick();
        ClassPlaqueUploadVideoActivity upload = open(ClassPlaqueUploadVideoActivity.class);
        // Submitting checks the name first, then whether a video was chosen, then its size.
        upload.findViewById(R.id.tvRight).performClick();
        assertEquals("请先输入视频名称", ShadowToast.getTextOfLatestToast());
        ((EditText) upload.findViewById(R.id.tvVideoName)).setText("开学典礼");
        upload.findViewById(R.id.tvRight).performClick();
        assertEquals("请先选择一个视频", ShadowToast.getTextOfLatestToast());
        File large = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "large.mp4");
        try (RandomAccessFile sparse = new RandomAccessFile(large, "rw")) {
            // 52428801 is 50 × 1024 × 1024 + 1, one byte over the 50M limit; setLength makes a
            // file that long without writing any content.
            sparse.setLength(52428801);
        }
        pickVideo(upload, large);
        assertEquals("视频最大不能超过50M", ShadowToast.getTextOfLatestToast());
        // A small file passes, and the delete icon marks a video as selected.
        pickVideo(upload, file("opening.mp4", "video bytes"));
        assertTrue(upload.findViewById(R.id.ivDeleteIcon).isShown());
        upload.findViewById(R.id.tvRight).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        waitFor(upload::isFinishing);
        waitFor(() -> videos.findViewById(R.id.rlVideo).isShown());
        assertEquals("开学典礼", text(videos.getWindow().getDecorView(), R.id.tvVideoName));
        // The store now holds three resources: the two pictures and this video.
        assertEquals(3, server.store().classPlaque.resources.size());
    }

    @Test
    public void leavingWhileTheClassesLoadShowsNoPicker() throws Exception
    {
        startLoggedIn("13800000001");
        // Only create() runs, so the home screen is never resumed, and it is finished at once
        // while its classes are still loading.
        ClassPlaqueHomeActivity home = Robolectric.buildActivity(ClassPlaqueHomeActivity.class).create().get();
        home.finish();
        // tvRight becoming visible marks the classes as loaded; the main looper then idles one
        // more second so that work posted with a delay up to that long also runs.
        waitFor(() -> home.findViewById(R.id.tvRight).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No class picker may appear for a finishing screen; getLatestDialog may return null, and
        // null instanceof is false, so that case passes too.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void aRecordedVideoComesBackToTheUploadScreen() throws Exception
    {
        // Grants camera and audio, then registers a back camera as id 0 and a high-quality
        // camcorder profile for it, because Robolectric starts with no cameras.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        grantStorage();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(30, 1, 2, 2, 3000000, 30, 1280, 720, 3, 96000, 44100, 2));
        ClassPlaqueHomeActivity home = openPlaque();
        home.findViewById(R.id.rlClassVideo).performClick();
        ClassPlaqueVideoActivity videos = open(ClassPlaqueVideoActivity.class);
        waitFor(() -> videos.findViewById(R.id.tvRight).isShown());
        videos.findViewById(R.id.tvRight).performClick();
        ClassPlaqueUploadVideoActivity upload = open(ClassPlaqueUploadVideoActivity.class);
        upload.findViewById(R.id.rlAddVideo).performClick();
        // Item 2 of the add-video sheet starts the recorder.
        menuItem(2).performClick();

        VideoRecorderActivity recorder = open(VideoRecorderActivity.class);
        SurfaceView surface = recorder.findViewById(R.id.main_surface_view);
        // Robolectric's fake surface holder never calls its callbacks, so the test calls
        // surfaceCreated on each registered one.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        View press = recorder.findViewById(R.id.main_press_control);
        long now = SystemClock.uptimeMillis();
        // Holds the press control for 3 seconds: ACTION_DOWN, then the looper idles 3 s so timed
        // work runs, then ACTION_UP stamped 3000 ms after the down time.
        press.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        press.dispatchTouchEvent(MotionEvent.obtain(now, now + 3000, MotionEvent.ACTION_UP, 10, 10, 0));
        // After release the send layout appears; clicking the select layout finishes the recorder
        // with the file path in the extra named path.
        assertTrue(recorder.findViewById(R.id.rlSendLayout).isShown());
        recorder.findViewById(R.id.rlSelectLayout).performClick();
        assertTrue(recorder.isFinishing());
        String path = shadowOf(recorder).getResultIntent().getStringExtra("path");
        assertTrue(path.endsWith(".mp4"));
        // Once the path arrives, the upload screen shows the delete icon and thumbnail and hides
        // the add prompt.
        waitFor(() -> upload.findViewById(R.id.ivDeleteIcon).isShown());
        assertTrue(upload.findViewById(R.id.ivThumb).isShown());
        assertFalse(upload.findViewById(R.id.llUpload).isShown());
    }

    /** Opens 班牌管理 as the head teacher of classes 101 and 102 and picks 101. */
    private ClassPlaqueHomeActivity openPlaque() throws Exception
    {
        ClassPlaqueHomeActivity home = openModule(startLoggedIn("13800000001"), "classplaque", ClassPlaqueHomeActivity.class);
        // The class picker dialog shows after loading; position 0 is chosen.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView classes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        classes.performItemClick(null, 0, 0);
        // The choice shows in both the class title and the session's head-teacher data.
        assertEquals("一年级一班", text(home.getWindow().getDecorView(), R.id.tvClass));
        assertEquals("101", UserSession.getInstance().getHeadTeacherData().classId);
        return home;
    }

    private <T extends Activity> T openModule(MainActivity main, String code, Class<T> screen) throws Exception
    {
        // Finds the grid position of the session module with this code and clicks it; if no module
        // matches, list.get throws IndexOutOfBoundsException.
        RecyclerView modules = main.findViewById(R.id.recyclerViewModule);
        waitFor(() -> modules.getAdapter() != null && modules.getAdapter().getItemCount() > 0);
        List<HomeModule> list = UserSession.getInstance().getHomeModules();
        int index = 0;
        while (!code.equals(list.get(index).code)) {
            index++;
        }
        rowAt(modules, index).performClick();
        return open(screen);
    }

    private <T extends Activity> T open(Class<T> screen) throws Exception
    {
        // Waits for the intent the app started for screen and builds that activity through setup.
        return Robolectric.buildActivity(screen, waitForStart(screen)).setup().get();
    }

    /** Opens the time wheel of a slot and confirms the given times. */
    private void pickTime(View slot, int beginHour, int beginMinute, int endHour, int endMinute)
    {
        slot.performClick();
        // The time wheels sit in a popup window, reached as Robolectric's latest popup.
        View wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) wheels.findViewById(R.id.new_hour_begin)).setCurrentItem(beginHour);
        ((WheelView) wheels.findViewById(R.id.new_min_begin)).setCurrentItem(beginMinute);
        ((WheelView) wheels.findViewById(R.id.new_hour_end)).setCurrentItem(endHour);
        ((WheelView) wheels.findViewById(R.id.new_min_end)).setCurrentItem(endMinute);
        wheels.findViewById(R.id.tvConfirm).performClick();
    }

    /** Chooses 从本地视频选取 and answers the gallery with the file. */
    private void pickVideo(ClassPlaqueUploadVideoActivity upload, File video)
    {
        upload.findViewById(R.id.rlAddVideo).performClick();
        menuItem(1).performClick();
        // The gallery intent is taken from the recorded starts and answered with RESULT_OK and the
        // file's URI.
        Intent pick = shadowOf(upload).getNextStartedActivity();
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
    }

    private void grantStorage()
    {
        // Robolectric reports permissions as denied until they are granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static File file(String name, String text) throws Exception
    {
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        // Writes text as UTF-8 to name in the external cache directory, replacing any earlier file
        // of that name.
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    /** The item of the open action sheet that reports the given index (counted up from 取消 = 0). */
    private static View menuItem(int index)
    {
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.llSheetItems);
        // With 5 children, index 1 is child 4 and index 2 is child 2.
        return items.getChildAt(items.getChildCount() - 1 - (index - 1) * 2);
    }

    private static String text(View parent, int id)
    {
        // Callers pass an activity's decor view when the view sits in that activity's window.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

}
