/*
 * Checks the publish screen under friendnews. Tapping the first cell of the picture previewer
 * opens a sheet whose third item is 从相册选择. Tapping the top-right button answers with the toast
 * "uploading.....".
 */
package com.valrinia.intelligenceschool.module.friendnews.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class PublishNewsActivityTest extends AppTestBase
{
    @Test
    public void photosComeFromTheSourceSheetAndTheUploadIsOnlyNoted() throws Exception
    {
        PublishNewsActivity publish = Robolectric.buildActivity(PublishNewsActivity.class).setup().get();
        RecyclerView previewer = publish.findViewById(R.id.picPreViewer);
        // A height spec of 0 is UNSPECIFIED mode, so the previewer sizes to its content. Without
        // this measure and layout pass no view holder would exist, and position 0 would give null.
        previewer.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        previewer.layout(0, 0, 1080, 1000);
        previewer.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.squareLayout).performClick();
        ViewGroup sheet = ShadowDialog.getLatestDialog().findViewById(R.id.llSheetItems);
        // The sheet item is found by position, so it must stay the third child of llSheetItems.
        assertEquals("从相册选择", ((TextView) sheet.getChildAt(2)).getText().toString());
        publish.findViewById(R.id.ivRight).performClick();
        assertEquals("uploading.....", ShadowToast.getTextOfLatestToast());
    }
}
