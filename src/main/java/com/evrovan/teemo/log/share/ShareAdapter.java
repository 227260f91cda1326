/*
 * Grid adapter behind the share dialog. It keeps its own copy of the option labels, builds each
 * cell in code as a centered text label, and passes a tap on a label to one registered listener as
 * the tapped position. Only the position is passed on, so callers map positions back to share
 * targets themselves.
 */
package com.evrovan.teemo.log.share;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ShareAdapter extends BaseAdapter {

    private ArrayList<String> items = new ArrayList<>();

    private ShareClickListener shareListener = null;

    /**
     * Builds the default two-entry adapter, with WeChat at position 0 and QQ at 1. ShareHelper's
     * dialog maps exactly these indices to its share methods.
     */
    public static ShareAdapter createDefault() {
        ArrayList<String> items = new ArrayList<>();
        items.add("微信");
        items.add("QQ");
        ShareAdapter adapter = new ShareAdapter();
        adapter.setItems(items);
        return adapter;
    }

    /**
     * Copies the given list into the adapter's own list, so later changes to the caller's list are
     * not seen, then asks attached views to redraw.
     */
    public void setItems(List<String> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A cell is built only when there is no view to recycle. Each one is a 160-pixel-high row
        // whose holder is stored as the view tag for reuse.
        if (convertView == null) {
            convertView = new LinearLayout(parent.getContext());
            convertView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 160));
            LinearLayout linearLayout = (LinearLayout) convertView;
            linearLayout.setGravity(Gravity.CENTER);

            TextView textView = new TextView(parent.getContext());
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setTextSize(18);
            textView.setGravity(Gravity.CENTER);
            linearLayout.addView(textView);

            viewHolder = new ViewHolder();
            viewHolder.label = textView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String label = items.get(position);
        viewHolder.label.setText(label);
        // The position is stored on the label because a recycled view may now show another row,
        // and the click handler reads this tag at tap time.
        viewHolder.label.setTag(position);
        viewHolder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareListener != null) {
                    int position = (Integer) v.getTag();
                    shareListener.onClick(position);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView label;
    }

    public void setOnShareClickListener(ShareClickListener listener) {
        this.shareListener = listener;
    }

    interface ShareClickListener {
        void onClick(int position);
    }
}
