/*
 * Connects the transfer-message bar group on the home screen to the activity-scoped
 * TransferStatesViewModel. The constructor sets up the bars and then observes three LiveData
 * values: the item list is pushed into the bar view, and each paused flag shows or closes a
 * blocking dialog. Bar actions and dialog buttons go back to the view model by controller id,
 * either an item's sourceId or a fixed download or upload controller name. Each dialog has its own
 * field, and every show first closes any earlier one, so at most one dialog of each kind is held.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.evrovan.teemo.log.util.TeemoUtilsKt;
import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.helper.BleConnectNavigator;
import com.evrovan.teemo.translatepen.business.home.helper.SwitchErrorListener;
import com.evrovan.teemo.translatepen.business.home.view.BarGroupView;
import com.evrovan.teemo.translatepen.business.home.view.adapter.TransferMessageAdapter;
import com.evrovan.teemo.translatepen.business.home.viewmodel.TransferItem;
import com.evrovan.teemo.translatepen.business.home.viewmodel.TransferStatesViewModel;
import com.evrovan.teemo.translatepen.common.view.CommonDialog;
import com.evrovan.teemo.translatepen.hardware.HardwareFacade;

import java.util.List;

public class TransferStatePresenter {
    private final AppCompatActivity activity;
    private final BarGroupView barGroupView;
    private TransferStatesViewModel viewModel;
    private CommonDialog downloadDialog = null;
    private CommonDialog uploadDialog = null;

    public TransferStatePresenter(final AppCompatActivity context, BarGroupView barGroupView) {
        this.activity = context;
        this.barGroupView = barGroupView;

        setupBarGroup();
    }

    /**
     * These field initializers run before the constructor body, so the observers and
     * itemActionListener are already set when setupBarGroup uses them.
     */
    private Observer<List<TransferItem>> dataListObserver = this::updateDataList;

    private Observer<Boolean> downloadStateObserver = this::onDownloadStateChanged;

    private Observer<Boolean> uploadStateObserver = this::onUploadStateChanged;

    private TransferMessageAdapter.MessageActionListener itemActionListener = new TransferMessageAdapter.MessageActionListener() {
        @Override
        public void onContinueClicked(TransferItem item) {
            // The item path resumes with false, while the dialog confirm buttons pass true. Result
            // 3 shows the start-download warning, 4 the disk error and 1 the recording message;
            // any other value shows nothing.
            int result = viewModel.resumeController(item.sourceId, false);
            Log.d("status", "errorid "+result);
            switch (result){
                case 3:
                    Toast.makeText(getContext(), getStringRes(R.string.start_download_warn), Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(getContext(), getStringRes(R.string.resume_error_u_disk), Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(getContext(), getStringRes(R.string.recording_toast), Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        public void onSwitchClicked(TransferItem item) {
            // registerController gets two callbacks: one turns error codes into toasts, the other
            // opens the device pick screen.
            SwitchErrorListener errorListener = errorCode -> onSwitchError(errorCode);
            BleConnectNavigator navigator = () -> openBleConnect();
            viewModel.registerController(item.sourceId, errorListener, navigator);
        }


        private void onSwitchError(int errorCode) {
            // Error code 2 shows the disk-state message and 1 the recording message; any other
            // code is ignored.
            if (2 == errorCode) {
                Toast.makeText(getContext(), getStringRes(R.string.record_wifi_open_error_disk_state), Toast.LENGTH_SHORT).show();
            } else if (1 == errorCode) {
                Toast.makeText(getContext(), getStringRes(R.string.record_wifi_open_error_recording), Toast.LENGTH_SHORT).show();
            }
        }

        private void openBleConnect() {
            HardwareFacade.INSTANCE.getNavigator().jumpToPickActivity(activity, false);
        }

        @Override
        public void onCloseClicked(TransferItem item) {
            viewModel.stopController(item.sourceId);
        }
    };

    private void onDownloadStateChanged(Boolean isPaused) {
        // A null value counts as not paused, so it closes the dialog instead of showing it.
        if (isPaused != null && isPaused) {
            showDownloadDialog();
        } else {
            dismissDownloadDialog();
        }
    }

    private void onUploadStateChanged(Boolean isPaused) {
        if (isPaused != null && isPaused) {
            showUploadDialog();
        } else {
            dismissUploadDialog();
        }
    }

    public void showBarGroup() {
        barGroupView.setVisibility(View.VISIBLE);
    }

    public void hideBarGroup() {
        barGroupView.setVisibility(View.INVISIBLE);
    }

    private void setupBarGroup() {
        TransferMessageAdapter adapter = new TransferMessageAdapter();
        adapter.setOnItemViewClickedListener(itemActionListener);
        // Spacing and height are set and the item click listener is attached before the adapter,
        // and the view model is observed last, so the first list update reaches a bar view that is
        // fully set up.
        barGroupView.setFoldMutualGap(TeemoUtilsKt.dp2px(7f), TeemoUtilsKt.dp2px(4f));
        barGroupView.setSelfLayoutController((view, width, height, bottomMargin) -> layoutBarItem(view, width, height, bottomMargin));
        barGroupView.setOnBarItemClickedListener((BarGroupView.OnBarItemClickedListener<TransferItem, TransferMessageAdapter.MessageViewHolder>) (item, holder) -> openTransferDetail(item, holder));
        barGroupView.setBarHeight(getContext().getResources().getDimensionPixelOffset(R.dimen.message_card_height));
        barGroupView.setBaseBottomMargin(TeemoUtilsKt.dp2px(53f));
        barGroupView.setUnfoldMutualGap(TeemoUtilsKt.dp2px(-22f));
        barGroupView.setBarHorizontalMargin(TeemoUtilsKt.dp2px(0f));
        barGroupView.setAdapter(adapter);

        // ViewModelProviders.of(activity) returns the same instance for the activity's lifetime.
        // Observing with the activity as owner delivers values only while it is at least started
        // and removes the observers when it is destroyed.
        viewModel = ViewModelProviders.of(activity).get(TransferStatesViewModel.class);
        viewModel.start();
        viewModel.getTransferItems().observe(activity, dataListObserver);
        viewModel.getDownloadPaused().observe(activity, downloadStateObserver);
        viewModel.getUploadPaused().observe(activity, uploadStateObserver);

    }

    private static void layoutBarItem(final View view, int width, int height, int bottomMargin) {
        // Only ConstraintLayout parents are handled, and the cast of the layout params depends on
        // that. The bar is tied to the parent's bottom and left, with top and right cleared, so
        // its height and bottomMargin alone set its position. For example, bottomMargin 120 px
        // puts the bar's bottom edge 120 px above the parent's bottom.
        if (!(view.getParent() instanceof ConstraintLayout)) {
            return;
        }
        View parent = (View) view.getParent();
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.bottomToBottom = parent.getId();
        layoutParams.leftToLeft = parent.getId();
        layoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.UNSET;
        layoutParams.bottomMargin = bottomMargin;
        view.setLayoutParams(layoutParams);
    }

    private void openTransferDetail(TransferItem item, TransferMessageAdapter.MessageViewHolder holder) {
        TransferDetailDialogFragment.newInstance(item.sourceId).show(activity.getSupportFragmentManager(), "transfer-detail-dialog");
        // Resets the bar group's auto-fold each time a detail dialog opens.
        barGroupView.resetAutoFold();
    }

    private Context getContext() {
        return activity;
    }

    private String getStringRes(int stringRes) {
        return activity.getString(stringRes);
    }

    private void showDownloadDialog() {
        // activity is a final field set in the constructor, so this check returns early only if
        // the presenter was built with a null activity.
        if (getContext() == null) {
            return;
        }

        // Closing any earlier dialog first keeps a second paused event from stacking another
        // dialog; setCancelable(false) leaves the two buttons as the way out.
        dismissDownloadDialog();

        downloadDialog = new CommonDialog.
                Builder(getContext())
                .setTitle(getStringRes(R.string.denoise_flow_tip))
                .setCancelable(false)
                .setContent(getStringRes(R.string.network_switch_dialog_content_download))
                .setPositiveButton(getStringRes(R.string.go_on), this::onDownloadConfirm)
                .setNegativeButton(getStringRes(R.string.cancel), this::onDownloadCancel)
                .create();

        downloadDialog.show();
    }

    private void onDownloadConfirm(CommonDialog dialog, String tag) {
        // Resumes the fixed download controller with true and clears the paused flag before
        // closing. Because dismissDownloadDialog checks for null, a second close from the observer
        // or from this handler does nothing.
        viewModel.resumeController("download-from-cloud-controller", true);
        viewModel.resetDownloadPaused();
        dismissDownloadDialog();
    }

    private void onDownloadCancel(CommonDialog dialog, String tag) {
        viewModel.resetDownloadPaused();
        dismissDownloadDialog();
        // Cancel still pauses the same controller, after the paused flag is reset and the dialog is
        // closed.
        viewModel.pauseController("download-from-cloud-controller");
    }

    private void dismissDownloadDialog() {
        if (downloadDialog != null) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }
    }

    private void showUploadDialog() {
        if (getContext() == null) {
            return;
        }

        dismissUploadDialog();

        uploadDialog = new CommonDialog.
                Builder(getContext())
                .setTitle(getStringRes(R.string.denoise_flow_tip))
                .setCancelable(false)
                .setContent(getStringRes(R.string.network_switch_dialog_content_upload))
                .setPositiveButton(getStringRes(R.string.go_on), this::onUploadConfirm)
                .setNegativeButton(getStringRes(R.string.cancel), this::onUploadCancel)
                .create();

        uploadDialog.show();
    }

    private void onUploadConfirm(CommonDialog dialog, String tag) {
        // Mirrors the download confirm step for the fixed upload controller.
        viewModel.resumeController("upload-to-cloud-controller", true);
        viewModel.resetUploadPaused();
        dismissUploadDialog();
    }

    private void onUploadCancel(CommonDialog dialog, String tag) {
        viewModel.resetUploadPaused();
        dismissUploadDialog();
        // Cancel still pauses the same controller, after the paused flag is reset and the dialog is
        // closed.
        viewModel.pauseController("upload-to-cloud-controller");
    }

    private void dismissUploadDialog() {
        // The null check and reset to null make repeated calls harmless and let showUploadDialog
        // tell whether a dialog is open.
        if (uploadDialog != null) {
            uploadDialog.dismiss();
            uploadDialog = null;
        }
    }

    private void updateDataList(List<TransferItem> list) {
        // Each new list from the view model replaces the bar group's whole data set.
        barGroupView.setDataList(list);
    }
}
