package com.valrinia.intelligenceschool;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valrinia.intelligenceschool.entity.choose_pic.ImageItem;
import com.valrinia.intelligenceschool.module.class_album.ClassAlbumActivity;
import com.valrinia.intelligenceschool.module.friendnews.ui.EditFriendNewsActivity;
import com.valrinia.intelligenceschool.module.main.ui.FriendNewsFragment;
import com.valrinia.intelligenceschool.module.main.ui.MainActivity;
import com.valrinia.intelligenceschool.module.media_pic.ui.ImageChooseActivity;
import com.valrinia.intelligenceschool.util.PathUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotsDriver extends AppTestBase
{
    void idle() throws Exception
    {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    RecyclerView tab(MainActivity main) throws Exception
    {
        main.findViewById(R.id.nav_item_b).performClick();
        final RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof FriendNewsFragment && fragment.getView() != null) {
                    list[0] = fragment.getView().findViewById(R.id.recyclerView);
                }
            }
            return list[0] != null && list[0].getAdapter().getItemCount() > 2;
        });
        return list[0];
    }

    @Test
    public void shots() throws Exception
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startLoggedIn("13800000001");
        RecyclerView list = tab(main);
        main.hideBottomBar();
        idle();
        ScreenShots.save(main, "FriendNewsTeacher");
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivHeaderEdit).performClick();
        EditFriendNewsActivity edit = Robolectric.buildActivity(EditFriendNewsActivity.class, waitForStart(EditFriendNewsActivity.class)).setup().get();
        idle();
        ScreenShots.save(edit, "EditFriendNewsEmpty");
        ((EditText) edit.findViewById(R.id.etContent)).setText("秋游合影，孩子们玩得很开心！");
        RecyclerView previewer = edit.findViewById(R.id.picPreViewer);
        previewer.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.squareLayout).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.llSheetItems)).getChildAt(2).performClick();
        Intent chooser = waitForStart(ImageChooseActivity.class);
        ImageItem image = new ImageItem();
        image.sourcePath = File.createTempFile("photo", ".png").getPath();
        Bitmap bmp = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(80, 160, 90));
        try (FileOutputStream out = new FileOutputStream(image.sourcePath)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(chooser, 1, new Intent().putExtra("image_list", new ArrayList<>(Arrays.asList(image))));
        RecyclerView classes = edit.findViewById(R.id.recyclerView);
        classes.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        ScreenShots.save(edit, "EditFriendNewsFilled");
        edit.findViewById(R.id.tvRight).performClick();
        waitFor(edit::isFinishing);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        idle();
        ScreenShots.save(main, "FriendNewsAfterPublish");

        RecyclerView parent = tab(startLoggedIn("13800000002"));
        idle();
        MainActivity pm = (MainActivity) parent.getContext();
        pm.hideBottomBar();
        idle();
        ScreenShots.save(pm, "FriendNewsParent");
        parent.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btnComment).performClick();
        idle();
        ScreenShots.save(pm, "FriendNewsCommentBox");
        parent.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivDelete).performClick();

    }

    @Test
    public void album() throws Exception
    {
        for (int i = 0; i < 5; i++) {
            File f = new File(PathUtil.getImageDir(), "p" + i + ".jpg");
            f.createNewFile();
            f.setLastModified(System.currentTimeMillis() - (i < 3 ? 0 : 86400000L * 2));
        }
        ClassAlbumActivity album = Robolectric.buildActivity(ClassAlbumActivity.class).setup().get();
        idle();
        ScreenShots.save(album, "ClassAlbum");
        album.findViewById(R.id.ivRight).performClick();
        ScreenShots.save(Robolectric.buildActivity(com.valrinia.intelligenceschool.module.class_album.ClassAlbumUploadActivity.class).setup().get(), "ClassAlbumUpload");
        ScreenShots.save(Robolectric.buildActivity(com.valrinia.intelligenceschool.module.friendnews.ui.PublishNewsActivity.class).setup().get(), "PublishNews");
        ScreenShots.save(Robolectric.buildActivity(AvaterShowerActivity.class).setup().get(), "AvaterShower");
    }
}
