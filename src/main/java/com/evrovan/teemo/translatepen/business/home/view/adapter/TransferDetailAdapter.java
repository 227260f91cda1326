/*
 * Shows the items of one transfer batch as rows, each with a title, formatted duration, location
 * and a status area. The status area is either a progress bar or an icon with action text. setData
 * replaces the rows and records the batch's transfer type. That type chooses the upload, download
 * or generic wording for each state and decides whether whole rows respond to taps. bindDetailItem
 * sends each item by status to one show*State helper, which sets the visibility, text and colour
 * of the status area so that a recycled row does not keep another state's look. Two optional
 * listeners receive row taps, for Hardware batches only, and taps on the check text of finished
 * items.
 */
package com.evrovan.teemo.translatepen.business.home.view.adapter;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovan.teemo.log.util.TeemoUtilsKt;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.helper.TransferBatch;
import com.evrovan.teemo.translatepen.business.home.helper.TransferItem;
import com.evrovan.teemo.translatepen.business.home.helper.TransferType;
import com.evrovan.teemo.translatepen.business.pay.PayErrorMessages;

import java.util.ArrayList;
import java.util.List;

public class TransferDetailAdapter extends RecyclerView.Adapter {
    /**
     * The adapter's own list: setData copies the batch's items into it, so the rows change only
     * through setData.
     */
    private List<TransferItem> items = new ArrayList<>();
    /**
     * Taken from the last non-empty batch; a null or empty batch leaves the earlier value in
     * place.
     */
    private TransferType transferType;
    private OnItemClickListener itemClickListener;
    private OnCheckButtonClickListener checkButtonListener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns a DetailViewHolder for every view
        // type.
        bindDetailItem((DetailViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createDetailViewHolder(parent, viewType);
    }

    public void setOnCheckButtonClickedListener(OnCheckButtonClickListener listener) {
        this.checkButtonListener = listener;
    }

    public void setOnItemClickedListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setData(TransferBatch transferBatch) {
        items.clear();
        // A null or empty batch just clears the rows; with zero items nothing reads transferType
        // until the next non-empty batch arrives.
        if (transferBatch != null && !transferBatch.items.isEmpty()) {
            items.addAll(transferBatch.items);
            transferType = transferBatch.type;
        }
        // Refreshes every row at once; no per-item change is computed.
        notifyDataSetChanged();
    }

    @NonNull
    public DetailViewHolder createDetailViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_transfer_detail, parent, false);
        return new DetailViewHolder(itemView);
    }

    public void bindDetailItem(@NonNull DetailViewHolder holder, int position) {
        final TransferItem item = items.get(position);
        holder.titleView.setText(item.title);
        holder.durationView.setText(PayErrorMessages.INSTANCE.formatDuration(item.duration));
        holder.addressView.setText(item.location);

        // Wait, Pause and Running map one-to-one to a helper, while Stopped is split further by
        // the item's index.
        switch (item.status) {
            case Wait:
                showWaitState(holder, item);
                break;
            case Stopped:
                // For a Stopped item, index 0 shows as finished and any other index shows as
                // failed; in a batch that is neither upload nor download, index 5 selects the
                // part-lost message in showFailState.
                if (item.index == 0) {
                    showFinishState(holder, item);
                } else {
                    showFailState(holder, item);
                }
                break;
            case Pause:
                showPauseState(holder, item);
                break;
            case Running:
                showRunningState(holder, item);
                break;
            // Any other status leaves the status area as the view last had it.
            default:
                break;
        }

        // Only Hardware batches make the whole row respond to taps.
        if (transferType == TransferType.Hardware) {
            holder.itemView.setOnClickListener(view -> handleItemClick(item, view));
        }

        // Only the first row shows its top divider, while every row shows its bottom one, so there
        // is a single line between any two rows.
        if (position == 0) {
            holder.topDivider.setVisibility(View.VISIBLE);
        } else {
            holder.topDivider.setVisibility(View.INVISIBLE);
        }
        holder.bottomDivider.setVisibility(View.VISIBLE);
    }

    private void handleItemClick(TransferItem item, View view) {
        // Row taps are ignored while no listener is set.
        if (itemClickListener != null) {
            itemClickListener.onItemClicked(item);
        }
    }

    private void showWaitState(DetailViewHolder holder, TransferItem item) {
        holder.actionIcon.setVisibility(View.INVISIBLE);
        holder.progressBar.setVisibility(View.VISIBLE);
        // A waiting item shows an empty bar, whatever its stored progress.
        holder.progressBar.setProgress(0);
        if (transferType == TransferType.UploadToCloud) {
            holder.actionText.setText(holder.actionText.getResources().getString(R.string.transfer_detail_action_upload_wait));
        } else if (transferType == TransferType.DownloadFromCloud) {
            holder.actionText.setText(holder.actionText.getResources().getString(R.string.transfer_detail_action_download_wait));
        } else {
            holder.actionText.setText(holder.actionText.getResources().getString(R.string.transfer_detail_action_transfer_wait));
        }
        holder.actionText.setTextColor(0xff999999);
        // Clears both action listeners so that a recycled finished row's check tap cannot fire for
        // this item.
        holder.actionIcon.setOnClickListener(null);
        holder.actionText.setOnClickListener(null);
    }

    private void showRunningState(DetailViewHolder holder, TransferItem item) {
        holder.actionIcon.setVisibility(View.INVISIBLE);
        holder.progressBar.setVisibility(View.VISIBLE);
        // Progress is scaled by 100 and truncated: 0.425 becomes 42.5, which the cast turns into
        // 42.
        holder.progressBar.setProgress((int) (item.progress * 100.0F));
        if (transferType == TransferType.UploadToCloud) {
            holder.actionText.setText(holder.actionText.getResources().getString(R.string.transfer_detail_action_uploading));
        } else if (transferType == TransferType.DownloadFromCloud) {
            holder.actionText.setText(holder.actionText.getResources().getString(R.string.transfer_detail_action_downloading));
        } else {
            holder.actionText.setText(holder.actionText.getResources().getString(R.string.transfer_detail_action_transferring));
        }
        holder.actionText.setTextColor(0xff999999);
        holder.actionIcon.setOnClickListener(null);
        holder.actionText.setOnClickListener(null);
    }

    private void showPauseState(DetailViewHolder holder, TransferItem item) {
        holder.actionIcon.setVisibility(View.INVISIBLE);
        holder.progressBar.setVisibility(View.VISIBLE);
        // A paused item keeps its bar at the progress it reached, scaled the same way as in
        // showRunningState.
        holder.progressBar.setProgress((int) (item.progress * 100.0F));
        if (transferType == TransferType.UploadToCloud) {
            holder.actionText.setText(holder.actionText.getResources().getString(R.string.transfer_detail_action_upload_pause));
        } else if (transferType == TransferType.DownloadFromCloud) {
            holder.actionText.setText(holder.actionText.getResources().getString(R.string.transfer_detail_action_download_pause));
        } else {
            holder.actionText.setText(holder.actionText.getResources().getString(R.string.transfer_detail_action_transfer_pause));
        }
        holder.actionText.setTextColor(0xff999999);
        holder.actionIcon.setOnClickListener(null);
        holder.actionText.setOnClickListener(null);
    }

    private void showFailState(DetailViewHolder holder, TransferItem item) {
        holder.actionIcon.setVisibility(View.VISIBLE);
        // Failed and finished rows replace the bar with the icon; the bar's old progress value is
        // left as it was.
        holder.progressBar.setVisibility(View.INVISIBLE);
        holder.actionIcon.setImageResource(R.drawable.ic_transfer_item_error);
        if (transferType == TransferType.UploadToCloud) {
            holder.actionText.setText(holder.actionText.getResources().getString(R.string.transfer_detail_action_upload_fail));
        } else if (transferType == TransferType.DownloadFromCloud) {
            holder.actionText.setText(holder.actionText.getResources().getString(R.string.transfer_detail_action_download_fail));
        } else {
            // Only batches that are neither upload nor download tell a part-lost failure (index 5)
            // apart from other failures.
            holder.actionText.setText(holder.actionText.getResources().getString(
                    item.index == 5
                            ? R.string.transfer_detail_action_transfer_fail_part_lost
                            : R.string.transfer_detail_action_transfer_fail));
        }
        // Failure text gets its own colour, while the three in-progress states share a different
        // one.
        holder.actionText.setTextColor(0xffff6868);
        holder.actionIcon.setOnClickListener(null);
        holder.actionText.setOnClickListener(null);
    }

    private void showFinishState(DetailViewHolder holder, TransferItem item) {
        holder.actionIcon.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.INVISIBLE);
        holder.actionIcon.setImageResource(R.drawable.ic_transfer_item_finish);
        holder.actionText.setText(holder.actionText.getResources().getString(R.string.transfer_detail_action_check));
        // A colour state list is used, so the check text can change colour with its view state,
        // for example while pressed.
        holder.actionText.setTextColor(ContextCompat.getColorStateList(holder.actionText.getContext(), R.color.selector_transfer_finish_text_color));
        // Only finished rows give the action text a listener; the lambda captures the item bound
        // here.
        holder.actionText.setOnClickListener(view -> handleCheckClick(item, view));
        // Enlarges the check text's tap area by the given amount through the shared utility.
        TeemoUtilsKt.enlargeTouchArea(holder.actionText, 20.0F);
    }

    private void handleCheckClick(TransferItem item, View view) {
        // Check taps are ignored until a listener is set.
        if (checkButtonListener == null) {
            return;
        }
        checkButtonListener.onCheckButtonClicked(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnCheckButtonClickListener {
        void onCheckButtonClicked(TransferItem item);
    }

    public interface OnItemClickListener {
        void onItemClicked(TransferItem item);
    }

    /**
     * Looks up each view once per inflated row; the adapter's helpers then read the public fields
     * directly.
     */
    public static class DetailViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView durationView;
        public TextView addressView;
        public ProgressBar progressBar;
        public ImageView actionIcon;
        public TextView actionText;
        public View topDivider;
        public View bottomDivider;

        public DetailViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tv_record_title);
            durationView = (TextView) itemView.findViewById(R.id.tv_record_duration);
            addressView = (TextView) itemView.findViewById(R.id.tv_record_address);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            actionIcon = (ImageView) itemView.findViewById(R.id.iv_action);
            actionText = (TextView) itemView.findViewById(R.id.tv_action);
            topDivider = itemView.findViewById(R.id.v_top_divider);
            bottomDivider = itemView.findViewById(R.id.v_bottom_divider);
        }
    }
}
