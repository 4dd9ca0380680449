/*
 * Backs a picture grid that holds at most nine paths and, while delete mode is on, adds a trailing
 * add cell after the pictures. The host implements PreviewerCallback: it supplies the Glide loader
 * used on every bind and receives taps on the add cell. Picture cells send delete taps (carrying
 * the PictureItem stored as the delete icon's tag) and image taps back to the adapter. The adapter
 * then removes that item or opens ImagePagerActivity over all paths. The showDelete flag is state
 * shared by the item count, delete-icon visibility and image-tap handling, while addItem and clear
 * change the list without notifying, so callers refresh afterwards.
 */
package com.valrinia.intelligenceschool.widget.class_plaque_select_pic;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.friendnews.ui.ImagePagerActivity;
import com.valrinia.intelligenceschool.widget.SquareLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClassPictureSelectAdapter extends RecyclerView.Adapter<ClassPictureSelectAdapter.PictureViewHolder> {
    /**
     * Cap on stored pictures: addItem drops anything past it, and a full list of nine shows no add
     * cell.
     */
    private final int maxCount = 9;
    /**
     * View type of a cell that shows a stored picture; typeAdd marks the trailing add cell.
     */
    private final int typeNormal = 0;
    private final int typeAdd = 1;
    /**
     * List order is grid order, so a picture cell's adapter position is its index here.
     */
    private final List<PictureItem> items = new ArrayList<>();

    private PreviewerCallback listener;
    private Context context;

    // 是否显示删除按钮
    private boolean showDelete = false;

    /**
     * A full refresh is needed because both the item count and every cell's delete icon depend on
     * this flag.
     */
    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
        notifyDataSetChanged();
    }

    /**
     * Binding calls getImgLoader on the callback without a null check, so a callback must be given
     * before any cell is bound.
     */
    public interface PreviewerCallback {
        RequestManager getImgLoader();
        void onAddClicked();
    }

    public ClassPictureSelectAdapter(PreviewerCallback listener) {
        this.listener = listener;
    }

    /**
     * With fewer than nine items, the slot right after the last picture is the add cell: with 3
     * items, positions 0 to 2 are typeNormal and position 3 is typeAdd. With nine, every position
     * is a picture.
     */
    @Override
    public int getItemViewType(int position) {
        int size = items.size();
        if (size >= maxCount) {
            return typeNormal;
        } else {
            if (position == size) {
                return typeAdd;
            } else {
                return typeNormal;
            }
        }
    }

    @Override
    public PictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept so image taps can launch the pager from this context.
        this.context = parent.getContext();
        // Both cell kinds inflate the same layout; the holder constructor chosen below shows or
        // hides its parts.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_plaque_select_pic_previewer_selecter,parent,false);
        if (viewType == typeNormal) {
            return new PictureViewHolder(showDelete, view, new PictureViewHolder.PictureItemListener() {
                @Override
                public void onDeleteClicked(PictureItem pictureItem) {
                    if (null == listener) return;
                    // PictureItem does not override equals, so this is an identity lookup that
                    // finds the item's current index even after earlier removals shifted it.
                    int position = items.indexOf(pictureItem);
                    if (position == -1) return;
                    items.remove(position);
                    // While pictures remain, a single-item removal is reported; emptying the list
                    // falls back to a full refresh.
                    if (items.size() > 0) {
                        notifyItemRemoved(position);
                    } else {
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onImageClicked(int position) {
                    try {
                        // Taps only open the pager outside delete mode; in delete mode they do
                        // nothing.
                        if(!showDelete){
                            if(items != null && items.size() > 0){
                                // Every path is passed so the pager can swipe through all
                                // pictures, starting at the tapped position.
                                String[] urls = new String[items.size()];
                                for(int i = 0; i < items.size(); i++){
                                    urls[i] = items.get(i).path;
                                }

                                ImagePagerActivity.ImageSize imageSize = new ImagePagerActivity.ImageSize(120, 180);
                                ImagePagerActivity.start(context, Arrays.asList(urls), position, imageSize);
                            }
                        }

                    }catch (Exception e){
                    }
                }

            });
        }
        // Any view type other than typeNormal gets the add-cell holder, whose taps go to the
        // callback's onAddClicked.
        return new PictureViewHolder(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreviewerCallback listenerTemp = listener;
                if (null != listenerTemp) {
                    listenerTemp.onAddClicked();
                }
            }
        });
    }

    /**
     * Position equal to size is the add cell and has no item, so it is not bound. For example,
     * with 4 items, position 4 only has its delete icon hidden.
     */
    @Override
    public void onBindViewHolder(PictureViewHolder holder, int position) {
        int size = items.size();
        if (size >= maxCount) {
            holder.bindPicture(position, items.get(position), listener.getImgLoader());
        } else {
            // 最后一项是添加按钮，不绑定图片
            if (size != position) {
                holder.bindPicture(position, items.get(position), listener.getImgLoader());
            }
        }

        // The delete icon shows only in delete mode and never on the add cell.
        if(!showDelete || position == size){
            holder.deleteView.setVisibility(View.GONE);
        }else{
            holder.deleteView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Examples: 4 items with showDelete give 5 cells (4 pictures plus add), and without it 4
     * cells. 0 items with showDelete give just the add cell, without it none. 9 items give 9 cells
     * either way.
     */
    @Override
    public int getItemCount() {
        int count = items.size();

        if (count == maxCount) {
            return count;
        } else if (count == 0) { // 0张图片
            if(showDelete){ // 可删除，显示添加按钮
                return 1;
            }else{
                return 0;
            }
        } else {
            if(showDelete){
                return count + 1;
            }else{
                return count;
            }
        }
    }

    /**
     * Does not notify; callers refresh the view after clearing.
     */
    public void clear() {
        items.clear();
    }

    public void addItem(PictureItem item) {
        // Adds past nine are ignored silently, and nothing is notified here.
        if (items.size() >= maxCount) return;
        items.add(item);
    }

    public void addPath(String path) {
        addItem(new PictureItem(path));
    }

    /**
     * Returns null, not an empty array, when there are no pictures.
     */
    @Nullable
    public String[] getPaths() {
        int size = items.size();
        if (size == 0) return null;
        String[] paths = new String[size];
        int i = 0;
        for (PictureItem item : items) {
            paths[i++] = item.path;
        }
        return paths;
    }

    public static class PictureItem {
        public String path;

        public PictureItem(String path) {
            this.path = path;
        }
    }

    /**
     * Built in two forms: a picture cell or an add cell, chosen by the constructor used.
     */
    static class PictureViewHolder extends RecyclerView.ViewHolder {
        private PictureItemListener listener;
        private ImageView contentView;
        private ImageView deleteView;
        private ImageView gifIcon;

        private ImageView addIcon;
        private RelativeLayout addLayout;
        private SquareLayout squareLayout;

        /**
         * Picture-cell form: hides the add parts and wires the delete icon and the image to the
         * adapter's item listener.
         */
        private PictureViewHolder(boolean showDelete, View itemView, PictureItemListener listener) {
            super(itemView);
            this.listener = listener;
            contentView = (ImageView) itemView.findViewById(R.id.iv_content);
            deleteView = (ImageView) itemView.findViewById(R.id.iv_delete);
            gifIcon = (ImageView) itemView.findViewById(R.id.iv_is_gif);

            addIcon = (ImageView) itemView.findViewById(R.id.ivAdd);
            squareLayout = (SquareLayout) itemView.findViewById(R.id.squareLayout);
            addLayout = (RelativeLayout) itemView.findViewById(R.id.rlAdd);

            addLayout.setVisibility(View.GONE);
            addIcon.setVisibility(View.GONE);

            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the PictureItem set by bindPicture, which tells the adapter which
                    // item to remove.
                    Object tag = v.getTag();
                    PictureItemListener listenerTemp = PictureViewHolder.this.listener;
                    if (null != listenerTemp && null != tag && tag instanceof PictureItem) {
                        listenerTemp.onDeleteClicked((PictureItem) tag);
                    }
                }
            });

            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION occurs while the cell is being removed or not yet laid out, so
                    // the tap is ignored.
                    if (PictureViewHolder.this.listener  == null || getAdapterPosition() == RecyclerView.NO_POSITION){
                        return;
                    }else{
                        PictureViewHolder.this.listener.onImageClicked(getAdapterPosition());
                    }
                }
            });
        }

        /**
         * Add-cell form: the image is made invisible with no background, and taps on the image or
         * the square layout both go to the add listener.
         */
        private PictureViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            contentView = (ImageView) itemView.findViewById(R.id.iv_content);
            deleteView = (ImageView) itemView.findViewById(R.id.iv_delete);
            addIcon = (ImageView) itemView.findViewById(R.id.ivAdd);
            squareLayout = (SquareLayout) itemView.findViewById(R.id.squareLayout);
            addLayout = (RelativeLayout) itemView.findViewById(R.id.rlAdd);

            deleteView.setVisibility(View.GONE);
            addLayout.setVisibility(View.VISIBLE);
            addIcon.setVisibility(View.VISIBLE);
            contentView.setOnClickListener(listener);
            contentView.setVisibility(View.INVISIBLE);
            squareLayout.setOnClickListener(listener);
            // setBackground exists only from API 16; older versions use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                contentView.setBackground(null);
            } else {
                contentView.setBackgroundDrawable(null);
            }
        }

        /**
         * Glide.clear cancels any load still pending for this recycled view, so an old picture
         * cannot land on a new item. Paths ending in "gif" (any case) load as a still bitmap and
         * show the gif marker.
         */
        public void bindPicture(int pos, PictureItem item, RequestManager imgLoader) {
            deleteView.setTag(item);
            Glide.clear(contentView);
            if (item.path.toLowerCase().endsWith("gif")) {
                imgLoader.load(item.path).asBitmap().centerCrop().placeholder(R.drawable.default_image_homework).error(R.drawable.default_error_image_homework).into(contentView);
                gifIcon.setVisibility(View.VISIBLE);
            } else {
                imgLoader.load(item.path).centerCrop().placeholder(R.drawable.default_image_homework).error(R.drawable.default_error_image_homework).into(contentView);
                gifIcon.setVisibility(View.GONE);
            }
        }

        interface PictureItemListener {
            void onDeleteClicked(PictureItem item);

            void onImageClicked(int position);
        }
    }
}
