/*
 * Binds a news feed with one header row at adapter position 0, showing the logged-in user's avatar
 * and nickname, followed by one row per FriendNewsItem at positions 1 and up, so adapter position
 * p maps to list index p - 1. Item rows show the author's avatar, nickname, time, text, like count
 * and state, comments, likers, photos and a delete icon. Taps on like, comment, a comment line and
 * delete are forwarded to the FriendNewsPresenter set through setListener, along with the list
 * index. Like and delete taps call the presenter without a null check, so it must be set before
 * rows can be tapped.
 */
package com.valrinia.intelligenceschool.module.friendnews.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.valrinia.intelligenceschool.AvaterShowerActivity;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.LoginUser;
import com.valrinia.intelligenceschool.entity.friendnews.CommentConfig;
import com.valrinia.intelligenceschool.entity.friendnews.CommentItem;
import com.valrinia.intelligenceschool.entity.friendnews.FavortItem;
import com.valrinia.intelligenceschool.entity.friendnews.FriendNewsItem;
import com.valrinia.intelligenceschool.module.friendnews.viewholder.FriendNewsHeaderViewHolder;
import com.valrinia.intelligenceschool.module.friendnews.viewholder.FriendNewsViewHolder;
import com.valrinia.intelligenceschool.module.friendnews.viewholder.ImageFriendNewsViewHolder;
import com.valrinia.intelligenceschool.module.friendnews.presenter.FriendNewsPresenter;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.widget.dialog.CustomDialog;
import com.valrinia.intelligenceschool.widget.dialog.DialogHelper;
import com.valrinia.intelligenceschool.widget.friendnews.CommentListView;
import com.valrinia.intelligenceschool.widget.friendnews.ImageTransform;
import com.valrinia.intelligenceschool.widget.friendnews.TextFormatter;
import com.valrinia.intelligenceschool.widget.pictureslayout.PictureItem;
import com.valrinia.intelligenceschool.widget.CommentDialog;

import java.util.List;

public class FriendNewsAdapter extends BaseListAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Receives every user action from item rows; comment taps check it for null, but like and
     * delete taps use it directly.
     */
    private FriendNewsPresenter listener;

    /**
     * The list is kept by reference, so changes made to it elsewhere show only after setItems or a
     * notify call.
     */
    public FriendNewsAdapter(Context context, List<FriendNewsItem> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Replaces the whole list and rebinds every row, the header included.
     */
    public void setItems(List<FriendNewsItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(FriendNewsPresenter listener) {
        this.listener = listener;
    }


    @Override
    public int getItemViewType(int position) {
        // position 0 is the header, items start at position 1
        if (position == 0)
            return 0;
        // Every item position returns 2, whatever its type field holds, so all items use the image
        // layout; only 0 is reserved for the header.
        FriendNewsItem friendNewsItem = (FriendNewsItem) items.get(position - 1);
        if ("2".equals(friendNewsItem.getType())) {
            return 2;
        }
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.friendnews_header, parent, false);

            FriendNewsHeaderViewHolder holder = new FriendNewsHeaderViewHolder(view, parent.getContext());
            return holder;
        } else {
            View view = inflater.inflate(R.layout.friendnews_item, parent, false);
            // The view type, always 2 here, is handed to the holder, and later the holder's
            // viewType field must equal 2 for photos to be bound.
            return new ImageFriendNewsViewHolder(view, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The type is recomputed from the position instead of read from the holder; both come from
        // getItemViewType, so the casts below match.
        int type = getItemViewType(position);
        if (type == 0) {
            final FriendNewsHeaderViewHolder headerViewHolder = (FriendNewsHeaderViewHolder) holder;
            // The header shows the current session user, read again on each bind.
            final LoginUser loginUser = UserSession.getInstance().getLoginUser();
            Glide.with(context)
                    .load(loginUser.headPhoto)
                    .dontAnimate()
                    .placeholder(R.drawable.default_avater)
                    .error(R.drawable.default_avater)
                    .into(headerViewHolder.avatar);
            headerViewHolder.nameText.setText(loginUser.nickName);
            headerViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, AvaterShowerActivity.class);
                    i.putExtra("avaterUrl", loginUser.headPhoto);
                    context.startActivity(i);
                }
            });
        } else {
            // Adapter position 3 maps to list index 2; the index goes to presenter callbacks,
            // while the raw position is used for notifyItemChanged and the delete lookups.
            final int index = position - 1;
            final FriendNewsViewHolder viewHolder = (FriendNewsViewHolder) holder;
            final FriendNewsItem item = (FriendNewsItem) items.get(index);

            final String circleId = item.getId();
            final String name = item.getUser().realName;
            final String headImg = item.getUser().headPhoto;
            final String content = item.getContent();
            String time = item.getCreateTime();
            List<CommentItem> comments = item.getComments();
            boolean hasComment = item.hasComment();
            List<FavortItem> favorters = item.getFavorters();
            boolean hasFavort = item.hasFavort();

            // Author avatars are fully disk-cached and passed through ImageTransform, unlike the
            // header avatar.
            Glide.with(context)
                    .load(headImg)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.default_avater)
                    .transform(new BitmapTransformation[]{new ImageTransform(context)})
                    .into(viewHolder.avatar);
            viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, AvaterShowerActivity.class);
                    i.putExtra("avaterUrl", headImg);
                    context.startActivity(i);
                }
            });
            viewHolder.nameText.setText(item.getUser().nickName);
            viewHolder.timeText.setText(time);

            // Content goes through TextFormatter only when present, and visibility is set on both
            // paths because holders are recycled.
            if (!TextUtils.isEmpty(content)) {
                viewHolder.contentText.setText(TextFormatter.format(content));
            }
            if (TextUtils.isEmpty(content)) {
                viewHolder.contentText.setVisibility(View.GONE);
            } else {
                viewHolder.contentText.setVisibility(View.VISIBLE);
            }
            // The count comes first, then the suffix, so 5 gives "5人点赞".
            viewHolder.praiseNum.setText(item.getLikeCount() + "人点赞");
            // Only "0" and "1" set the like state; any other flag leaves the icon's selected state
            // as the previous bind left it.
            if ("0".equals(item.getLikeFlag())) {
                viewHolder.praiseIcon.setSelected(false);
            } else if ("1".equals(item.getLikeFlag())) {
                viewHolder.praiseIcon.setSelected(true);
            }

            // While a like request is marked in flight the icon is disabled, which blocks repeat
            // taps until the flag is cleared and the row is rebound.
            if (item.isRequestConnect()) {
                viewHolder.praiseIcon.setEnabled(false);
            } else {
                viewHolder.praiseIcon.setEnabled(true);
            }

            // Comment and liker lists are hidden when absent, so a recycled holder never shows
            // another row's data.
            if (hasComment) {
                bindComments(viewHolder, comments, index);

            } else {
                viewHolder.commentList.setVisibility(View.GONE);
            }
            if (hasFavort) {
                bindFavorts(viewHolder, favorters, index);
            } else {
                viewHolder.praiseList.setVisibility(View.GONE);
            }

            if (viewHolder.viewType == 2) {
                bindPhotos(viewHolder, item);
            }

            // The flag decides the action: "0" calls like, and any other value calls cancelLike.
            viewHolder.praiseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request is marked and this row rebound first, which disables the icon
                    // through the isRequestConnect check before the presenter is called.
                    item.setRequestConnect(true);
                    notifyItemChanged(position);
                    if ("0".equals(item.getLikeFlag())) {
                        listener.like(item.getId(), index);
                    } else {
                        listener.cancelLike(item.getId(), index);
                    }
                }
            });
            viewHolder.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // A public comment on the post itself: the post's author is the replyUser
                        // and no comment position is set.
                        CommentConfig config = new CommentConfig();
                        config.circlePosition = index;
                        config.commentType = CommentConfig.Type.PUBLIC;
                        config.replyUser = item.getUser();

                        listener.showCommentBox(config);
                    }

                }
            });

            // bindDeleteButton shows the icon and sets its listener; the check below then either
            // hides it or sets the same listener again.
            bindDeleteButton(viewHolder, position);
            // The icon is hidden only when canDelete is "0" and the post author's account differs
            // from the logged-in user id; if either condition fails, it is shown.
            if ("0".equals(item.getCanDelete()) && !((FriendNewsItem) items.get(index)).getUser().account.equals(UserSession.getInstance().getLoginUser().userId)) {
                viewHolder.deleteIcon.setVisibility(View.GONE);
            } else {
                viewHolder.deleteIcon.setVisibility(View.VISIBLE);
                viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDelete(position - 1, ((FriendNewsItem) items.get(position - 1)).getId());
                    }
                });
            }
        }
    }

    private void bindFavorts(FriendNewsViewHolder viewHolder, List<FavortItem> datas, int position) {
        // The position parameter is not used; only the liker list is bound.
        viewHolder.praiseList.setDatas(datas);
        viewHolder.praiseList.setVisibility(View.VISIBLE);
    }

    private void bindPhotos(FriendNewsViewHolder viewHolder, FriendNewsItem item) {
        // Photos are bound only into image holders; for example, two URLs give two PictureItems,
        // each using its URL for both constructor arguments.
        if (viewHolder instanceof ImageFriendNewsViewHolder) {
            List<String> photos = item.getPhotos();
            // A null or empty photo list hides the picture layout.
            if (photos != null && photos.size() > 0) {
                PictureItem[] images = new PictureItem[photos.size()];
                for (int i = 0; i < photos.size(); i++) {
                    images[i] = new PictureItem(photos.get(i), photos.get(i));
                }
                ((ImageFriendNewsViewHolder) viewHolder).picturesLayout.setImage(images);
            } else {
                ((ImageFriendNewsViewHolder) viewHolder).picturesLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The tap handler is registered before the data is set; circlePosition is the post's list
     * index, not its adapter position.
     */
    private void bindComments(final FriendNewsViewHolder viewHolder, final List<CommentItem> comments, final int circlePosition) {
        viewHolder.commentList.setOnItemClickListener(new CommentListView.CommentClickListener() {
            @Override
            public void onCommentClick(int position) {
                // Tapping one's own comment, where the author's account equals the login user id,
                // opens CommentDialog; any other comment opens a reply box addressed to its
                // author, carrying both the post index and the comment position.
                final CommentItem item = comments.get(position);
                //如果是自己发布的
                if (UserSession.getInstance().getLoginUser().userId.equals(item.getUser().account)) {
                    new CommentDialog(context, listener, item, circlePosition).show();
                } else {
                    CommentConfig config = null;
                    if (listener != null) {
                        // A LoginUser is built from the comment author's account and real name
                        // only to serve as the reply target.
                        final LoginUser replyUser = new LoginUser(item.getUser().account, item.getUser().realName);

                        config = new CommentConfig();
                        config.circlePosition = circlePosition;
                        config.commentPosition = position;
                        config.commentType = CommentConfig.Type.REPLY;
                        config.replyUser = replyUser;

                        listener.showCommentBox(config);
                    }
                }
            }
        });
        viewHolder.commentList.setDatas(comments);
        viewHolder.commentList.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty list still gives a count of 1.
        return items.size() + 1;
    }

    private void bindDeleteButton(FriendNewsViewHolder viewHolder, final int position) {
        viewHolder.deleteIcon.setVisibility(View.VISIBLE);
        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the adapter position, so 1 is subtracted to read the item; the
                // lookup happens at tap time, against whatever list is current then.
                confirmDelete(position - 1, ((FriendNewsItem) items.get(position - 1)).getId());
            }
        });
    }

    /**
     * position is a list index; the dialog passes it and the id to deleteItem only on the positive
     * button, and the negative handler does nothing.
     */
    private void confirmDelete(final int position, final String id) {
        CustomDialog.Builder dia = DialogHelper.createWithMessageAndButtons(context,
                "你确认删除该班级圈吗?",
                "确认",
                "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteItem(position, id);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // The title comes from a resource, while the message and button labels are literal
        // strings.
        dia.setTitleRes(R.string.confirm_publish);
        dia.create().show();
    }

    private void deleteItem(int position, String id) {
        // Deletion reaches the presenter only while the session is initialized; otherwise the
        // confirmed tap is dropped without any message.
        if (UserSession.getInstance().isInitialized())
            listener.deleteFriendNews(position, id);
    }
}
