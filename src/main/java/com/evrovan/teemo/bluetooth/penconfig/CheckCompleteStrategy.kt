package com.evrovan.teemo.bluetooth.penconfig

/**
 * Per-model rule for deciding when an update counts as complete.
 */
enum class CheckCompleteStrategy{
    /**
     * tr2 更新完数据需要更新完数量
     */
    CKS_TR2,
    /**
     * c1 更新完数据不需要全部更新完或部分更新完
     * c1pro 更新完数据需要部分更新完或更新完数量
     * UnionCard 更新完数据不需要全部更新完或部分更新完
     */
    CKS_C1,
    /**
     * c1 RRO ， 更新完全部更新完或部分更新完
     */
    CKS_C1RRO,
    /**
     * c1max 更新完只需要更新完数量
     */
    CKS_C1MAX

}
