/*
 * Stacks bar views built by a BarAdapter from a keyed BarData list and animates them between two
 * arrangements picked by the expanded flag: an offset card stack when it is true, a vertical
 * column above the bottom margin when it is false. setDataList diffs the new list against the data
 * tagged on each child and queues one action per key. refreshLayout takes one action at a time,
 * and each action's animation calls refreshLayout again when it finishes, so actions run one after
 * another. Nothing is laid out until the parent has a nonzero size, and the group's own size goes
 * through the SelfLayoutController.
 */
package com.evrovan.teemo.translatepen.business.home.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.evrovan.teemo.translatepen.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BarGroupView extends FrameLayout {
    /**未展开时,条形与条形的间隔*/
    private int unfoldMutualGap;
    /**折叠后横向的微小偏移*/
    private int foldHorizontalGap;
    /**折叠后纵向的微小偏移*/
    private int foldVerticalGap;
    /**离父容器底部的固定边距*/
    private int baseBottomMargin;
    /**
     * Subtracted on both sides of containerWidth to give each bar's width.
     */
    private int barHorizontalMargin;
    //未展开时,条形的高度
    private int barHeight;
    /**
     * Base translationY shared by all children; the layout methods change it and shift every child
     * by the same delta, so the bars keep their spacing.
     */
    private int translationOffset;

    /**
     * When true, bars are drawn as a stack offset by the fold gaps; when false, they are laid out
     * one above another with unfoldMutualGap between them.
     */
    private boolean expanded;
    /**
     * Set from animation start until finishAnimation; refreshLayout and both click handlers return
     * early while it is true.
     */
    private boolean animating;
    /**
     * Parent size captured by the global layout listener in setAdapter; both values are positive
     * once layoutPending is false.
     */
    private int containerWidth;
    private int containerHeight;

    private SelfLayoutController selfLayoutController;
    private OnBarItemClickedListener onBarItemClickedListener;
    private BarAdapter adapter;

    /**key: barData.key, value: 行为*/
    private Map<String, BarAction> pendingActions = new LinkedHashMap<>();
    /**
     * Expand or collapse step, always taken before any keyed action in pendingActions.
     */
    private BarAction pendingNonDataAction;

    /**
     * Blocks refreshLayout until the parent first reports a positive width and height.
     */
    private boolean layoutPending = true;
    /**
     * Posted 5 seconds after the last touch, or run at once by resetAutoFold.
     */
    private Runnable autoFoldTask = this::autoExpand;


    /**
     * Each constructor ends in init, so the background and its click listener exist however the
     * view is inflated.
     */
    public BarGroupView(@NonNull Context context) {
        super(context);
        init();
    }

    public BarGroupView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarGroupView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BarGroupView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Needs at least two bars; queues the ExpandAction as the next step, so it runs ahead of any
     * data actions.
     */
    private void autoExpand(){
        if(!expanded && getChildCount() >= 2){
            setPendingNonDataAction(new ExpandAction());
            refreshLayout();
        }
    }

    private void init() {
        // Black background starting at alpha 0, so animateToState can fade it toward 50 of 255 for
        // the dim effect.
        setBackgroundColor(Color.BLACK);
        getBackground().setAlpha(0);
        setOnClickListener(this::onBackgroundClicked);
    }

    private void onBackgroundClicked(View view){
        if(animating){
            return;
        }
        // A tap on the background only stacks bars that are spread out, and only when there are
        // two or more of them.
        if(!expanded){
            if(getChildCount() > 1){
                setPendingNonDataAction(new ExpandAction());
                refreshLayout();
            }
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void setOnBarItemClickedListener(OnBarItemClickedListener listener){
        this.onBarItemClickedListener = listener;
    }

    public void resetAutoFold(){
        // Cancels the pending timer and runs the task at once; it is not posted again until the
        // next touch.
        removeCallbacks(autoFoldTask);
        autoFoldTask.run();
    }

    public void setAdapter(BarAdapter adapter){
        if(adapter == null){
            throw new IllegalArgumentException("Param error. (adapter == null");
        }
        this.adapter = adapter;
        // Each call adds another listener. A listener keeps firing until the parent is a View with
        // positive width and height, then removes itself and runs the first layout.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                ViewParent parent = getParent();
                if(parent instanceof View){
                    containerWidth = ((View) parent).getWidth();
                    containerHeight = ((View)parent).getHeight();
                    if(containerHeight > 0 && containerWidth > 0){
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        layoutPending = false;
                        refreshLayout();
                    }
                }
            }
        });
    }

    public void setUnfoldMutualGap(int unfoldMutualGap) {
        this.unfoldMutualGap = unfoldMutualGap;
    }

    public void setFoldMutualGap(int foldHorizontalGap, int foldVerticalGap) {
        this.foldHorizontalGap = foldHorizontalGap;
        this.foldVerticalGap = foldVerticalGap;
    }

    public void setBaseBottomMargin(int baseBottomMargin) {
        this.baseBottomMargin = baseBottomMargin;
    }

    public void setBarHorizontalMargin(int barHorizontalMargin){
        this.barHorizontalMargin = barHorizontalMargin;
    }

    public void setBarHeight(int barHeight) {
        this.barHeight = barHeight;
    }

    public void setSelfLayoutController(SelfLayoutController selfLayoutController) {
        if(selfLayoutController == null){
            throw new IllegalArgumentException("Params error. selfLayoutController == null");
        }
        this.selfLayoutController = selfLayoutController;
    }

    /**调度方法*/
    public <T extends BarData> void setDataList(List<T> dataList){
        if(adapter == null){
            throw new IllegalStateException("Pls. Set adapter first");
        }
        // A null list counts as empty, which queues a RemoveViewAction for every existing bar.
        List<T> nonNullList = dataList == null ? new ArrayList<T>(): dataList;

        // On a duplicate key the later item replaces the earlier one but keeps the earlier one's
        // place in the order.
        Map<String, T> newDataMap = new LinkedHashMap<>(nonNullList.size());
        for(T data : nonNullList){
            newDataMap.put(data.key, data);
        }
        // Drops queued additions whose key is gone from the new list, so a bar that was never
        // created is not created later.
        Iterator<Map.Entry<String, BarAction>> queued = pendingActions.entrySet().iterator();
        while(queued.hasNext()){
            Map.Entry<String, BarAction> entry = queued.next();
            if(entry.getValue() instanceof AddDataAction && !newDataMap.containsKey(entry.getKey())){
                queued.remove();
            }
        }
        // Each child must carry a BarData tag (set in addBarView); removing matched keys leaves
        // only keys that have no bar yet.
        for(int i = 0; i < getChildCount(); i++){
            BarData oldBarData = (BarData) getChildAt(i).getTag(R.id.bar_group_data);
            BarData newData = newDataMap.remove(oldBarData.key);
            if(newData == null){
                //Old data too much.
                addPendingAction(oldBarData.key, new RemoveViewAction(getChildAt(i)));
            }else{
                // A replace check comes before a rebind check; if both return false, no action is
                // queued for that key.
                if(newData.requiresReplace(oldBarData)){
                    addPendingAction(newData.key, new ReplaceDataAction(getChildAt(i), newData));
                }else{
                    if(newData.canRebind(oldBarData)){
                        addPendingAction(newData.key, new RebindAction(getChildAt(i), newData));
                    }
                }
            }
        }
        // Bars with new keys are queued in the order of the new list.
        Collection<T> leftOvers = newDataMap.values();
        for(T data : leftOvers){
            addPendingAction(data.key, new AddDataAction(data));
        }
        refreshLayout();
    }

    private void addPendingAction(String key, BarAction action) {
        // A later action for the same key overwrites the earlier one but keeps its position in the
        // queue.
        pendingActions.put(key, action);
    }

    private void setPendingNonDataAction(BarAction action){
        this.pendingNonDataAction = action;
    }

    private void refreshLayout() {
        if(animating || layoutPending){
            return;
        }

        // With nothing queued, the bars settle into their final arrangement; otherwise
        // layoutExpanded first gives the group the full container, so the action can animate
        // anywhere in it.
        BarAction barAction = takePendingAction();
        if(barAction == null){
            // With the expanded flag set, or with one bar or none, the compact layoutFolded sizing
            // is used.
            if(expanded || getChildCount() <= 1 ){
                layoutFolded();
            }else{
                layoutExpanded();
            }
        }else{
            layoutExpanded();
            barAction.perform();
        }
    }

    private BarAction takePendingAction() {
        if(pendingNonDataAction != null){
            BarAction result = pendingNonDataAction;
            setPendingNonDataAction(null);
            return result;
        }
        // Keyed actions come out in the order they were first queued.
        Iterator<Map.Entry<String, BarAction>> it = pendingActions.entrySet().iterator();
        if(!it.hasNext()){
            return null;
        }
        String key = it.next().getKey();
        return pendingActions.remove(key);
    }

    private void addBarView(BarData data){
        // Data and holder are stored as tags, so clicks, rebinds and later diffs can find them
        // from the view alone.
        BarHolder barHolder = adapter.createHolder(this);
        adapter.bindHolder(barHolder, data);
        barHolder.itemView.setTag(R.id.bar_group_data, data);
        barHolder.itemView.setTag(R.id.bar_group_holder, barHolder);

        // Example: containerWidth 1080 and barHorizontalMargin 24 give a bar 1032 wide.
        LayoutParams params = new LayoutParams(containerWidth - barHorizontalMargin * 2, barHeight);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        addView(barHolder.itemView, params);

        // A new view goes last in child order, so reverseIndex is 0 and its target is the bottom
        // slot. When stacked, it starts there at alpha 0 and fades in. Otherwise it starts one bar
        // height plus gap lower and slides up.
        if(expanded){
            barHolder.itemView.setTranslationY(translationOffset);
            barHolder.itemView.setAlpha(0);
        }else{
            barHolder.itemView.setTranslationY(barHeight + unfoldMutualGap + translationOffset);
        }
        barHolder.itemView.setOnClickListener(this::onBarClicked);
    }

    private void onBarClicked(View view) {
        if(animating){
            return;
        }
        // Spreads the stack when a bar is tapped; a single bar, or bars already spread out, pass
        // the tap to the listener with the tagged data and holder.
        if(getChildCount() > 1 && expanded){
            //该展开了
            setPendingNonDataAction(new CollapseAction(false));
            refreshLayout();
        }else{
            //回调到上层
            if(onBarItemClickedListener != null){
                //noinspection unchecked
                onBarItemClickedListener.onClicked((BarData) view.getTag(R.id.bar_group_data), (BarHolder)view.getTag(R.id.bar_group_holder));
            }
        }
    }

    /**BarGroup里的View回到展开状态*/
    private void layoutExpanded() {
        int oldTranslationY = translationOffset;
        // Example: containerHeight 1000, baseBottomMargin 40 and barHeight 100 give 860, the top
        // edge of the bottom slot.
        translationOffset = containerHeight - baseBottomMargin - barHeight;
        shiftChildren(translationOffset - oldTranslationY);
        selfLayoutController.relayout(this, containerWidth, containerHeight, 0);
    }

    /**BarGroup里所有的View回到折叠状态*/
    private void layoutFolded(){
        int oldTranslationY = translationOffset;
        // Example: three bars with foldVerticalGap 10 give an offset of 20 and a height of 100 +
        // 20 = 120, so the first bar sits at 0 and the last at 20.
        translationOffset = Math.max(0, getChildCount() -1) * foldVerticalGap;
        shiftChildren(translationOffset - oldTranslationY);
        // For zero bars the height passed on is 0.
        selfLayoutController.relayout(this, containerWidth,
                barHeight * Math.min(1, getChildCount()) + foldVerticalGap * Math.max(0, getChildCount() - 1),
                baseBottomMargin);
    }

    /**
     * Moves every child by the same amount, keeping their relative positions.
     */
    private void shiftChildren(int delta){
        for(int i = 0; i < getChildCount(); i++){
            View child = getChildAt(i);
            child.setTranslationY(child.getTranslationY() + delta);
        }
    }

    /**
     * 收集所有子View当前的 translationX, translationY, scaleX, scaleY, alpha 属性值及其与目标值之差，
     * 动画中按进度不断更新所有属性。Final状态直接设为 targetXXXForIndex 方法的结果。
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void animateToState(final boolean automaticallyExpanded) {
        float[] lastTransX = new float[getChildCount()];
        float[] lastTransY = new float[getChildCount()];
        float[] lastScaleX = new float[getChildCount()];
        float[] lastScaleY = new float[getChildCount()];
        float[] lastAlpha = new float[getChildCount()];
        int lastAlphaBg = getBackground().getAlpha();

        float[] addTransX = new float[getChildCount()];
        float[] addTransY = new float[getChildCount()];
        float[] addScaleX = new float[getChildCount()];
        float[] addScaleY = new float[getChildCount()];
        float[] addAlpha = new float[getChildCount()];
        // The automaticallyExpanded flag only affects the background target.
        int targetAlphaBg = targetBackgroundAlpha(automaticallyExpanded);
        int addAlphaBg = targetAlphaBg - lastAlphaBg;
        // A background change of 1 or less does not count as a change by itself.
        boolean animate = Math.abs(addAlphaBg) > 1;

        for(int i = 0; i < getChildCount(); i++){
            lastTransX[i] = getChildAt(i).getTranslationX();
            lastTransY[i] = getChildAt(i).getTranslationY();
            lastScaleX[i] = getChildAt(i).getScaleX();
            lastScaleY[i] = getChildAt(i).getScaleY();
            lastAlpha[i] = getChildAt(i).getAlpha();

            addTransX[i] = targetTranslationXForIndex(i) - lastTransX[i];
            addTransY[i] = targetTranslationYForIndex(i) - lastTransY[i];
            addScaleX[i] = targetScaleXForIndex(i) - lastScaleX[i];
            addScaleY[i] = targetScaleYForIndex(i) - lastScaleY[i];
            addAlpha[i] = targetAlphaForIndex(i) - lastAlpha[i];
            if(!animate){
                // Stays true once any child has a nonzero difference in any property.
                animate =! (addTransX[i] == 0 && addTransY[i] == 0 && addScaleX[i] == 0 && addScaleY[i] == 0 && addAlpha[i] == 0);
            }
        }
        if(!animate){
            // Nothing to move, so the next queued step or the final layout runs at once and
            // animating stays false.
            refreshLayout();
            return;
        }
        animating = true;

        // The animated value climbs to 1 and is used directly as the progress fraction.
        ValueAnimator changeAnimator = ValueAnimator.ofFloat(1f);
        changeAnimator.setInterpolator(new DecelerateInterpolator());
        changeAnimator.setDuration(300);
        changeAnimator.addUpdateListener(animation-> updateAnimationFrame(lastTransX, addTransX, lastTransY, addTransY,
                lastScaleX, addScaleX, lastScaleY, addScaleY, lastAlpha, addAlpha, lastAlphaBg, addAlphaBg, animation));


        // Scheduled 1 ms after the 300 ms duration, so the end values are set exactly and
        // animating is cleared even if the animator delivers no last frame.
        postDelayed(()-> finishAnimation(changeAnimator, lastTransX, addTransX, lastTransY, addTransY,
                lastScaleX, addScaleX, lastScaleY, addScaleY, lastAlpha, addAlpha, lastAlphaBg, addAlphaBg), 300 + 1);
        changeAnimator.start();
    }

    private void updateAnimationFrame(float[] lastTransX, float[] addTransX, float[] lastTransY, float[] addTransY,
                                      float[] lastScaleX, float[] addScaleX, float[] lastScaleY, float[] addScaleY,
                                      float[] lastAlpha, float[] addAlpha, int lastAlphaBg, int addAlphaBg, ValueAnimator animation) {
        float fraction = (float) animation.getAnimatedValue();
        // The arrays are indexed by child position, so the number and order of children must stay
        // the same until finishAnimation.
        for(int i = 0; i < getChildCount(); i++){
            getChildAt(i).setTranslationX(lastTransX[i] + addTransX[i] * fraction);
            getChildAt(i).setTranslationY(lastTransY[i] + addTransY[i] * fraction);
            getChildAt(i).setScaleX(lastScaleX[i] + addScaleX[i] * fraction);
            getChildAt(i).setScaleY(lastScaleY[i] + addScaleY[i] * fraction);
            getChildAt(i).setAlpha(lastAlpha[i] + addAlpha[i] * fraction);
        }
        // The cast truncates, so the background alpha moves in whole steps.
        getBackground().setAlpha((int) (lastAlphaBg + addAlphaBg * fraction));
    }

    private void finishAnimation(ValueAnimator changeAnimator, float[] lastTransX, float[] addTransX, float[] lastTransY, float[] addTransY,
                                 float[] lastScaleX, float[] addScaleX, float[] lastScaleY, float[] addScaleY, float[] lastAlpha, float[] addAlpha,
                                 int lastAlphaBg, int addAlphaBg) {
        changeAnimator.removeAllUpdateListeners();
        changeAnimator.cancel();
        for(int i = 0; i < getChildCount(); i++){
            getChildAt(i).setTranslationX(lastTransX[i] + addTransX[i]);
            getChildAt(i).setTranslationY(lastTransY[i] + addTransY[i]);
            getChildAt(i).setScaleX(lastScaleX[i] + addScaleX[i]);
            getChildAt(i).setScaleY(lastScaleY[i] + addScaleY[i]);
            getChildAt(i).setAlpha(lastAlpha[i] + addAlpha[i]);
        }
        getBackground().setAlpha(lastAlphaBg + addAlphaBg);
        animating = false;
        // Runs the next queued step, or the final layout when the queue is empty.
        refreshLayout();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 每次触摸后重新计时，5秒无操作后执行autoFoldTask
        removeCallbacks(autoFoldTask);
        // Touches inside child bars also pass here, so any touch restarts the 5-second timer.
        postDelayed(autoFoldTask, 5000);
        return super.dispatchTouchEvent(ev);
    }

    private int targetBackgroundAlpha(boolean willExpanded){
        // Dims only when the result is two or more spread-out bars and the caller has not flagged
        // an automatic expansion; AddDataAction sets that flag when the second bar arrives,
        // because an ExpandAction follows.
        if(!expanded  && !willExpanded && getChildCount() >= 2 ){
            return 50;
        }
        return 0;
    }

    private float targetScaleXForIndex(int index){
        if(expanded){
            // Bars higher in the stack shrink by two fold gaps per step; example: containerWidth
            // 1000, foldHorizontalGap 20 and reverseIndex 2 give 960 / 1000 = 0.96.
            return (float)(containerWidth - foldHorizontalGap * 2 * reverseIndex(index))/(float)containerWidth;
        }else{
            return 1;
        }
    }

    private float targetScaleYForIndex(int index){
        return 1;
    }

    private float targetTranslationXForIndex(int index){
        return 0;
    }

    private float targetTranslationYForIndex(int index){
        if(expanded){
            // Each bar earlier in child order sits one foldVerticalGap higher; with offset 860 and
            // gap 10, three bars target 840, 850 and 860.
            return translationOffset + (-foldVerticalGap * reverseIndex(index));
        }else{
            // Each earlier bar sits one bar height plus gap higher; with offset 860, barHeight 100
            // and gap 20, three bars target 620, 740 and 860.
            return translationOffset + -(unfoldMutualGap + barHeight)* reverseIndex(index);
        }
    }

    private int reverseIndex(int index){
        // The last child gets 0 and the first gets getChildCount() - 1, so newer bars sit at the
        // bottom.
        return getChildCount() - index - 1;
    }

    private float targetAlphaForIndex(int index){
        return 1f;
    }

    private class ExpandAction extends BarAction{
        @Override void perform() {
            // The flag is set before animating, so the targets use the stacked formulas.
            expanded = true;
            animateToState(false);
        }
    }

    private class CollapseAction extends BarAction{
        private final boolean expand;
        private CollapseAction(boolean expand){
            this.expand = expand;
        }
        @Override void perform() {
            expanded = false;
            // The constructor flag is passed through only to pick the background target.
            animateToState(expand);
        }

    }

    private class ReplaceDataAction extends BarAction{
        final View view;
        final BarData data;
        private ReplaceDataAction(View view, BarData data){
            this.view = view;
            this.data = data;
        }
        @Override void perform() {
            // If the bars are spread out, or the view is already last, the data is rebound in
            // place; otherwise the bar is rebuilt at the end of the child order, so it moves to
            // the bottom of the stack.
            if(!expanded || indexOfChild(view) == getChildCount() - 1){
                ///最后一条，本来就在最后
                new RebindAction(view, data).perform();
            }else{
                removeView(view);
                addBarView(data);
                animateToState(false);
            }
        }

    }

    private class RebindAction extends BarAction{
        final View view;
        final BarData data;
        private RebindAction(View view, BarData data){
            this.view = view;
            this.data = data;
        }
        @Override void perform() {
            //noinspection unchecked
            BarHolder barHolder = (BarHolder)view.getTag(R.id.bar_group_holder);
            // The tag is updated as well, so the next setDataList diff compares against this data.
            adapter.bindHolder(barHolder, data);
            barHolder.itemView.setTag(R.id.bar_group_data, data);
            // No animation here; refreshLayout goes straight on to the next queued step.
            refreshLayout();
        }
    }

    private class RemoveViewAction extends BarAction{
        final View view;
        private RemoveViewAction(View view){
            this.view = view;
        }
        @Override void perform() {
            removeView(view);
            // With one bar or none left, the flag is cleared so the final layout uses the
            // single-bar sizing.
            if(getChildCount() <= 1){
                expanded = false;
            }
            animateToState(false);
        }
    }

    private class AddDataAction extends BarAction{
        final BarData data;
        private AddDataAction(BarData data){
            this.data = data;
        }
        @Override void perform() {
            addBarView(data);
            animateToState(getChildCount() == 2);
            // The expand step is queued once the second bar is added, and the next refreshLayout
            // takes it ahead of any keyed actions.
            if(getChildCount() == 2){
                setPendingNonDataAction(new ExpandAction());
            }
        }
    }

    /**
     * One queued step; refreshLayout calls perform after layoutExpanded, and each subclass ends by
     * calling refreshLayout, directly or through the animation.
     */
    private abstract static class BarAction {
        abstract void perform();
    }

    /**BarView数据基类，包含一个key用于Diff运算*/
    public static abstract class BarData{
        /**
         * Matches an item in a new list to the existing bar with the same key; in canRebind and
         * requiresReplace, the argument is the data currently on the bar.
         */
        public final String key;

        public BarData(String key) {
            this.key = key;
        }

        /**是否可以仅重新bind数据*/
        public abstract boolean canRebind(@NonNull BarData other);

        /**更新数据时，是否需要重建BarView*/
        public abstract boolean requiresReplace(@NonNull BarData other);
    }

    public interface OnBarItemClickedListener<T extends BarData, V extends BarHolder>{
        /**
         * @param barData 点击的view的tag data。与传入adapter.bind(barHolder, barData)的data同一实例
         * @param barHolder 点击view对应的holder,为adapter.create方法产生的实例
         */
        void onClicked(T barData, V barHolder);
    }

    /**通用的BarView ViewHolder基类，可以在子类中自由添加属性*/
    public static class BarHolder {
        public final View itemView;
        public BarHolder(View itemView){
            this.itemView = itemView;
        }
    }

    /**根据 BarData data动态产出BarView*/
    public static abstract class BarAdapter<T extends BarData,V extends BarHolder>{

        /**
         * Called once for each bar added, with this group as the container.
         */
        @NonNull
        protected abstract V createHolder(@NonNull ViewGroup container);

        /**
         * Called when a bar is created and again on every rebind with the same holder.
         */
        protected abstract void bindHolder(@NonNull V holder, @NonNull T data);
    }

    /**
     * BarGroupView的大小由其宽、高和BottomMargin决定
     */
    public interface SelfLayoutController{
        /**
         * During actions it receives the full container height and a margin of 0; the final
         * stacked layout passes the computed stack height and baseBottomMargin.
         */
        void relayout(View targetView, int width, int cardHeight, int bottomMarginWhenCollapsed);
    }

}
