package com.evrovan.teemo.translatepen.business.shorthand.view;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.github.piasy.biv.view.BigImageView;
import com.github.piasy.biv.view.ImageViewFactory;

import java.io.File;

/**
 * For image type 2 a plain ImageView is created and loaded here. Every other type keeps the base
 * behaviour.
 */
public class GlideImageViewFactory extends ImageViewFactory {

    @Override
    protected final View b(Context context, int imageType, int scaleType) {
        // Image type 2 gets a plain ImageView using the converted scale type.
        if (imageType != 2) {
            return super.b(context, imageType, scaleType);
        } else {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(BigImageView.scaleType(scaleType));
            return imageView;
        }
    }

    @Override
    public final void a(View thumbnailView, int imageType, File thumbnailImage) {
        if (imageType != 2) {
            super.a(thumbnailView, imageType, thumbnailImage);
        } else if (thumbnailView instanceof ImageView) {
            com.bumptech.glide.i.b(thumbnailView.getContext()).a(thumbnailImage).a((ImageView)thumbnailView);
        }

    }

    @Override
    public void b(View initialView, Uri remoteImage) {
        // Views that are not an ImageView are left untouched.
        if (initialView instanceof ImageView) {
            com.bumptech.glide.i.b(initialView.getContext()).a(remoteImage).a((ImageView)initialView);
        }

    }
}
