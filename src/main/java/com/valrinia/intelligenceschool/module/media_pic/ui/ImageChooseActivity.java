/*
 * Lets the user pick photos from one device album at a time, up to nine in total with those the
 * caller already holds, and returns the picks as a result. ImageRepository supplies the albums.
 * The first album fills the grid, and a slide-up album list swaps in another album. Taps on the
 * grid arrive through onImageSelected from the grid adapter. They are kept in selectedItems, keyed
 * by imageId, and mirrored by each item's isSelected flag. The preview button hands the picks to
 * ImageZoomActivity, whose result rewrites both the map and the flags. The done text returns the
 * map's values under "image_list" with result code 1.
 */
package com.valrinia.intelligenceschool.module.media_pic.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.choose_pic.ImageBucket;
import com.valrinia.intelligenceschool.entity.choose_pic.ImageItem;
import com.valrinia.intelligenceschool.module.media_pic.a.ImageBucketAdapter;
import com.valrinia.intelligenceschool.module.media_pic.a.ImageGridAdapter;
import com.valrinia.intelligenceschool.module.media_pic.b.ImageRepository;
import com.valrinia.intelligenceschool.widget.ToastHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 图片选择页面
 *
 * @see {@link BaseBackActivity}
 */
public class ImageChooseActivity extends BaseBackActivity implements ImageGridAdapter.SelectionListener {
    private GridView gridView;
    private ImageGridAdapter imageAdapter;
    private Button bucketButton;
    private Button previewButton;
    private LinearLayout bucketLayout;
    private LinearLayout bucketLayoutBg;
    private ListView bucketListView;
    private ImageBucketAdapter bucketAdapter;
    private List<ImageItem> images = new ArrayList<ImageItem>();
    /**
     * Current picks keyed by imageId, so re-adding an image replaces its entry rather than
     * duplicating it; its size drives the limit check and the button labels.
     */
    private HashMap<String, ImageItem> selectedItems = new HashMap<String, ImageItem>();
    private List<ImageBucket> buckets = new ArrayList<ImageBucket>();
    private ImageRepository imageRepository;
    /**
     * Index into buckets of the album on show; starts at the first album and is changed only by
     * the album list.
     */
    private int bucketIndex = 0;
    private String bucketName;
    /**
     * How many images may be picked here: nine minus those the caller already holds.
     */
    private int maxSelect;
    private int alreadySelectedCount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_choose;
    }

    /**
     * 初始化加载图片
     */
    private void loadImageData() {
        // Instance obtained through getInstance; onDestroy calls ImageRepository.release() again.
        imageRepository = ImageRepository.getInstance(this.getApplicationContext());
        buckets = imageRepository.loadBuckets(false);
        if (buckets != null && buckets.size() != 0) {
            ImageBucket imageBucket = buckets.get(bucketIndex);
            images = imageBucket.imageList;
            bucketName = imageBucket.bucketName;
            // For example, a caller holding 4 photos passes currentSelectPhotoSize 4, giving
            // maxSelect 5.
            maxSelect = 9 - alreadySelectedCount;
            // The grid adapter is built on this list, so an album without a list becomes an empty
            // list rather than null.
            if (images == null) {
                images = new ArrayList<ImageItem>();
            }
            if (TextUtils.isEmpty(bucketName)) {
                bucketName = "相册为空";
            }
        } else {
            // With no albums, the error layout is switched to another state and the plain title is
            // shown.
            errorLayout.setErrorType(3);
            tvCenter.setText("选择图片");
        }
    }

    @Override
    public void initView() {
        errorLayout.setErrorType(4);
        // Must be read before loadImageData, which derives maxSelect from it.
        alreadySelectedCount = getIntent().getIntExtra("currentSelectPhotoSize",0);
        loadImageData();
        ivRight.setVisibility(View.INVISIBLE);
        tvRight.setVisibility(View.VISIBLE);
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        imageAdapter = new ImageGridAdapter(this, images, this);
        gridView.setAdapter(imageAdapter);

        bucketButton = (Button) findViewById(R.id.select_imagebucket_btn);
        previewButton = (Button) findViewById(R.id.select_preview_btn);
        // Starts with nothing picked: plain labels and preview disabled.
        updateButtons(0);

        bucketLayout = (LinearLayout) findViewById(R.id.imagebucket_layout);
        bucketLayoutBg = (LinearLayout) findViewById(R.id.imagebucket_layout_bg);
        bucketListView = (ListView) findViewById(R.id.imagebucket_listview);
        bucketAdapter = new ImageBucketAdapter(this, buckets);
        bucketListView.setAdapter(bucketAdapter);
        if (buckets != null && buckets.size() != 0) {
            tvCenter.setText(bucketName);
        } else {
            tvCenter.setText("选择图片");
        }

        imageAdapter.notifyDataSetChanged();
        setListeners();
    }

    private void setListeners() {
        bucketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the album list (it is GONE) discards the current picks and flags, so a
                // selection never spans two albums; closing it keeps them.
                if (bucketLayout.getVisibility() == View.GONE) {
                    for (int i = 0; i < images.size(); i++) {
                        images.get(i).isSelected = false;
                    }
                    imageAdapter.notifyDataSetChanged();
                    selectedItems.clear();
                    updateButtons(0);
                }
                toggleBucketList();
            }
        });

        bucketListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // A fresh grid adapter is built because the old one was constructed on the
                // previous album's list.
                bucketIndex = position;
                ImageBucket imageBucket = buckets.get(bucketIndex);
                images = imageBucket.imageList;
                bucketName = imageBucket.bucketName;
                toggleBucketList();
                imageAdapter = new ImageGridAdapter(ImageChooseActivity.this, images, ImageChooseActivity.this);
                gridView.setAdapter(imageAdapter);
                if (buckets != null && buckets.size() != 0) {
                    tvCenter.setText(bucketName);
                } else {
                    tvCenter.setText("选择图片");
                }
            }
        });

        gridView.setOnItemClickListener(null);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The returned list follows HashMap iteration order, not grid order.
                ArrayList<ImageItem> list = new ArrayList<ImageItem>(selectedItems.values());
                Intent data = new Intent();
                data.putExtra("image_list", (Serializable) list);
                setResult(1, data);
                ImageChooseActivity.this.finish();
            }
        });

        previewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pairwise compare-and-swap over every pair i<j sorts the copy by ascending
                // listPosition, so the preview shows picks in grid order. The remove/add steps
                // form a swap: after removing index i, the element that was at j sits at j-1; it
                // is inserted at i, then the copy left at j is replaced by temp. For example,
                // positions [5, 2, 7]: i=0, j=1 gives [2, 5, 7], and no other pair is out of
                // order.
                List<ImageItem> tmp = new ArrayList<ImageItem>(selectedItems.values());
                int size = tmp.size();
                for (int i = 0; i < size; i++) {
                    for (int j = i + 1; j < size; j++) {
                        if (tmp.get(i).listPosition > tmp.get(j).listPosition) {
                            ImageItem temp = tmp.get(i);
                            tmp.remove(i);
                            tmp.add(i, tmp.get(j - 1));
                            tmp.remove(j);
                            tmp.add(j, temp);
                        }
                    }
                }
                // The preview opens on the first of the sorted picks.
                openZoom(tmp, 0);
            }
        });
    }

    /**
     * Labels with a count show picks against the allowance. For example, 3 picks with maxSelect 7
     * read 完成(3/7) and 预览(3); zero disables preview.
     */
    private void updateButtons(int selectCount) {
        if (selectCount > 0) {
            tvRight.setText("完成(" + selectCount + "/" + maxSelect + ")");
            previewButton.setEnabled(true);
            previewButton.setText("预览(" + this.selectedItems.size() + ")");
        } else {
            tvRight.setText("完成");
            previewButton.setEnabled(false);
            previewButton.setText("预览");
        }
    }

    private void openZoom(List<ImageItem> imagePathList, int positionNow) {
        // The zoom page seeds its checked set from these positions and looks up each page's
        // listPosition in it.
        ArrayList<Integer> positionList = new ArrayList<Integer>();
        List<ImageItem> tmp = new ArrayList<ImageItem>(selectedItems.values());
        for (int i = 0; i < tmp.size(); i++) {
            positionList.add(tmp.get(i).listPosition);
        }
        Intent intent = new Intent(ImageChooseActivity.this, ImageZoomActivity.class);
        intent.putExtra("image_list", (Serializable) imagePathList);
        intent.putIntegerArrayListExtra("image_select_position_list", positionList);
        intent.putExtra("current_img_position", positionNow);
        // Request code 1; onActivityResult tests only the result code.
        startActivityForResult(intent, 1);
    }

    private void toggleBucketList() {
        // The visibility of bucketLayout is the only open/closed state; each call flips it and
        // animates the backdrop fade and the list slide together.
        if (bucketLayout.getVisibility() == View.GONE) {
            bucketLayoutBg.setVisibility(View.VISIBLE);
            bucketLayoutBg.setAnimation(createFadeAnimation(true));
            bucketLayout.setVisibility(View.VISIBLE);
            bucketLayout.startAnimation(createSlideAnimation(true));
            bucketListView.setEnabled(true);
        } else {
            bucketLayoutBg.setVisibility(View.GONE);
            bucketLayoutBg.setAnimation(createFadeAnimation(false));
            bucketLayout.setVisibility(View.GONE);
            bucketLayout.startAnimation(createSlideAnimation(false));
            bucketListView.setEnabled(false);
        }
    }

    private Animation createSlideAnimation(boolean isShow) {
        TranslateAnimation animation = null;
        if (isShow) {
            // Show slides up from one full own height below into place; hide reverses it; both
            // take 300 ms.
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                    1, Animation.RELATIVE_TO_SELF, 0);
        } else {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                    0, Animation.RELATIVE_TO_SELF, 1);
        }
        animation.setDuration(300);
        return animation;
    }

    private Animation createFadeAnimation(boolean isShow) {
        AlphaAnimation animation = null;
        if (isShow) {
            // The backdrop fades in from fully transparent on show and fades out to transparent on
            // hide.
            animation = new AlphaAnimation(0, 1.0f);
        } else {
            animation = new AlphaAnimation(1.0f, 0);
        }
        animation.setDuration(300);
        return animation;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ImageZoomActivity finishes with result code 1 from every exit path; any other code
        // leaves the selection untouched.
        if (1 == resultCode) {
            ArrayList<Integer> selectedPositionList = data.getIntegerArrayListExtra("image_select_position_list");
            ArrayList<Integer> unselectedPositionList = data.getIntegerArrayListExtra("image_unselect_position_list");
            // Each returned position is used as an index into images, so it relies on listPosition
            // matching the item's place in the album shown.
            if (selectedPositionList != null) {
                // The zoom result wins: the map is rebuilt from the positions still checked there,
                // then the items unchecked there lose their flag.
                selectedItems.clear();
                for (int i = 0; i < selectedPositionList.size(); i++) {
                    ImageItem imageItem = this.images.get(selectedPositionList.get(i));
                    selectedItems.put(imageItem.imageId, imageItem);
                    images.get(selectedPositionList.get(i)).isSelected = true;
                }
                for (int i = 0; i < unselectedPositionList.size(); i++) {
                    images.get(unselectedPositionList.get(i)).isSelected = false;
                }
                updateButtons(this.selectedItems.size());
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onImageSelected(int position) {
        ImageItem item = images.get(position);
        if (item.isSelected) {
            item.isSelected = false;
            selectedItems.remove(item.imageId);
        } else {
            // The limit is maxSelect and is checked only when adding; deselecting is never
            // blocked.
            if (this.selectedItems.size() >= maxSelect) {
                ToastHelper.showShortToast("最多选择只能选择9张图片！");
                return;
            }
            item.isSelected = true;
            selectedItems.put(item.imageId, item);
        }
        updateButtons(this.selectedItems.size());
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the repository obtained in loadImageData.
        ImageRepository.release();
    }
}
