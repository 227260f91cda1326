// Stand-in for BigImageViewer's GlideImageLoader (the served one needs Glide 4; this app has Glide 3): fetches each
// image into a file with Glide 3's downloadOnly and hands the file to BigImageView.
package com.github.piasy.biv.loader.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.github.piasy.biv.loader.ImageLoader;
import com.github.piasy.biv.metadata.ImageInfoExtractor;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GlideImageLoader implements ImageLoader {
    private final RequestManager glide;
    private final Map<Integer, Target<File>> requests = new ConcurrentHashMap<>();

    private GlideImageLoader(Context context) {
        glide = Glide.with(context);
    }

    public static GlideImageLoader with(Context context) {
        return new GlideImageLoader(context);
    }

    @Override
    public void loadImage(final int requestId, Uri uri, final Callback callback) {
        // No progress is reported to this target, so callback.onProgress is never called, unlike
        // the library's loader, which reports download progress.
        SimpleTarget<File> target = new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File file, GlideAnimation<? super File> animation) {
                requests.remove(requestId);
                callback.onCacheMiss(ImageInfoExtractor.getImageType(file), file);
                callback.onFinish();
                callback.onSuccess(file);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                requests.remove(requestId);
                callback.onFail(e);
            }
        };
        requests.put(requestId, target);
        callback.onStart();
        glide.load(uri).downloadOnly(target);
    }

    @Override
    public void prefetch(Uri uri) {
        glide.load(uri).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }

    @Override
    public void cancel(int requestId) {
        Target<File> target = requests.remove(requestId);
        if (target != null) Glide.clear(target);
    }

    @Override
    public void cancelAll() {
        for (Integer id : requests.keySet()) cancel(id);
    }
}
