/* Stand-in for the Facebook SDK's SharePhotoContent: the photos and the hashtag to share. */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoContent {
    /**
     * The SDK exposes these through getPhotos() and getShareHashtag() instead of public fields.
     */
    public final List<SharePhoto> photos;
    public final ShareHashtag hashtag;

    private SharePhotoContent(List<SharePhoto> photos, ShareHashtag hashtag) {
        this.photos = photos;
        this.hashtag = hashtag;
    }

    public static class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();
        private ShareHashtag hashtag;

        public Builder setShareHashtag(ShareHashtag hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(photos, hashtag);
        }
    }
}
