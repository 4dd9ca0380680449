/*
 * An end-to-end test of signing up. It goes from the login screen to register, reads the SMS code
 * the SDK sent, completes the profile with an avatar picked from a fake gallery and lands on
 * MainActivity. Gallery stands in for the media provider under the authority "media". It answers
 * every query with one image row whose path the test sets, so the profile screen can read the
 * chosen file and upload it. The assertions check the new user's password, nickname, real name and
 * that the avatar's file key is in the store.
 */
package com.valrinia.intelligenceschool.module.register;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.login.LoginActivity;
import com.valrinia.intelligenceschool.module.main.ui.MainActivity;
import com.valrinia.intelligenceschool.module.register.ui.CompleteUserInfoActivity;
import com.valrinia.intelligenceschool.module.register.ui.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import campus.server.Store;
import cn.smssdk.SMSSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends AppTestBase
{
    /** The phone's picture gallery: one picture, the file at path. */
    public static class Gallery extends ContentProvider
    {
        /**
         * Static, so the test can set it after the provider is created; query reads it at call
         * time.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
        {
            // Every query gets the same one-row cursor with _ID 1 and DATA set to path; the uri,
            // projection, selection and order are ignored.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{1, path});
            return cursor;
        }

        @Override
        public boolean onCreate()
        {
            // Returning true reports the provider as created.
            return true;
        }

        @Override
        public String getType(Uri uri)
        {
            // Every URI is reported as a JPEG image.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            // Writes are ignored: insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args)
        {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args)
        {
            return 0;
        }
    }

    /**
     * Returns the first direct child that is a TextView with exactly this text, or null if none
     * matches. Nested views are not searched.
     */
    private static View childWithText(ViewGroup group, String text)
    {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void registerThenCompleteTheProfileThenMain() throws Exception
    {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvRight).performClick();
        // The login screen's right button starts registration, and the register screen is built
        // from that started intent.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, waitForStart(RegisterActivity.class)).setup().get();
        ((EditText) register.findViewById(R.id.etPhone)).setText("13900000009");
        register.findViewById(R.id.btnGetVerificationCode).performClick();
        // The code is read back from the SDK for country code 86 and this phone, then typed into
        // the form.
        waitFor(() -> SMSSDK.getSentCode("86", "13900000009") != null);
        ((EditText) register.findViewById(R.id.etVerificationCode)).setText(SMSSDK.getSentCode("86", "13900000009"));
        ((EditText) register.findViewById(R.id.etPwd)).setText("secret99");
        register.findViewById(R.id.btnRegister).performClick();
        Intent complete = waitForStart(CompleteUserInfoActivity.class);
        // The account exists by the time the profile screen starts, and its password is stored as
        // typed.
        Store.User user = server.store().userByAccount("13900000009");
        assertEquals("secret99", user.password);

        Activity profile = Robolectric.buildActivity(CompleteUserInfoActivity.class, complete).setup().get();
        profile.findViewById(R.id.civAvater).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The gallery item is picked by its text rather than its position in the sheet.
        childWithText(sheet.findViewById(R.id.llSheetItems), "从相册选择").performClick();
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        // A four-byte temp file is the picture whose path the fake gallery returns.
        File photo = File.createTempFile("avatar", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        Robolectric.buildContentProvider(Gallery.class).create("media");
        Gallery.path = photo.getPath();
        // The file count is taken first, so the upload shows up as growth in the store's files.
        int stored = server.store().files.size();
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        waitFor(() -> server.store().files.size() > stored);

        ((EditText) profile.findViewById(R.id.etNickName)).setText("新家长");
        ((EditText) profile.findViewById(R.id.etRealName)).setText("王芳");
        // Waits for the latest dialog to close after the upload before saving the profile.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        profile.findViewById(R.id.tvRight).performClick();
        assertNotNull(waitForStart(MainActivity.class));
        assertEquals("新家长", user.nickName);
        assertEquals("王芳", user.realName);
        // The avatar's file key is the part of headPhoto after "/files/", whose length is 7. For
        // example, "…/files/a.jpg" gives "a.jpg", which must be a key in the store's files.
        assertTrue(server.store().files.containsKey(user.headPhoto.substring(user.headPhoto.indexOf("/files/") + 7)));
    }
}
