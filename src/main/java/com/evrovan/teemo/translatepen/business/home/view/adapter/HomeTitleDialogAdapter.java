/*
 * Renders a list of filter options in a RecyclerView as header rows and selectable rows. An option
 * whose classify and sort types are both UNDEFINED becomes a header showing only its title. Any
 * other option becomes a select row, and its text colour and check icon show whether its state is
 * above zero. Tapping a select row passes that option's classify and sort types to the listener.
 * The adapter never changes an option's state itself, and it keeps the caller's list as given, so
 * the caller updates the options and notifies the adapter.
 */
package com.evrovan.teemo.translatepen.business.home.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.view.fragment.HomeTitlePopup;
import com.evrovan.teemo.translatepen.room.HomeClassifyType;
import com.evrovan.teemo.translatepen.room.HomeSortType;

import java.util.List;

public class HomeTitleDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<HomeTitlePopup.FilterOption> items;
    private Context context;
    private int highlightColor;
    private int normalColor;
    private OnItemSelectListener onItemSelectListener;

    public HomeTitleDialogAdapter(Context context, List<HomeTitlePopup.FilterOption> items) {
        this.items = items;
        this.context = context;
        // Both colours are looked up once here, and bindSelectItem reuses them for every row.
        highlightColor = context.getResources().getColor(R.color._ff7b11);
        normalColor = context.getResources().getColor(R.color.black);
    }

    /**
     * Must be set before any select row can be tapped, because handleSelectClick calls it without
     * checking for null.
     */
    public void setOnItemSelectListener(OnItemSelectListener listener) {
        onItemSelectListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A select holder is built first and replaced only for view type 1, so every other type
        // value yields a select row.
        RecyclerView.ViewHolder holder = new SelectItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_home_title_select, parent, false));
        if (viewType == 1) {
            holder = new TitleItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_home_title_title, parent, false));
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        HomeTitlePopup.FilterOption filterOption = items.get(position);
        // For example, an option with classifyType UNDEFINED and sortType UNDEFINED returns 1, a
        // header, while a sort-only option returns 2.
        return filterOption.classifyType == HomeClassifyType.UNDEFINED && filterOption.sortType == HomeSortType.UNDEFINED ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HomeTitlePopup.FilterOption item = items.get(position);
        // Dispatches on the holder's class rather than on the view type; this agrees because
        // onCreateViewHolder builds a TitleItemHolder only for type 1.
        if (holder instanceof TitleItemHolder) {
            bindTitleItem(item, (TitleItemHolder) holder);
        } else {
            bindSelectItem(item, (SelectItemHolder) holder);
        }
    }

    private void bindTitleItem(HomeTitlePopup.FilterOption item, @NonNull TitleItemHolder holder) {
        holder.label.setText(item.title);
    }

    private void bindSelectItem(HomeTitlePopup.FilterOption item, @NonNull SelectItemHolder holder) {
        holder.label.setText(item.title);
        // A state above zero counts as selected: a state of 1 gives the highlight colour and a
        // visible check, while 0 or less gives black and an INVISIBLE icon that still keeps its
        // space.
        holder.label.setTextColor(item.state > 0 ? highlightColor : normalColor);
        holder.checkIcon.setVisibility(item.state > 0 ? View.VISIBLE : View.INVISIBLE);
        // The click listener is rebound on every bind, so a recycled row always reports the option
        // now at its position.
        holder.container.setOnClickListener(view -> handleSelectClick(item, view));
    }

    private void handleSelectClick(HomeTitlePopup.FilterOption item, View view) {
        // Only the two types are reported; the highlight changes once the caller updates
        // item.state and the rows are bound again.
        onItemSelectListener.onItemSelected(item.classifyType, item.sortType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class SelectItemHolder extends RecyclerView.ViewHolder {
        private TextView label;
        private ImageView checkIcon;
        private ConstraintLayout container;

        public SelectItemHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.tv_home_title_select);
            checkIcon = (ImageView) itemView.findViewById(R.id.iv_home_title_select);
            container = (ConstraintLayout) itemView.findViewById(R.id.cl_home_title_item);
        }
    }

    class TitleItemHolder extends RecyclerView.ViewHolder {
        private TextView label;

        public TitleItemHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.tv_home_title_title);
        }
    }

    public interface OnItemSelectListener {
        void onItemSelected(@NonNull HomeClassifyType classify, @NonNull HomeSortType type);
    }
}
