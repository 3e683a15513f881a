package com.zh.bt.scale.widget;

/**
 * 加载完成回调：列表等待中的加载结束后调用
 */
public interface LoadFinishCallBack {
    /**
     * @param isLoadingMore the list's loading state after the load; false lets the next scroll
     *                      to the last item ask for another page
     */
    void loadFinish(boolean isLoadingMore);
}
