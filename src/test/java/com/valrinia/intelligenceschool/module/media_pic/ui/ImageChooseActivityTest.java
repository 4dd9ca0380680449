/*
 * Tests for the image chooser as the teacher's homework editor opens it, with the device's media
 * filled by TestMediaStore. openFromHomeworkEditor seeds the images, logs in as the teacher and
 * walks from the editor's first picture cell through the sheet into the chooser. One test checks
 * the nine-image limit. The other checks that unticking an image in the zoom preview comes back as
 * a smaller selection. After each change, layout re-runs measure and layout, so the grid cells
 * show the selection before their checkboxes are read.
 */
package com.valrinia.intelligenceschool.module.media_pic.ui;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.TestMediaStore;
import com.valrinia.intelligenceschool.module.homework.ui.EditHomeWorkActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImageChooseActivityTest extends AppTestBase
{
    @Test
    public void aTenthImageIsRefused() throws Exception
    {
        ImageChooseActivity chooser = openFromHomeworkEditor(10);
        GridView grid = chooser.findViewById(R.id.gridview);
        // Ticks the first nine images, and the done button counts them as "完成(9/9)".
        for (int i = 0; i < 9; i++) {
            grid.getChildAt(i).performClick();
        }
        TextView done = chooser.findViewById(R.id.tvRight);
        assertEquals("完成(9/9)", done.getText().toString());
        // A tenth image is refused with a toast, and the counter stays at 9/9.
        grid.getChildAt(9).performClick();
        assertEquals("最多选择只能选择9张图片！", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(9/9)", done.getText().toString());
        // The grid is laid out again so its cells are rebound from the selection before their
        // checkboxes are read.
        layout(chooser);
        assertTrue(((CheckBox) grid.getChildAt(8).findViewById(R.id.cbSelect)).isChecked());
        assertTrue(!((CheckBox) grid.getChildAt(9).findViewById(R.id.cbSelect)).isChecked());
    }

    @Test
    public void thePreviewUnselectsAnImage() throws Exception
    {
        ImageChooseActivity chooser = openFromHomeworkEditor(3);
        GridView grid = chooser.findViewById(R.id.gridview);
        // Selects images 0 and 2, so the preview holds two pictures.
        grid.getChildAt(0).performClick();
        grid.getChildAt(2).performClick();
        chooser.findViewById(R.id.select_preview_btn).performClick();
        // The preview is started for a result, and its intent is taken from the chooser's shadow
        // to build the zoom screen by hand.
        Intent preview = shadowOf(chooser).getNextStartedActivityForResult().intent;
        ImageZoomActivity zoom = Robolectric.buildActivity(ImageZoomActivity.class, preview).setup().get();
        // The zoom screen shows its position among the selected images, here the first of two.
        assertEquals("1/2", text(zoom, R.id.photo_tv_num));
        CheckBox check = zoom.findViewById(R.id.select_checkbox);
        assertTrue(check.isChecked());
        // Unticks image 0, and tvRight closes the preview with the new selection as its result.
        check.performClick();
        zoom.findViewById(R.id.tvRight).performClick();
        // The two activities were built separately, so the zoom screen's result code and intent
        // are delivered to the chooser by hand.
        shadowOf(chooser).receiveResult(preview, shadowOf(zoom).getResultCode(), shadowOf(zoom).getResultIntent());
        layout(chooser);
        // Only image 2 is left selected, so the counter reads 1/9.
        assertEquals("完成(1/9)", text(chooser, R.id.tvRight));
        assertTrue(!((CheckBox) grid.getChildAt(0).findViewById(R.id.cbSelect)).isChecked());
        assertTrue(((CheckBox) grid.getChildAt(2).findViewById(R.id.cbSelect)).isChecked());
    }

    /** The album of the teacher's homework editor, with count images on the device. */
    private ImageChooseActivity openFromHomeworkEditor(int count) throws Exception
    {
        // Storage permissions are granted before anything starts, so the permission checks along
        // the way pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestMediaStore.addImages(count);
        startLoggedIn("13800000001");
        EditHomeWorkActivity edit = Robolectric.buildActivity(EditHomeWorkActivity.class,
                new Intent().putExtra("type_homework", EditHomeWorkActivity.TYPE_PUBLISH)).setup().get();
        // Taps the editor's first picture cell, then the third sheet item (index 2), which starts
        // the chooser for a result.
        rowAt(edit.findViewById(R.id.picPreViewer), 0).findViewById(R.id.squareLayout).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.llSheetItems)).getChildAt(2).performClick();
        ImageChooseActivity chooser = Robolectric.buildActivity(ImageChooseActivity.class, shadowOf(edit).getNextStartedActivityForResult().intent).setup().get();
        layout(chooser);
        // The chooser opens on the album titled "Camera".
        assertEquals("Camera", text(chooser, R.id.tvTitle));
        return chooser;
    }

    /**
     * Measures the decor view at exactly 1080 by 1920 and lays it out at the same bounds, so
     * adapter views such as the grid bind their cells.
     */
    private static void layout(android.app.Activity activity)
    {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }
}
