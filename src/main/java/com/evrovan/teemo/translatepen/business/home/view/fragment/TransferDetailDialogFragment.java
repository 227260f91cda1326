/*
 * Shows a bottom-anchored dialog with the transfer progress of each transfer controller held by
 * the activity-scoped TransferStatesViewModel. populateViews takes a snapshot of the current items
 * and sorts it. It then builds structures matched by position: controllerIds, one tab per item in
 * multiTitleContainer (only when there are two or more items), and one RecyclerView per item in
 * listContainer. selectedIndex chooses the visible list and the controller whose status fills the
 * message and the pause/resume button. refreshTransfers reapplies this when the item list changes,
 * and one ItemObserver per controller pushes its TransferBatch into the matching adapter.
 * onDestroyView removes every observer added in populateViews and drops the view references.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.log.util.TeemoUtilsKt;
import com.evrovan.teemo.translatepen.business.home.helper.TransferBatch;
import com.evrovan.teemo.translatepen.business.home.viewmodel.TransferItem;
import com.evrovan.teemo.translatepen.business.home.helper.TransferStatus;
import com.evrovan.teemo.translatepen.business.home.helper.TransferType;
import com.evrovan.teemo.translatepen.business.home.view.adapter.TransferDetailAdapter;
import com.evrovan.teemo.translatepen.business.home.viewmodel.TransferStatesViewModel;
import com.evrovan.teemo.translatepen.business.shorthand.view.ShorthandDetailActivity;
import com.evrovan.teemo.translatepen.common.view.MaxHeightRecyclerView;
import com.evrovan.teemo.translatepen.manager.SpeedUpItem;
import com.evrovan.teemo.translatepen.room.MyDatabase;
import com.evrovan.teemo.translatepen.room.Session;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class TransferDetailDialogFragment extends DialogFragment {
    private static final String ARG_KEY_CONTROLLER_ID = "argument_key_controller_id";

    private TransferStatesViewModel viewModel;

    private TextView messageView;
    private TextView actionButton;
    private TextView singleTitleView;
    private LinearLayout multiTitleContainer;
    private FrameLayout listContainer;

    /**
     * Holds the sorted source ids. Index i here is also tab child i and list child i. The array is
     * null before populateViews has filled it and after onDestroyView.
     */
    private String[] controllerIds;
    /**
     * Must be a valid index into controllerIds; refreshTransfers reads it without a bounds check.
     */
    private int selectedIndex;

    /**
     * Each LiveData is stored with its observer so that onDestroyView can remove exactly the
     * observer it registered.
     */
    private List<Pair<LiveData<TransferBatch>, Observer<TransferBatch>>> observedData = new ArrayList<>();
    /**
     * Kept in a field so the same instance that was passed to observe() can later be passed to
     * removeObserver().
     */
    private final Observer<List<TransferItem>> listObserver = this::refreshTransfers;

    /**
     * The controller id goes into the arguments, so it survives fragment recreation. If the id is
     * empty or unknown, the first tab is selected.
     */
    public static TransferDetailDialogFragment newInstance(@NonNull String controllerId) {
        TransferDetailDialogFragment dialog = new TransferDetailDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_KEY_CONTROLLER_ID, controllerId);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Refreshes every tab's status icon and remembers the item whose sourceId equals the selected
     * controller; with duplicate ids the last match wins. If nothing matches or items is null,
     * only the icons change and the message and button keep their previous state.
     */
    private void refreshTransfers(List<TransferItem> items) {
        TransferItem selectedItem = null;
        if (items != null) {
            for (TransferItem item : items) {
                if (item.sourceId.equals(controllerIds[selectedIndex])) {
                    selectedItem = item;
                }
                updateTabIcon(item);
            }
        }
        if (Objects.equals(selectedItem, null)) {
            return;
        }
        messageView.setText(selectedItem.getListDescription(getContext()));
        String sourceId = selectedItem.sourceId;
        // Wait and Running offer pause, and Pause offers resume. Stopped hides the button and
        // colours the message green with zero errors, red otherwise. INVISIBLE rather than GONE
        // keeps the button's space in the layout.
        switch (selectedItem.transferStatus) {
            case Wait:
            case Running:
                messageView.setTextColor(0xff666666);
                // The lambda captures sourceId at refresh time, so a click acts on the controller
                // that was selected when the listener was set.
                actionButton.setOnClickListener(view -> onPauseClick(sourceId, view));
                actionButton.setText(getString(R.string.pause_all));
                actionButton.setVisibility(View.VISIBLE);
                break;
            case Pause:
                messageView.setTextColor(0xff666666);
                actionButton.setOnClickListener(view -> onStartClick(sourceId, view));
                actionButton.setText(getString(R.string.resume_all));
                actionButton.setVisibility(View.VISIBLE);
                break;
            case Stopped:
                if (selectedItem.errorCount == 0) {
                    messageView.setTextColor(0xff00c26d);
                } else {
                    messageView.setTextColor(0xffff6868);
                }
                actionButton.setVisibility(View.INVISIBLE);
                actionButton.setOnClickListener(null);
                break;
        }
    }

    private void onPauseClick(String sourceId, View view) {
        viewModel.pauseController(sourceId);
    }

    /**
     * resumeController returns a result code. Codes 1, 3 and 4 each show their own toast; any
     * other code is silent.
     */
    private void onStartClick(String sourceId, View view) {
        int ret = viewModel.resumeController(sourceId, false);
        switch (ret) {
            case 1:
                Toast.makeText(getContext(), getString(R.string.recording_toast), Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(getContext(), getString(R.string.start_download_warn), Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(getContext(), getString(R.string.resume_error_u_disk), Toast.LENGTH_SHORT).show();
                break;
            default:
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.BOTTOM;
                window.setAttributes(params);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requires the fragment to be hosted as a dialog, so that getDialog() is non-null.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.fragment_transfer_detail, container);

        // The ViewModel is scoped to the activity, so this dialog shares transfer state with other
        // users of the same activity.
        viewModel = ViewModelProviders.of(requireActivity()).get(TransferStatesViewModel.class);
        messageView = view.findViewById(R.id.tv_transfer_message);
        actionButton = view.findViewById(R.id.tv_action_btn);
        singleTitleView = view.findViewById(R.id.tv_single_title);
        singleTitleView.getPaint().setFakeBoldText(true);
        multiTitleContainer = view.findViewById(R.id.ll_multi_title_container);
        listContainer = view.findViewById(R.id.fl_transfer_detail_list_container);

        populateViews(inflater);

        return view;
    }

    private void populateViews(LayoutInflater inflater) {
        List<TransferItem> allItems = viewModel.getTransferItems().getValue();
        // With nothing to show, the dialog dismisses itself and controllerIds stays null.
        if (allItems == null || allItems.isEmpty()) {
            dismiss();
            return;
        }

        // Sorts, in place, the list returned by getValue(). For example, the order upload(2),
        // hardware(1), download(3) becomes hardware, upload, download.
        Collections.sort(allItems, (first, second) -> compareTransfers(first, second));
        controllerIds = new String[allItems.size()];
        for (int listIndex = 0; listIndex < allItems.size(); listIndex++) {
            controllerIds[listIndex] = allItems.get(listIndex).sourceId;
        }

        Context context = multiTitleContainer.getContext();
        ConstraintLayout.LayoutParams messageParams = (ConstraintLayout.LayoutParams) messageView.getLayoutParams();
        // A single item gets a plain title and a 55dp message offset. Two or more get a row of
        // tabs and a 96dp offset.
        if (allItems.size() == 1) {
            singleTitleView.setVisibility(View.VISIBLE);
            multiTitleContainer.setVisibility(View.GONE);
            singleTitleView.setText(allItems.get(0).getTitle(context));
            messageParams.topMargin = TeemoUtilsKt.dp2px(55f);
        } else {
            singleTitleView.setVisibility(View.GONE);
            multiTitleContainer.setVisibility(View.VISIBLE);
            for (int tabIndex = 0; tabIndex < allItems.size(); tabIndex++) {
                TransferItem item = allItems.get(tabIndex);
                // The view is inflated without a parent, so tabItemParams alone sizes it. A width
                // of 0 with weight 1 splits the row evenly between the tabs.
                View tabItemView = inflater.inflate(R.layout.layout_transfer_tab_item, null);
                LinearLayout.LayoutParams tabItemParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                tabItemParams.weight = 1;
                multiTitleContainer.addView(tabItemView, tabItemParams);
                // The loop index is copied because the lambda may capture only an effectively
                // final variable.
                int clickedIndex = tabIndex;
                tabItemView.setOnClickListener(tabView -> selectTab(clickedIndex, tabView));
                findTypeIcon(tabItemView).setImageResource(getIconRes(item.sourceId));
                findTitleView(tabItemView).setText(item.getTitle(context));
                // This works here because controllerIds is already filled and the tab at tabIndex
                // has just been added.
                updateTabIcon(item);
            }
            messageParams.topMargin = TeemoUtilsKt.dp2px(96f);
        }

        for (int listIndex = 0; listIndex < allItems.size(); listIndex++) {
            String sourceId = allItems.get(listIndex).sourceId;
            MaxHeightRecyclerView listView = new MaxHeightRecyclerView(context);
            // The cap is 80% of the screen height minus 162dp. For example, a 2000px screen at
            // density 3 gives 1600 - 486 = 1114px.
            listView.setMaxHeight((int) (getResources().getDisplayMetrics().heightPixels * 0.8f - 162f * getResources().getDisplayMetrics().density));
            FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            listContainer.addView(listView, listParams);
            listView.setLayoutManager(new LinearLayoutManager(context));
            TransferDetailAdapter adapter = new TransferDetailAdapter();
            adapter.setOnCheckButtonClickedListener(this::openItemSession);
            // Only hardware lists react to item clicks. Every list reacts to the check button.
            if (Objects.equals(allItems.get(listIndex).type, TransferType.Hardware)) {
                adapter.setOnItemClickedListener(item -> handleItemAction(sourceId, item));
            }
            listView.setAdapter(adapter);
        }

        // indexOfController returns -1 when the requested controller is absent, and Math.max turns
        // that into the first tab.
        selectTab(Math.max(indexOfController(getControllerId()), 0));

        viewModel.start();
        // Observers are tied to the activity's lifecycle, not the dialog's, so they outlive the
        // dialog unless onDestroyView removes them.
        viewModel.getTransferItems().observe(requireActivity(), listObserver);

        for (int listIndex = 0; listIndex < controllerIds.length; listIndex++) {
            LiveData<TransferBatch> controllerState = viewModel.getControllerData(controllerIds[listIndex]);
            // A controller without LiveData gets no observer, so its list keeps an adapter that
            // never receives data.
            if (controllerState == null) {
                continue;
            }

            ItemObserver observer = new ItemObserver(listIndex);
            observedData.add(Pair.create(controllerState, observer));
            controllerState.observe(requireActivity(), observer);
        }
    }

    /**
     * Subtraction cannot overflow because getSortOrder returns only 1, 2 or 3.
     */
    private static int compareTransfers(TransferItem o1, TransferItem o2) {
        return getSortOrder(o1.sourceId) - getSortOrder(o2.sourceId);
    }

    private void selectTab(int index, View tab) {
        selectTab(index);
    }

    /**
     * Routes a controller's TransferBatch updates to the list at the fixed index it was built
     * with.
     */
    private class ItemObserver implements Observer<TransferBatch> {
        private final int index;

        private ItemObserver(int index) {
            this.index = index;
        }

        @Override
        public void onChanged(@Nullable TransferBatch data) {
            setItemState(data);
        }

        public void setItemState(@Nullable TransferBatch data) {
            updateItemState(index, data);
        }
    }

    /**
     * The dialog closes at once. The detail screen opens later, and only if the session is found
     * in the database.
     */
    private void openItemSession(com.evrovan.teemo.translatepen.business.home.helper.TransferItem item) {
        TransferDetailDialogFragment.openShorthandDetail(requireActivity(), item.remoteId, item.userId);
        dismiss();
    }

    /**
     * Running items are passed to setControllerProgress. Wait and Pause items go through
     * getControllerProgress, whose codes 1, 3 and 4 show the same toasts as onStartClick. Items in
     * other states are ignored.
     */
    private void handleItemAction(String sourceId, com.evrovan.teemo.translatepen.business.home.helper.TransferItem item) {
        if (item.status == TransferStatus.Running) {
            viewModel.setControllerProgress(sourceId, item.remoteId);
        } else if (item.status == TransferStatus.Wait || item.status == TransferStatus.Pause) {
            int ret = viewModel.getControllerProgress(sourceId, item.remoteId);
            switch (ret) {
                case 1:
                    Toast.makeText(getContext(), getString(R.string.recording_toast), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(getContext(), getString(R.string.start_download_warn), Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(getContext(), getString(R.string.resume_error_u_disk), Toast.LENGTH_SHORT).show();
                    break;
                default:
            }
        }
    }

    private void updateTabIcon(TransferItem item) {
        // Tabs exist only when there are two or more controllers, so there is no icon to update
        // otherwise.
        if (controllerIds.length < 2) {
            return;
        }

        int index = indexOfController(item.sourceId);
        if (index < 0) {
            return;
        }

        ImageView statusIcon = findStatusIcon(multiTitleContainer.getChildAt(index));
        if (item.transferStatus == TransferStatus.Stopped) {
            statusIcon.setVisibility(View.VISIBLE);
            // A stopped controller shows a finish badge when its errorCount is 0 and an error
            // badge otherwise. Any other state hides the badge.
            statusIcon.setImageResource(item.errorCount == 0 ? R.drawable.ic_transfer_corner_finish : R.drawable.ic_transfer_corner_error);
        } else {
            statusIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void selectTab(int index) {
        // The index is set before refreshTransfers, because that method reads selectedIndex to
        // choose the item.
        selectedIndex = index;

        // Refresh message and action button for the selected controller
        refreshTransfers(viewModel.getTransferItems().getValue());

        for (int listIndex = 0; listIndex < controllerIds.length; listIndex++) {
            // Only the selected list is visible. Tab selection is toggled only when tabs were
            // created.
            listContainer.getChildAt(listIndex).setVisibility(index == listIndex ? View.VISIBLE : View.INVISIBLE);
            if (controllerIds.length > 1) {
                multiTitleContainer.getChildAt(listIndex).setSelected(index == listIndex);
            }
        }
    }

    private void updateItemState(int index, @Nullable TransferBatch data) {
        // The list child at index matches controllerIds[index] because lists were added in that
        // order. A null batch is still passed to the adapter.
        RecyclerView recyclerView = (RecyclerView) listContainer.getChildAt(index);
        TransferDetailAdapter adapter = (TransferDetailAdapter) recyclerView.getAdapter();
        adapter.setData(data);
    }

    private TextView findTitleView(View parent) {
        return parent.findViewById(R.id.tv_transfer_item_title);
    }

    private ImageView findTypeIcon(View parent) {
        return parent.findViewById(R.id.iv_transfer_item_type);
    }

    private ImageView findStatusIcon(View parent) {
        return parent.findViewById(R.id.iv_transfer_item_status);
    }

    /**
     * Returns -1 when the ids have not been built, or have already been cleared, and when no id
     * matches.
     */
    private int indexOfController(String sourceId) {
        if (controllerIds == null) {
            return -1;
        }

        for (int listIndex = 0; listIndex < controllerIds.length; listIndex++) {
            if (Objects.equals(sourceId, controllerIds[listIndex])) {
                return listIndex;
            }
        }

        return -1;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        messageView = null;
        actionButton = null;
        singleTitleView = null;
        multiTitleContainer = null;
        listContainer = null;

        // Removal is needed because the registrations were made against the activity. Without it,
        // later updates would reach views that are now null.
        viewModel.getTransferItems().removeObserver(listObserver);

        for (Pair<LiveData<TransferBatch>, Observer<TransferBatch>> observedItem : observedData) {
            observedItem.first.removeObserver(observedItem.second);
        }
        observedData.clear();

        // With the ids cleared, indexOfController returns -1 until populateViews runs again.
        controllerIds = null;
    }

    /**
     * Returns "" when there are no arguments or no stored id, which selects the first tab.
     */
    private String getControllerId() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return "";
        }

        return bundle.getString(ARG_KEY_CONTROLLER_ID, "");
    }

    /**
     * Only a weak reference to the activity reaches the background thread, and the application
     * context is used for the database, so the query does not keep the activity alive.
     */
    private static void openShorthandDetail(Activity activity, int checkId, String userId) {
        WeakReference<Activity> activityWeakRef = new WeakReference<>(activity);
        Context activityContext = activity.getApplicationContext();
        // A plain thread keeps the database lookup off the main thread.
        new Thread(() -> loadSessionAndOpen(activityContext, userId, checkId, activityWeakRef)).start();
    }

    private static void loadSessionAndOpen(Context context, String userId, int checkId, WeakReference<Activity> activityWeakRef) {
        // The session is looked up by userId and checkId. If no session matches, nothing opens.
        Session session = MyDatabase.Companion.getInstance(context).getSessionDao().getSession(userId, checkId);
        if (session == null) {
            return;
        }

        // Starting the activity is posted to the main looper, because this method runs on the
        // background thread.
        new Handler(Looper.getMainLooper()).post(() -> startDetailActivity(activityWeakRef, session));
    }

    private static void startDetailActivity(WeakReference<Activity> activityWeakRef, Session session) {
        Activity activity = activityWeakRef.get();
        // The activity may have been destroyed while the query ran; in that case nothing is
        // started.
        if (activity == null) {
            return;
        }

        activity.startActivity(ShorthandDetailActivity.Companion.newIntent(activity, session, 0, new SpeedUpItem()));
    }

    /**
     * Any source id other than the two cloud controllers gets the hardware icon.
     */
    private static int getIconRes(String sourceId) {
        switch (sourceId) {
            case "upload-to-cloud-controller":
                return R.drawable.ic_transfer_upload;
            case "download-from-cloud-controller":
                return R.drawable.ic_transfer_download;
            default:
                return R.drawable.ic_transfer_hardware;
        }
    }

    /**
     * Ranks hardware controllers first, then the upload controller, then the download controller.
     */
    private static int getSortOrder(String sourceId) {
        switch (sourceId) {
            case "upload-to-cloud-controller":
                return 2;
            case "download-from-cloud-controller":
                return 3;
            default:
                return 1;
        }
    }
}
