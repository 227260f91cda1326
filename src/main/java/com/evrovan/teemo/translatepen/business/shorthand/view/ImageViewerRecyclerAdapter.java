/*
 * Feeds a horizontal image pager. Each row inflates a layout holding a BigImageView, which uses
 * one shared GlideImageViewFactory and shows the Uri at its position. Taps and long presses on the
 * image go to the ImageViewerListener. When a row is recycled, its subsampling view's bitmap is
 * freed; when the row is attached again, it reloads its stored Uri if that view is missing or
 * empty.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.piasy.biv.view.BigImageView;
import com.github.piasy.biv.view.ImageViewFactory;
import com.evrovan.teemo.translatepen.R;

import java.util.List;

public class ImageViewerRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * This is the caller's list itself, not a copy, so getItemCount reads its current size.
     */
    private List<Uri> imageUris;
    private ImageViewFactory imageViewFactory = new GlideImageViewFactory();
    private ImageViewerListener listener;

    public ImageViewerRecyclerAdapter(List<Uri> imageUris, ImageViewerListener listener){
        this.imageUris = imageUris;
        this.listener = listener;
    }

    public ImageViewHolder createImageViewHolder(ViewGroup parent, int position){

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view,parent,false);

        return new ImageViewHolder(view);
    }

    public void bindViewHolder(ImageViewHolder holder,int position){

        // Listeners are set on every bind and replace those left from the row's previous position.
        holder.imageView.setOnClickListener((view) -> {
            onItemClicked(view);
        });

        // Returning true consumes the long press, so a tap is not also reported when the finger
        // lifts.
        holder.imageView.setOnLongClickListener((view) -> {
            onItemLongClicked(view);
            return true;
        });

        holder.bindImage(imageUris.get(position));

    }

    private void onItemClicked(View v){
        listener.onClick();
    }

    private boolean onItemLongClicked(View v){
        listener.onMoreRequested();
        return false;
    }

    @Override
    public int getItemCount() {
        return imageUris.size();
    }

    public void releaseViewHolder(ImageViewHolder holder){
        super.onViewRecycled(holder);
        holder.recycleImage();
    }

    public void attachViewHolder(ImageViewHolder holder){
        super.onViewAttachedToWindow(holder);
        // This runs for a recycled row that comes back, so an image freed by recycleImage is shown
        // again from the stored Uri.
        if(holder.needsReload()){
            holder.loadImage();
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ImageViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageViewHolder(parent,viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        attachViewHolder((ImageViewHolder) holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseViewHolder((ImageViewHolder) holder);
    }

    /**
     * 自定义ViewHolder
     */
    class ImageViewHolder extends RecyclerView.ViewHolder{

        private Uri uri;
        private BigImageView imageView;

        ImageViewHolder(View itemView) {
            super(itemView);
            this.imageView = (BigImageView)itemView.findViewById(R.id.itemImage);
            imageView.setTapToRetry(true);
            imageView.setImageViewFactory(imageViewFactory);
        }

        /**
         * The Uri is stored so loadImage can show it again after recycleImage has freed the
         * bitmap.
         */
        void bindImage(Uri uri){
            this.uri = uri;
            imageView.showImage(uri);
        }

        void loadImage(){
            imageView.showImage(uri);
        }

        void recycleImage(){
            SubsamplingScaleImageView view = imageView.getSSIV();
            if(view != null){
                view.recycle();
            }
        }

        boolean needsReload(){
            SubsamplingScaleImageView view = imageView.getSSIV();
            // Loading is needed when the view is missing or holds no image; a view that still
            // holds its image is left as it is.
            return view == null || !view.hasImage();
        }


    }

}
