/*
 * Shows the images of one collection full screen, one page at a time, with a position counter and
 * an options sheet. createIntent packs the session, start position and collection id, and onCreate
 * reads them back. loadImages queries the image rows on a background thread; showImages then turns
 * each row into a file Uri on the UI thread and builds the snapping horizontal pager. The images
 * list and imageUris stay index-aligned, so currentPosition, kept by the scroll listener, picks
 * both the Uri to save and the row whose markTime is returned. A tap on an image finishes the
 * activity, and a long press or the header button opens the sheet.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.piasy.biv.BigImageViewer;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.manager.TranslatePenFiles;
import com.evrovan.teemo.translatepen.manager.phonerecord.PhoneRecordLog;
import com.evrovan.teemo.translatepen.room.Image;
import com.evrovan.teemo.translatepen.room.ImageDao;
import com.evrovan.teemo.translatepen.room.MyDatabase;
import com.evrovan.teemo.translatepen.room.Session;
import com.evrovan.teemo.translatepen.util.BitmapUtils;
import com.evrovan.teemo.translatepen.util.FileUtils2;
import com.evrovan.teemo.translatepen.util.TimeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImagesActivity extends AppCompatActivity implements ImageViewerListener {

    private Session session;

    private int currentPosition;
    private TextView countView;
    private ImageView moreButton;

    final List<Uri> imageUris = new ArrayList<>();
    List<Image> images = new ArrayList<>();

    /**
     * On each scroll state change, the first visible item is taken as the current page.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener(){
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            currentPosition = lm.findFirstVisibleItemPosition();
            // The sum is worked out before the strings are joined: at position 2 of 5 images, 2+1
            // gives 3 and the counter reads "3/5".
            countView.setText(currentPosition+1 + "/" + imageUris.size());
        }
    };

    public ImagesActivity(){
        this.session = null;
        this.currentPosition = 0;
        this.countView = null;
        this.moreButton = null;
    }

    public static Intent createIntent(Context context, Session session, String collectionId, int currSelectedPosition) {
        Intent intent = new Intent(context,ImagesActivity.class);
        // These keys must match the ones onCreate reads; the session is passed as a Parcelable.
        intent.putExtra("session", session);
        intent.putExtra("currentPosition", currSelectedPosition);
        intent.putExtra("collectionId", collectionId);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullscreen();
        // The image viewer's loader is set up before setContentView inflates the layout with the
        // BigImageView-based pager.
        BigImageViewer.initialize(com.github.piasy.biv.loader.glide.GlideImageLoader.with(getApplicationContext()));
        setContentView(R.layout.activity_recycler_view);
        countView = (TextView)findViewById(R.id.tv_header_count);
        moreButton = (ImageView)findViewById(R.id.iv_header_more);
        session = (Session) getIntent().getParcelableExtra("session");
        currentPosition = getIntent().getIntExtra("currentPosition",0);
        String collectionId = getIntent().getStringExtra("collectionId");
        // The pager gets its adapter only after this query returns.
        loadImages(collectionId);
        moreButton.setOnClickListener(this::onMoreButtonClicked);
    }

    private void onMoreButtonClicked(View view){
        showMoreDialog();
    }

    private void setupFullscreen() {
        Window window = getWindow();
        // Lets content lay out behind the status bar; from API 21 the bar is drawn transparent
        // over it.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void loadImages(String collectionId) {
        if(collectionId == null || collectionId.isEmpty()){
            //当前collectionId无效
            return;
        }
        new Thread() {
            @Override
            public void run() {
                // The database query runs on this worker thread, and its result goes back to the
                // UI thread through runOnUiThread.
                ImageDao imageDao = MyDatabase.Companion.getDatabase(ImagesActivity.this).getSyncDao();
                // 数据库查找数据
                images = imageDao.findImagesByCollectionId(collectionId);//collectionId非null
                Log.d("slj", "imageList size: " + images.size());
                runOnUiThread(() -> ImagesActivity.this.showImages(images));
            }
        }.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the viewer's pending image loads when the screen is destroyed.
        BigImageViewer.imageLoader().cancelAll();
    }

    private void showImages(List<Image> imageList) {
        for (Image image : imageList) {
            // Each Uri is built from the session's user and remote ids plus the image id, in the
            // same order as images.
            imageUris.add(FileUtils2.INSTANCE.getUriForFile(this,TranslatePenFiles.INSTANCE.getImageFile(session.getUserId(), session.getRemoteId(), image.getImageId())));
        }
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        // The adapter is created after the loop, so it sees every Uri, and it keeps the list
        // itself.
        recyclerView.setAdapter(new ImageViewerRecyclerAdapter(imageUris,this));
        recyclerView.addOnScrollListener(scrollListener);
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        // The call is posted so the jump to the start position happens after the RecyclerView is
        // attached and laid out.
        recyclerView.post(() -> scrollToCurrent(recyclerView));
    }

    private void scrollToCurrent(RecyclerView recyclerView){
        recyclerView.scrollToPosition(currentPosition);
        countView.setText(currentPosition+1 + "/" + imageUris.size());
    }

    private void showMoreDialog(){
        if (isFinishing()) {
            PhoneRecordLog.log("slj", "ImagesActivity is finish!");
            return;
        }
        Dialog dialog = new Dialog(this, R.style.CommonDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_images_more_dialog, null);
        dialog.setContentView(dialogView);

        dialogView.findViewById(R.id.tv_cancel).setOnClickListener((view)->dismissDialog(dialog,view));
        dialogView.findViewById(R.id.tv_save_to_album).setOnClickListener((view)->saveToAlbum(dialog,view));
        dialogView.findViewById(R.id.tv_to_audio_position).setOnClickListener((view)->jumpToAudioPosition(dialog,view));

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // Set dialog's position
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Full width and bottom gravity make the dialog sit as a sheet along the bottom edge of
        // the screen.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(layoutParams);

        dialog.show();

    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void saveToAlbum(Dialog dialog, View v) {
        // Guards the index, for example before loading finishes, when the list is empty and
        // position 0 is out of range.
        if (currentPosition < 0 || currentPosition >= imageUris.size()) {
            dialog.dismiss();
            return;
        }
        Uri currentUri = imageUris.get(currentPosition);
        // 将图片保存到相册
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),currentUri);
            // The file name is the current time in milliseconds with a .jpg ending.
            BitmapUtils.Companion.saveImage(getApplicationContext(),bitmap,new Date().getTime()+".jpg");
            Toast.makeText(getApplicationContext(),TimeUtils.Companion.getString(R.string.save_success),Toast.LENGTH_SHORT).show();
        }catch (IOException e){
            Toast.makeText(getApplicationContext(),TimeUtils.Companion.getString(R.string.save_failure),Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            e.printStackTrace();
        }
        dialog.dismiss();
    }

    private void jumpToAudioPosition(Dialog dialog, View v) {
        // jump to audio position
        if (currentPosition < 0 || currentPosition >= images.size()) {
            dialog.dismiss();
            return;
        }
        Intent intent = new Intent();
        // The caller receives this image's markTime under "duration" with RESULT_OK, and then this
        // activity closes.
        intent.putExtra("duration",images.get(currentPosition).getMarkTime());
        setResult(RESULT_OK,intent);
        dialog.dismiss();
        finish();
    }

    @Override
    public void onClick() {
        // Closing without setResult leaves the result at RESULT_CANCELED.
        finish();// 关闭当前activity
    }

    @Override
    public void onMoreRequested() {
        showMoreDialog();
    }


}
