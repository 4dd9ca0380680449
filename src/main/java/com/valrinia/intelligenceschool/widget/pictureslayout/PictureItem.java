/*
 * Holds a thumbnail address and a full image address; TweetPicturesLayout loads only thumbUrl.
 */
package com.valrinia.intelligenceschool.widget.pictureslayout;

/**
 * TweetPicturesLayout 中的一张图片：缩略图地址和原图地址。
 */
public class PictureItem {

    public String thumbUrl;
    public String url;

    public PictureItem(String thumbUrl, String url) {
        this.thumbUrl = thumbUrl;
        this.url = url;
    }
}
