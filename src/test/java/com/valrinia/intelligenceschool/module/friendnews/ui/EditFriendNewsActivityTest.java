/*
 * Robolectric test of posting to the friend news feed, from the teacher's edit screen through to a
 * parent's feed. The edit screen checks inputs in order: a class must be chosen, then there must
 * be text or a photo. The photo comes from a real PNG temp file, fed back as the image chooser's
 * result. After posting, the test checks the stored post, its uploaded file and class ids. It then
 * checks that the post appears in both the teacher's and the parent's lists.
 */
package com.valrinia.intelligenceschool.module.friendnews.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.choose_pic.ImageItem;
import com.valrinia.intelligenceschool.module.media_pic.ui.ImageChooseActivity;
import com.valrinia.intelligenceschool.module.main.ui.FriendNewsFragment;
import com.valrinia.intelligenceschool.module.main.ui.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import campus.server.FileHandlers;
import campus.server.FriendNewsData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditFriendNewsActivityTest extends AppTestBase
{
    @Test
    public void teacherPublishesToAClassWithAPhotoAndItsParentSeesIt() throws Exception
    {
        RecyclerView teacherList = friendNews(startLoggedIn("13800000001"), 5);
        // Row 0 of the feed is the header holding the edit button.
        rowAt(teacherList, 0).findViewById(R.id.ivHeaderEdit).performClick();
        EditFriendNewsActivity edit = startNext(EditFriendNewsActivity.class);
        RecyclerView classes = edit.findViewById(R.id.recyclerView);
        // The class list's adapter is set asynchronously, so it is checked for null before its
        // count.
        waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getItemCount() == 2);

        // no class chosen yet, then nothing to post
        edit.findViewById(R.id.tvRight).performClick();
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        // Tapping the first class must show its tick; that class is the 101 stored on the post.
        rowAt(classes, 0).performClick();
        assertEquals(View.VISIBLE, rowAt(classes, 0).findViewById(R.id.ivComplete).getVisibility());
        edit.findViewById(R.id.tvRight).performClick();
        waitFor(() -> "请输入内容或添加图片".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) edit.findViewById(R.id.etContent)).setText("秋游合影");
        // a photo picked in the app's image chooser
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Tapping the first picture slot opens a sheet whose third item is the album choice.
        rowAt(edit.findViewById(R.id.picPreViewer), 0).findViewById(R.id.squareLayout).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.llSheetItems)).getChildAt(2).performClick(); // 从相册选择
        Intent chooser = waitForStart(ImageChooseActivity.class);
        ImageItem image = new ImageItem();
        // A real 40×30 PNG is written to a temp file so the upload has actual image bytes to read.
        image.sourcePath = File.createTempFile("photo", ".png").getPath();
        try (FileOutputStream out = new FileOutputStream(image.sourcePath)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The chooser's result is handed back by hand with code 1 and the image list under
        // image_list.
        shadowOf(edit).receiveResult(chooser, 1, new Intent().putExtra("image_list", new ArrayList<>(Arrays.asList(image))));

        edit.findViewById(R.id.tvRight).performClick();
        waitFor(edit::isFinishing);

        // Takes the last stored post in iteration order as the one just published.
        FriendNewsData.Post post = null;
        for (FriendNewsData.Post each : server.store().friendNews.posts.values()) {
            post = each;
        }
        assertEquals("秋游合影", post.content);
        assertEquals("[101]", post.classIds.toString());
        String photo = post.photos.get(0).photo;
        // The part of the photo URL after FileHandlers.FILES must be a key in the stored files; a
        // URL ending in FILES + k needs k stored.
        assertTrue(server.store().files.containsKey(photo.substring(photo.indexOf(FileHandlers.FILES) + FileHandlers.FILES.length())));
        // the teacher's list refreshes and shows it first
        waitFor(() -> teacherList.getAdapter().getItemCount() == 6);
        // The new post is row 1 because row 0 is the header; its text is the first child of
        // elvContent.
        assertEquals("秋游合影", ((TextView) ((ViewGroup) rowAt(teacherList, 1).findViewById(R.id.elvContent)).getChildAt(0)).getText().toString());

        // a parent of class 101 sees it with its photo
        RecyclerView parentList = friendNews(startLoggedIn("13800000002"), 5);
        // The parent's feed also puts the header first, so the class 101 post is row 1, with one
        // image view under multiImagView.
        View shown = rowAt(parentList, 1);
        assertEquals("秋游合影", ((TextView) ((ViewGroup) shown.findViewById(R.id.elvContent)).getChildAt(0)).getText().toString());
        assertEquals(1, ((ViewGroup) shown.findViewById(R.id.multiImagView)).getChildCount());
    }
}
