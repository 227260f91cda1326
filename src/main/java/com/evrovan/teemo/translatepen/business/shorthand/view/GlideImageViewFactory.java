/*
 * Changes how the big image viewer builds and fills its views. For image type 2 it creates a plain
 * ImageView with the viewer's scale type and loads the file into it with Glide; other types go to
 * the library's defaults. Thumbnails from a remote Uri are also loaded with Glide.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.github.piasy.biv.view.BigImageView;
import com.github.piasy.biv.view.ImageViewFactory;

import java.io.File;

public class GlideImageViewFactory extends ImageViewFactory {

    @Override
    protected final View createAnimatedImageView(Context context, int imageType, int scaleType) {
        if (imageType != 2) {
            return super.createAnimatedImageView(context, imageType, scaleType);
        } else {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(BigImageView.scaleType(scaleType));
            return imageView;
        }
    }

    @Override
    public final void loadAnimatedContent(View thumbnailView, int imageType, File thumbnailImage) {
        if (imageType != 2) {
            super.loadAnimatedContent(thumbnailView, imageType, thumbnailImage);
        } else if (thumbnailView instanceof ImageView) {
            com.bumptech.glide.Glide.with(thumbnailView.getContext()).load(thumbnailImage).into((ImageView)thumbnailView);
        }

    }

    @Override
    public void loadThumbnailContent(View initialView, Uri remoteImage) {
        if (initialView instanceof ImageView) {
            com.bumptech.glide.Glide.with(initialView.getContext()).load(remoteImage).into((ImageView)initialView);
        }

    }
}
