/*
 * Shows the picked images full screen in a swipeable pager and lets the user check or uncheck each
 * one before returning. Pictures arrive as image_list with a start index, and the chooser's picked
 * positions seed selectedMap. Both maps are keyed by the text form of an item's listPosition.
 * Checking moves a position into selectedMap and out of unselectedMap; unchecking does the
 * reverse. The back key, the exit button and the done text all return both position lists with
 * result code 1.
 */
package com.valrinia.intelligenceschool.module.media_pic.ui;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.choose_pic.ImageItem;
import com.valrinia.intelligenceschool.module.media_pic.b.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片预览页面
 *
 * @see {@link BaseBackActivity}
 */
public class ImageZoomActivity extends BaseBackActivity {
    private ViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;
    private TextView numberText;
    /**
     * Pager index of the page on show, updated by onPageSelected and read by both checkbox
     * listeners.
     */
    private int currentPosition;
    private CheckBox checkBox;
    private List<ImageItem> items = new ArrayList<ImageItem>();
    private HashMap<String, Integer> selectedMap = new HashMap<String, Integer>();
    /**
     * Positions unchecked during this visit, so the chooser can clear their flags.
     */
    private HashMap<String, Integer> unselectedMap = new HashMap<String, Integer>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_zoom;
    }

    @Override
    public void initData() {
        tvCenter.setText("图片预览");
        ivRight.setVisibility(View.INVISIBLE);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("完成");
        errorLayout.setErrorType(4);

        currentPosition = getIntent().getIntExtra("current_img_position", 0);
        List<ImageItem> contentList = (List<ImageItem>) getIntent().getSerializableExtra("image_list");
        if (contentList != null) {
            items.addAll(contentList);
        }
        ArrayList<Integer> selectedList = getIntent().getIntegerArrayListExtra("image_select_position_list");
        if (selectedList != null) {
            for (int i = 0; i < selectedList.size(); i++) {
                // Key is the position as text, matching every other lookup.
                selectedMap.put("" + selectedList.get(i), selectedList.get(i));
            }
        }
        bindViews();
    }

    private void bindViews() {
        Button backBtn = (Button) findViewById(R.id.photo_bt_exit);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelection();
            }
        });

        tvRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                returnSelection();
            }
        });


        numberText = (TextView) findViewById(R.id.photo_tv_num);
        // Left-to-right evaluation adds 1 before joining the strings, e.g. index 0 of 4 images
        // shows "1/4".
        numberText.setText(currentPosition + 1 + "/" + items.size());

        checkBox = (CheckBox) findViewById(R.id.select_checkbox);

        checkBox.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true consumes the touch so the checkbox cannot toggle. This happens
                // only when nine are checked and this page's image is not one of them, blocking a
                // tenth pick while still letting a checked one be cleared. The toast fires on
                // ACTION_DOWN only, so one tap gives one message.
                if (selectedMap.size() >= 9) {
                    if (selectedMap.containsKey("" + items.get(currentPosition).listPosition)) {
                        return false;
                    } else {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            Toast.makeText(ImageZoomActivity.this, "最多选择9张图片", Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click arrives after the checkbox has toggled, so isChecked is already the
                // new state.
                int listPosition = items.get(currentPosition).listPosition;
                if (checkBox.isChecked()) {
                    items.get(currentPosition).isSelected = true;
                    selectedMap.put("" + listPosition, listPosition);
                    unselectedMap.remove("" + listPosition);
                } else {
                    items.get(currentPosition).isSelected = false;
                    selectedMap.remove("" + listPosition);
                    unselectedMap.put("" + listPosition, listPosition);
                }
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // Keeps two pages on each side of the visible one alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageMargin(50);
        pagerAdapter = new ImagePagerAdapter(items);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
        // Sets the starting page's checkbox; later pages are set in onPageSelected.
        if (items.get(currentPosition).isSelected) {
            checkBox.setChecked(true);
        }
    }

    private void returnSelection() {
        ArrayList<Integer> list = new ArrayList<Integer>(selectedMap.values());
        ArrayList<Integer> unselectedList = new ArrayList<Integer>(unselectedMap.values());
        Intent intent = new Intent(ImageZoomActivity.this, ImageChooseActivity.class);
        intent.putIntegerArrayListExtra("image_select_position_list", list);
        intent.putIntegerArrayListExtra("image_unselect_position_list", unselectedList);
        ImageZoomActivity.this.setResult(1, intent);
        ImageZoomActivity.this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event returns the selection; key repeats from holding it go to
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            returnSelection();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class ImagePagerAdapter extends PagerAdapter {
        private List<ImageItem> items = new ArrayList<ImageItem>();
        private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();

        public ImagePagerAdapter(List<ImageItem> items) {
            this.items = items;
        }

        /**
         * Each page is a new zoomable PhotoView that is also the page key object, which
         * isViewFromObject relies on.
         */
        @Override
        public Object instantiateItem(View view, int position) {
            PhotoView imageView = new PhotoView(ImageZoomActivity.this);
            ImageLoader.getInstance(ImageZoomActivity.this).display(imageView, null, items.get(position).sourcePath, false);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ((ViewPager) view).addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView) object);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on a data change instead of keeping
            // existing ones.
            return POSITION_NONE;
        }

    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            // The page is checked if its position is in selectedMap or its flag is set; unchecking
            // clears both, so an unchecked page stays unchecked.
            if (selectedMap.containsKey("" + items.get(currentPosition).listPosition) || items.get(currentPosition).isSelected) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            numberText.setText((currentPosition + 1) + "/" + items.size());
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };
}
