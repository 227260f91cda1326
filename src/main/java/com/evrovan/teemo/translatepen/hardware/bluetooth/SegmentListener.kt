package com.evrovan.teemo.translatepen.hardware.bluetooth

interface SegmentListener {
    /**
     * 分包的 position 位置接收
     *
     * @param currentPosition 接收到的 position （从0计数）
     * @param totalPosition   总共的分包数量
     */
    fun onSegmentReceived(currentPosition: Int, totalPosition: Int)

    /**
     * Reports offsets along with the segment position. Positions count from 0, so the last of 5
     * segments arrives as 4.
     */
    fun onSegmentRange(currentOffset: Int, receivedOffeset: Int, currentPosition: Int, totalPosition: Int)

    /**
     * 分包的 position 位置确认在最小确认区间
     *
     * @param currentPosition 接收到的 position （从0计数）
     * @param totalPosition   总共的分包数量
     */
    fun onSegmentAck(currentPosition: Int, totalPosition: Int)

    /**
     * 数据错误
     *
     * @param currentPosition 接收到的 position （从0计数）
     * @param totalPosition   总共的分包数量
     */
    fun onSegmentError(currentPosition: Int, totalPosition: Int)
}
