/*
 * Shows a swipeable guide of four images, with hollow indicator dots and a solid dot that slides
 * across them as the pages move. On the last page the dots are hidden and a start button appears.
 * Tapping it records in preferences that the guide was shown, gives the session a guest user if it
 * has none, then opens the main screen and closes this one. initData relies on the views found in
 * initView.
 */
package com.valrinia.intelligenceschool.module.guide.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseContentActivity;
import com.valrinia.intelligenceschool.entity.LoginUser;
import com.valrinia.intelligenceschool.module.guide.adapter.GuideAdapter;
import com.valrinia.intelligenceschool.module.main.ui.MainActivity;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.DensityUtil;
import com.valrinia.intelligenceschool.util.PreferenceUtils;

/**
 * 功能:说明
 */

public class GuideActivity extends BaseContentActivity {
    private ViewPager viewPager;
    private TextView startButton;
    private LinearLayout pointGroup;
    private RelativeLayout pointLayout;
    private View solidPoint;

    /**
     * The length of this array sets both the page count and the number of dots.
     */
    private int[] guideImages = new int[]{R.drawable.guide_1, R.drawable.guide_2,R.drawable.guide_3,R.drawable.guide_4};
    /**
     * Pixel distance between the left edges of neighbouring dots. It stays 0, which keeps the
     * solid dot at the left edge, until the first layout pass measures it.
     */
    private int pointOffset;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        startButton = (TextView)findView(R.id.tvStart);
        pointGroup = (LinearLayout)findView(R.id.llPointGroup);
        pointLayout = (RelativeLayout)findView(R.id.rlPointGroup);
        solidPoint = findView(R.id.viewSoildPoint);
    }

    @Override
    protected void initData() {
        GuideAdapter adapter = new GuideAdapter(guideImages);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        initPoints();

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferenceUtils.putValue(GuideActivity.this, "is_user_guide_show",true);
                // Checked first, so a user who is already set up is not replaced.
                if(!UserSession.getInstance().isInitialized()){
                    UserSession.getInstance().setLoginUser(new LoginUser("","",""));
                    UserSession.getInstance().getLoginUser().userType = 200; //游客
                }
                Intent intent = new Intent(GuideActivity.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void initPoints(){

        for(int i=0; i<guideImages.length; i++){
            View v = new View(this);
            v.setBackgroundResource(R.drawable.shape_point_hollow);
            // Each dot is 10dp square, and every dot after the first gets a 10dp left margin. That
            // makes the measured pointOffset about 20dp in pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)DensityUtil.dpToPx(10.0F),(int)DensityUtil.dpToPx(10.0F));
            if(i>0){
                params.leftMargin = (int)DensityUtil.dpToPx(10.0F);
            }
            v.setLayoutParams(params);
            pointGroup.addView(v);
        }

        pointGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first call, because the spacing only needs to be measured once
                // after the dots are laid out.
                pointGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // Needs at least two children; the array gives four.
                pointOffset = pointGroup.getChildAt(1).getLeft() - pointGroup.getChildAt(0).getLeft();
            }
        });
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            // Offset of the current page plus the fraction of the swipe toward the next one. With
            // pointOffset 40 px, position 1 and positionOffset 0.5: 40*0.5 + 1*40 = 60 px.
            int newLeftMargin = (int)(pointOffset*positionOffset) + (position*pointOffset);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)solidPoint.getLayoutParams();
            params.leftMargin = newLeftMargin;

            solidPoint.setLayoutParams(params);
        }

        @Override
        public void onPageSelected(int position) {
            // For four images the last index is 3.
            if(position == guideImages.length-1){
                startButton.setVisibility(View.VISIBLE);
                pointLayout.setVisibility(View.GONE);
            }else{
                startButton.setVisibility(View.GONE);
                pointLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
