/*
 * Shows a drop-down list of sort and classify choices for the home screen and reports the picked
 * row to a listener. The constructor inflates the layout, builds seven FilterOption rows from the
 * stored sort type and the passed classify type, and hands them to HomeTitleDialogAdapter, which
 * calls back onItemSelected. Both a row pick and a tap on the parent layout end in dismiss(),
 * which always calls the listener's onDismiss2 after closing. A pick first sends onSelect, with
 * UNDEFINED values turned into null.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.view.adapter.HomeTitleDialogAdapter;
import com.evrovan.teemo.translatepen.common.view.DropDownPopupWindow;
import com.evrovan.teemo.translatepen.manager.UserManager;
import com.evrovan.teemo.translatepen.room.HomeClassifyType;
import com.evrovan.teemo.translatepen.room.HomeSortType;
import com.evrovan.teemo.translatepen.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeTitlePopup extends DropDownPopupWindow implements HomeTitleDialogAdapter.OnItemSelectListener{
	
	/**
	 * The listener is used with no null check in onItemSelected and dismiss, so
	 * setSelectClassifyListener has to be called before the popup can be picked from or dismissed.
	 */
	private SelectClassifyListener listener = null;
	
	private ConstraintLayout layout ;
	
	public HomeTitlePopup(Context context, HomeClassifyType type) {
		
		super(context);

        View viewHomeTitle = LayoutInflater.from(getContext()).inflate(R.layout.dialog_home_title, null,false);
        RecyclerView homeTitleList = (RecyclerView) viewHomeTitle.findViewById(R.id.dialog_home_title_list);

		layout = (ConstraintLayout) viewHomeTitle.findViewById(R.id.dialog_home_title_parent);

        setContentView(viewHomeTitle);
        setTouchable(true);
        setFocusable(true);
        // Touches outside the popup do not close it, so within this class it closes on a tap on
        // the parent layout, a row pick, or a direct dismiss() call.
        setOutsideTouchable(false);

        // set content
		int sortType = UserManager.Companion.getInstance().getSortType();
		// State 1 marks the current choice, 0 an unmarked choice, and -1 the two rows with no
		// classify or sort type. For example, a stored sort type of 2 marks the edit-time row with
		// 1 and the create-time row with 0, and a value other than 1 or 2 leaves both at 0.
		filterOptions.add(new FilterOption(TimeUtils.Companion.getString(R.string.home_classify), -1, HomeClassifyType.UNDEFINED,HomeSortType.UNDEFINED));
		filterOptions.add(new FilterOption(TimeUtils.Companion.getString(R.string.home_pop_sort_edit_time), sortType == 2 ? 1 : 0,HomeClassifyType.UNDEFINED, HomeSortType.HOMESORT_MODIFY));
		filterOptions.add(new FilterOption(TimeUtils.Companion.getString(R.string.home_pop_sort_create_time), sortType == 1 ? 1 : 0,HomeClassifyType.UNDEFINED, HomeSortType.HOMESORT_CREATE));
		filterOptions.add(new FilterOption(TimeUtils.Companion.getString(R.string.home_session_state), -1,HomeClassifyType.UNDEFINED, HomeSortType.UNDEFINED));
		// Exactly one of these three rows gets state 1 when type matches one of them; UNDEFINED or
		// any other type leaves all three at 0.
		filterOptions.add(new FilterOption(TimeUtils.Companion.getString(R.string.all_record), type == HomeClassifyType.HOMECLASSIFY_ALL ? 1 : 0, HomeClassifyType.HOMECLASSIFY_ALL, HomeSortType.UNDEFINED));
		filterOptions.add(new FilterOption(TimeUtils.Companion.getString(R.string.home_transed_record), type == HomeClassifyType.HOMECLASSIFY_TRANSWRITED ? 1 : 0, HomeClassifyType.HOMECLASSIFY_TRANSWRITED, HomeSortType.UNDEFINED));
		filterOptions.add(new FilterOption(TimeUtils.Companion.getString(R.string.home_notransed_record), type == HomeClassifyType.HOMECLASSIFY_UNTRANSWRITE ? 1 : 0, HomeClassifyType.HOMECLASSIFY_UNTRANSWRITE, HomeSortType.UNDEFINED));

		// set adapter of recycle view
		adapter = new HomeTitleDialogAdapter(getContext(), filterOptions);
		adapter.setOnItemSelectListener(this);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		homeTitleList.setAdapter(adapter);
		homeTitleList.setLayoutManager(layoutManager);
		homeTitleList.setItemAnimator(null);

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMaskClick(v);
			}
		});
	}

    private void onMaskClick(View v) {
        dismiss();
    }


	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);
	}

	@Override
	public void onItemSelected(HomeClassifyType type, HomeSortType sortType) {
		// A row carries either a classify type or a sort type, with the other left UNDEFINED, so
		// the listener gets null for the part that row does not set, then onDismiss2 through
		// dismiss().
		listener.onSelect(type == HomeClassifyType.UNDEFINED ? null : type, sortType == HomeSortType.UNDEFINED ? null : sortType);
		dismiss();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		listener.onDismiss2();
	}

	/**
	 * This initializer runs after super(context) returns and before the constructor body, so the
	 * list already exists when the rows are added.
	 */
	private List<FilterOption> filterOptions = new ArrayList<>();
	private HomeTitleDialogAdapter adapter;

	/**
	 * Plain holder for one row: display text, the state flag described above, and the classify or
	 * sort value it stands for.
	 */
	public class FilterOption{
		FilterOption(String title, int state, HomeClassifyType classifyType, HomeSortType  sortType){
			this.title = title;
			this.state = state;
			this.classifyType = classifyType;
			this.sortType = sortType;
		}

		public String title;
		public int state;
		public HomeClassifyType classifyType;
		public HomeSortType sortType;
	}

	public interface SelectClassifyListener{
		void onSelect(HomeClassifyType type, HomeSortType sortType);
		void onDismiss2();
	}

	public void setSelectClassifyListener(SelectClassifyListener listener){
		this.listener = listener;
	}

}
