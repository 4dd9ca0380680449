/*
 * Post holder whose body is a picture grid: it swaps the ViewStub for the image-body layout and
 * keeps the grid for later binding.
 */
package com.valrinia.intelligenceschool.module.friendnews.viewholder;

import android.view.View;
import android.view.ViewStub;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.widget.pictureslayout.TweetPicturesLayout;

public class ImageFriendNewsViewHolder extends FriendNewsViewHolder {

    /**
     * Assigned during the superclass constructor through inflateBody. It has no initializer,
     * because an initializer would run afterwards and reset it to null.
     */
    public TweetPicturesLayout picturesLayout;

    public ImageFriendNewsViewHolder(View view, int viewType) {
        super(view, viewType);
    }

    @Override
    public void inflateBody(int viewType, ViewStub viewStub) {
        if( viewStub == null) {
            throw new IllegalArgumentException("viewStub is null...");
        }
        viewStub.setLayoutResource(R.layout.friendnews_item_viewstub_imgbody);
        View inflate = viewStub.inflate();

        TweetPicturesLayout pictureLayout = (TweetPicturesLayout) inflate.findViewById(R.id.multiImagView);
        // If the inflated body lacks the grid view, the field stays null.
        if( pictureLayout != null) {
            this.picturesLayout = pictureLayout;
        }
    }
}
