package com.evrovan.teemo.selectabletextview;

import java.util.ArrayList;

/**
 * Callback that is invoked when an action is performed.
 */
public interface SelectionCallback {

    /**
     * 按住时回调，可以在这里进行UI状态的改变
     */
    void onSelectionStarted();

    /**
     * 选中区域结束的回调，可以在这里进行UI状态的改变
     *
     * @param selectionInfo 选中的起始位置，及内容
     */
    void onSelectionCreated(SelectionInfo selectionInfo);

    /**
     * 隐藏弹窗时回调，可以在这里进行UI状态的改变
     *
     * @param selectionInfo 选中的起始位置，及内容
     */
    void onSelectionDismissed(SelectionInfo selectionInfo);

    /**
     * 清除选中区域时的回调，可以在这里进行UI状态的改变
     */
    void onSelectionCleared();

    /**
     * 选中区域发生变化时回调
     *
     * @param selectionInfo 选中的起始位置，及内容
     */
    void onSelectionUpdated(SelectionInfo selectionInfo);

    /**
     * 选中区域所占行数发生变化
     *
     * @param highlightLines 选中区域所占的行
     */
    void onHighlightLinesChanged(ArrayList<Integer> highlightLines);

}
