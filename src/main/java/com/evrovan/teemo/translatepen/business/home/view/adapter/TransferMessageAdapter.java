/*
 * Binds transfer status messages into the bars of a BarGroupView. Each bar shows a type icon or a
 * looping Lottie animation, a title, a description and at most one action button. bindMessage runs
 * four steps in order: icons and colours by status, the button by status and sub type, the texts,
 * and then the layout step, which ends the texts before whichever button is visible. The layout
 * step must come after the button step because it reads the buttons' visibility. Static maps give
 * each transfer type its icon and animation asset, and button taps go to an optional listener as
 * close, continue or switch.
 */
package com.evrovan.teemo.translatepen.business.home.view.adapter;

import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.helper.TransferStatus;
import com.evrovan.teemo.translatepen.business.home.helper.TransferSubType;
import com.evrovan.teemo.translatepen.business.home.helper.TransferType;
import com.evrovan.teemo.translatepen.business.home.view.BarGroupView;
import com.evrovan.teemo.translatepen.business.home.viewmodel.TransferItem;

import java.util.Map;
import java.util.Objects;

public class TransferMessageAdapter extends BarGroupView.BarAdapter {
    /**
     * Both maps are filled once in the static block, with one entry for each of the three transfer
     * types, and are looked up by message.type.
     */
    private static final Map<TransferType, Integer> iconByType = new ArrayMap<>(3);
    private static final Map<TransferType, String> animationByType = new ArrayMap<>(3);

    static {
        iconByType.put(TransferType.Hardware, R.drawable.ic_transfer_hardware);
        iconByType.put(TransferType.UploadToCloud, R.drawable.ic_transfer_upload);
        iconByType.put(TransferType.DownloadFromCloud, R.drawable.ic_transfer_download);

        animationByType.put(TransferType.Hardware, "lottie_transfer_hardware.json");
        animationByType.put(TransferType.UploadToCloud, "lottie_transfer_upload.json");
        animationByType.put(TransferType.DownloadFromCloud, "lottie_transfer_download.json");
    }

    /**
     * Optional; each click handler checks for null before calling it.
     */
    private MessageActionListener listener;

    @NonNull
    @Override
    protected BarGroupView.BarHolder createHolder(ViewGroup parent) {
        return createMessageHolder(parent);
    }

    @Override
    protected void bindHolder(BarGroupView.BarHolder holder, BarGroupView.BarData data) {
        // The casts hold when createHolder supplies every holder and the bar group supplies only
        // TransferItem data.
        bindMessage((MessageViewHolder) holder, (TransferItem) data);
    }

    public void setOnItemViewClickedListener(MessageActionListener listener) {
        this.listener = listener;
    }

    @NonNull
    protected MessageViewHolder createMessageHolder(ViewGroup parent) {
        final View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.listitem_transfer_message, parent, false);

        return new MessageViewHolder(view);
    }

    protected void bindMessage(MessageViewHolder holder, TransferItem message) {
        bindStatusIcons(message, holder);
        bindButtonsByStatus(message, holder);
        bindTexts(message, holder);
        // Must run last, since it reads the button visibility that bindButtonsByStatus has just
        // set.
        updateButtonLayout(holder);
    }

    private void bindTexts(TransferItem message, MessageViewHolder holder) {
        // The title is made bold through its paint on every bind, not through the text style.
        holder.titleView.getPaint().setFakeBoldText(true);
        String title = message.getTitle(holder.itemView.getContext());
        String desc = message.getDescription(holder.itemView.getContext());

        // A null or empty title or description is hidden with GONE, so it takes up no space.
        if (TextUtils.isEmpty(title)) {
            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(title);
        }

        if (TextUtils.isEmpty(desc)) {
            holder.descView.setVisibility(View.GONE);
        } else {
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(desc);
        }
    }

    private void bindButtonsByStatus(TransferItem message, MessageViewHolder holder) {
        // Running and Wait show a switch button only for the two sub types meaning both links are
        // available, and no button otherwise; Pause shows continue; any other status, such as
        // Stopped, shows close.
        if (TransferStatus.Running == message.transferStatus || TransferStatus.Wait == message.transferStatus) {
            if (message.subType == TransferSubType.BluetoothAndWifiAvailable
                    || message.subType == TransferSubType.WifiAndBluetoothAvailable) {
                bindSwitchButton(holder, message);
            } else {
                hideAllButtons(holder);
            }
        } else if (TransferStatus.Pause == message.transferStatus) {
            bindContinueButton(holder, message);
        } else {
            bindCloseButton(holder, message);
        }
    }

    private void bindStatusIcons(TransferItem message, MessageViewHolder holder) {
        // Stopped, Wait and Pause show the static icon; only the remaining statuses, such as
        // Running, play the animation.
        if (message.transferStatus == TransferStatus.Stopped
                || message.transferStatus == TransferStatus.Wait
                || message.transferStatus == TransferStatus.Pause) {
            holder.animationView.setVisibility(View.INVISIBLE);
            // Cancelling and clearing boundAnimation make the next animated bind restart playback,
            // even with the same asset.
            holder.animationView.cancelAnimation();
            holder.boundAnimation = null;
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(iconByType.get(message.type));
        } else {
            holder.typeIcon.setVisibility(View.INVISIBLE);
            holder.animationView.setVisibility(View.VISIBLE);
            final String targetAnimation = animationByType.get(message.type);
            // Only restart the animation when the bound asset changes
            if (!Objects.equals(holder.boundAnimation, targetAnimation)) {
                holder.boundAnimation = targetAnimation;
                holder.animationView.setAnimation(targetAnimation);
                // A repeat count of -1 makes Lottie loop without end.
                holder.animationView.setRepeatCount(-1);
                holder.animationView.playAnimation();
            }
        }

        // For a Stopped message, errorCode 0 means success and gets the success colour, finish
        // corner icon and finish background; any non-zero code gets the error versions.
        if (message.transferStatus == TransferStatus.Stopped) {
            holder.cornerIcon.setVisibility(View.VISIBLE);
            holder.titleView.setTextColor(message.errorCode == 0 ? 0xff00c26d : 0xffff6868);
            holder.cornerIcon.setImageResource(message.errorCode != 0 ? R.drawable.ic_transfer_corner_error : R.drawable.ic_transfer_corner_finish);
            holder.container.setBackgroundResource(message.errorCode != 0 ? R.drawable.bg_transfer_error : R.drawable.bg_transfer_finish);
        } else {
            holder.cornerIcon.setVisibility(View.INVISIBLE);
            holder.titleView.setTextColor(0xFF333333);
            holder.descView.setTextColor(0xFF666666);
            // Outside Stopped, the colours and background are reset so that a recycled bar drops
            // the finish or error look.
            holder.container.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.bg_transfer_running));
        }
    }

    // Constrains the title and description to end before the visible button, or at the container's end
    private void updateButtonLayout(MessageViewHolder holder) {
        // Checks close, then switch, then continue; after bindButtonsByStatus at most one is
        // visible, and none after hideAllButtons.
        View rightEndView = null;
        if (holder.closeButton.getVisibility() == View.VISIBLE) {
            rightEndView = holder.closeButton;
        } else if (holder.switchButton.getVisibility() == View.VISIBLE) {
            rightEndView = holder.switchButton;
        } else if (holder.continueButton.getVisibility() == View.VISIBLE) {
            rightEndView = holder.continueButton;
        }

        ConstraintLayout.LayoutParams descParams = (ConstraintLayout.LayoutParams) holder.descView.getLayoutParams();
        ConstraintLayout.LayoutParams titleParams = (ConstraintLayout.LayoutParams) holder.titleView.getLayoutParams();
        // The opposite end constraint is set to UNSET in each branch, so a text never ends at both
        // the container and a button.
        if (rightEndView == null) {
            descParams.endToEnd = holder.container.getId();
            descParams.endToStart = ConstraintLayout.LayoutParams.UNSET;
            titleParams.endToStart = ConstraintLayout.LayoutParams.UNSET;
            titleParams.endToEnd = holder.container.getId();
        } else {
            descParams.endToEnd = ConstraintLayout.LayoutParams.UNSET;
            descParams.endToStart = rightEndView.getId();
            titleParams.endToStart = rightEndView.getId();
            titleParams.endToEnd = ConstraintLayout.LayoutParams.UNSET;
        }
        // Setting the params again makes the new constraints take effect on the next layout pass.
        holder.titleView.setLayoutParams(titleParams);
        holder.descView.setLayoutParams(descParams);
    }

    private void hideAllButtons(MessageViewHolder holder) {
        // Every listener is cleared as well, so hidden buttons cannot report a message bound
        // earlier.
        holder.closeButton.setVisibility(View.INVISIBLE);
        holder.closeButton.setOnClickListener(null);

        holder.continueButton.setVisibility(View.INVISIBLE);
        holder.continueButton.setOnClickListener(null);

        holder.switchButton.setVisibility(View.INVISIBLE);
        holder.switchButton.setOnClickListener(null);
    }

    private void bindCloseButton(MessageViewHolder holder, TransferItem message) {
        holder.continueButton.setVisibility(View.INVISIBLE);
        holder.continueButton.setOnClickListener(null);

        holder.switchButton.setVisibility(View.INVISIBLE);
        holder.switchButton.setOnClickListener(null);

        holder.closeButton.setVisibility(View.VISIBLE);
        // The lambda captures the message of this bind, so a recycled bar reports its current
        // message.
        holder.closeButton.setOnClickListener(view -> handleCloseClick(message, view));
    }

    private void handleCloseClick(TransferItem message, View view) {
        if (listener != null) {
            listener.onCloseClicked(message);
        }
    }

    private void bindContinueButton(MessageViewHolder holder, TransferItem message) {
        holder.closeButton.setVisibility(View.INVISIBLE);
        holder.closeButton.setOnClickListener(null);

        holder.switchButton.setVisibility(View.INVISIBLE);
        holder.switchButton.setOnClickListener(null);

        holder.continueButton.setVisibility(View.VISIBLE);
        holder.continueButton.setOnClickListener(view -> handleContinueClick(message, view));
    }

    private void handleContinueClick(TransferItem message, View view) {
        if (listener != null) {
            listener.onContinueClicked(message);
        }
    }

    private void bindSwitchButton(MessageViewHolder holder, TransferItem message) {
        holder.closeButton.setVisibility(View.INVISIBLE);
        holder.closeButton.setOnClickListener(null);

        holder.continueButton.setVisibility(View.INVISIBLE);
        holder.continueButton.setOnClickListener(null);

        // The Bluetooth-and-Wi-Fi sub type gets the switch-to-Wi-Fi label; the only other sub type
        // that reaches here gets the BLE label.
        if (message.subType == TransferSubType.BluetoothAndWifiAvailable) {
            holder.switchButton.setText(R.string.transfer_control_btn_switch_wifi);
        } else {
            holder.switchButton.setText(R.string.transfer_control_btn_switch_ble);
        }
        holder.switchButton.setVisibility(View.VISIBLE);
        holder.switchButton.setOnClickListener(view -> handleSwitchClick(message, view));
    }

    private void handleSwitchClick(TransferItem message, View view) {
        if (listener != null) {
            listener.onSwitchClicked(message);
        }
    }

    public interface MessageActionListener {
        void onCloseClicked(TransferItem message);

        void onContinueClicked(TransferItem message);

        void onSwitchClicked(TransferItem message);
    }

    /**
     * Holds the bar's views and the name of the animation asset it is currently playing.
     */
    public static class MessageViewHolder extends BarGroupView.BarHolder {
        final LottieAnimationView animationView;
        final TextView titleView;
        final TextView descView;
        final TextView switchButton;
        final TextView continueButton;
        final View container;
        final ImageView closeButton;
        final ImageView cornerIcon;
        final ImageView typeIcon;
        /**
         * Null while the static icon is shown; compared in bindStatusIcons to skip reloading an
         * asset that is already playing.
         */
        String boundAnimation;

        public MessageViewHolder(View itemView) {
            super(itemView);
            animationView = (LottieAnimationView) itemView.findViewById(R.id.lottie_message_type);
            titleView = (TextView) itemView.findViewById(R.id.tv_message_title);
            descView = (TextView) itemView.findViewById(R.id.tv_message_desc);
            switchButton = (TextView) itemView.findViewById(R.id.tv_message_switch_btn);
            continueButton = (TextView) itemView.findViewById(R.id.tv_message_continue_btn);
            container = itemView.findViewById(R.id.cl_message_container);
            closeButton = (ImageView) itemView.findViewById(R.id.iv_message_close_btn);
            cornerIcon = (ImageView) itemView.findViewById(R.id.iv_message_corner_type);
            typeIcon = (ImageView) itemView.findViewById(R.id.iv_message_type);
        }
    }
}
