/*
 * Builds a full-width dialog in code, anchored to the bottom of the screen, with a title, a thin
 * divider and a grid of share options from a ShareAdapter. All views and the dialog are created
 * once, in the constructor. Tapping an option calls the subclass's onItemClick with that option's
 * position and then closes the dialog. show and dismiss act on that single dialog.
 */
package com.evrovan.teemo.log.share;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class ShareDialog {

    private Activity activity;
    private Dialog dialog;
    private String title;
    private TextView titleView;
    private LinearLayout container;
    private GridView gridView;
    private ShareAdapter adapter;
    private int columns;

    /**
     * Called with the position of the tapped option, before the dialog closes.
     */
    public abstract void onItemClick(int position);

    public ShareDialog(Activity activity) {
        this(activity, "分享日志到");
    }

    public ShareDialog(Activity activity, String title) {
        // Defaults to two columns and the adapter holding the WeChat and QQ entries.
        this(activity, title, 2, ShareAdapter.createDefault());
    }

    public ShareDialog(Activity activity, String title, int columns, ShareAdapter adapter) {
        this.activity = activity;
        this.title = title;
        this.columns = columns;
        this.adapter = adapter;
        buildView();
    }

    private void buildView() {
        // With no activity, or one that is finishing, nothing is built and the views and dialog
        // stay null.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);

        titleView = new TextView(activity);
        LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(titleViewParams);
        titleView.setTextSize(20);
        titleView.setPadding(10, 16, 10, 16);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(title);
        container.addView(titleView);

        View line = new View(activity);
        line.setBackgroundColor(Color.parseColor("#BDBDBD"));
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        container.addView(line);
        gridView = new GridView(activity);
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        gridView.setLayoutParams(gridParams);
        //设置每行显示的列数
        int size = adapter.getCount();
        if (size < columns && size > 0) {
            columns = size;
        }
        gridView.setNumColumns(columns);
        container.addView(gridView);

        dialog = new Dialog(activity);
        // The title feature has to be dropped before the content view is set. The window is then
        // made white, bottom-aligned, unpadded and as wide as the screen.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.white);
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialog.setContentView(container);
        // The adapter is attached last, once the grid exists.
        setAdapter(adapter);
    }

    public void setAdapter(ShareAdapter adapter) {
        this.adapter = adapter;
        gridView.setAdapter(adapter);
        // This replaces the adapter's listener, so an adapter shared with another dialog reports
        // only to this one.
        adapter.setOnShareClickListener(new ShareAdapter.ShareClickListener() {
            @Override
            public void onClick(int position) {
                ShareDialog.this.onItemClick(position);
                dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
