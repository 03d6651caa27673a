package com.ixvera.launchersub.ui.chat;

/**
 * 处理声音录制时的状态显示
 *
 */
public interface RecordListener {
    /**
     * 录制结束处理
     *
     * @param record 最终录制的声音的记录对象
     */
    public void finishRecord(Record record);

    /**
     * 录制过程中的回调处理
     *
     * @param totalLength 录音的长度
     */
    public void recording(long totalLength);
}
