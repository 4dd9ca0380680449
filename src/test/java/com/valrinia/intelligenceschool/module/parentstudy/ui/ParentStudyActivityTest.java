/*
 * A test for the parent study screen opened from the third nav item. It waits for four column
 * tabs, then reads the first article from the first fragment's list and opens it. The detail
 * screen shows the same title, and the store records the visit in the article's click count.
 */
package com.valrinia.intelligenceschool.module.parentstudy.ui;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.AppTestBase;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.main.ui.MainActivity;
import com.valrinia.intelligenceschool.module.parentstudy.ui.ArticleDetailActivity;
import com.valrinia.intelligenceschool.module.parentstudy.ui.ParentStudyActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ParentStudyActivityTest extends AppTestBase
{
    @Test
    public void theStudyTabOpensTheReadingColumnsAndAnArticle() throws Exception
    {
        MainActivity main = startLoggedIn("13800000002");
        main.findViewById(R.id.nav_item_c).performClick();
        ParentStudyActivity study = startNext(ParentStudyActivity.class);
        TabLayout tabs = study.findViewById(R.id.tabLayout);
        // The tabs arrive after the columns load, so the test waits until all four are present.
        waitFor(() -> tabs.getTabCount() == 4);
        // "全部" first and the first column moved to the end
        assertEquals("全部", tabs.getTabAt(0).getText().toString());
        assertEquals("家庭教育", tabs.getTabAt(3).getText().toString());

        // The first fragment belongs to the "全部" tab.
        RecyclerView articles = study.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recyclerView);
        waitFor(() -> articles.getAdapter().getItemCount() >= 4);
        // The list is measured and laid out by hand, at 1000 by 4000 so all four rows fit; without
        // this findViewHolderForAdapterPosition has no holders and returns null.
        articles.measure(0, 0);
        articles.layout(0, 0, 1000, 4000);
        TextView title = articles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvTitle);
        assertEquals("养成每天阅读二十分钟的习惯", title.getText().toString());
        articles.findViewHolderForAdapterPosition(0).itemView.performClick();

        ArticleDetailActivity detail = startNext(ArticleDetailActivity.class);
        TextView top = detail.findViewById(R.id.tvTop);
        waitFor(() -> "养成每天阅读二十分钟的习惯".equals(top.getText().toString()));
        // After the detail loads, article 504's click count in the store is 21.
        assertEquals(21, server.store().articles.get("504").clickCount);
    }
}
