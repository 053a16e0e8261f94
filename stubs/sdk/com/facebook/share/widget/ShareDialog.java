/*
 * Stand-in for the Facebook SDK's ShareDialog, which is not served here: show() starts the share
 * Intent, carrying the photos and the hashtag, for a result.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

import internal.CallbackManagerImpl;
import sharing.ShareResult;

public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final String EXTRA_PHOTOS = "photos";
    public static final String EXTRA_HASHTAG = "hashtag";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<ShareResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(), callback, data -> new ShareResult());
    }

    /**
     * The SDK chooses between the Facebook app and a web dialog here; this stub always starts its
     * own share Intent instead.
     */
    public void show(SharePhotoContent content) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (SharePhoto photo : content.photos) {
            bitmaps.add(photo.bitmap);
        }
        Intent share = new Intent(ACTION_SHARE).putParcelableArrayListExtra(EXTRA_PHOTOS, bitmaps);
        if (content.hashtag != null) {
            share.putExtra(EXTRA_HASHTAG, content.hashtag.hashtag);
        }
        activity.startActivityForResult(share, CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode());
    }
}
