package com.zenterio.harpie.interfaces;

import com.zenterio.harpie.newModel.Task;

/**
 * Receives the results of NetworkCall's task requests: fetching the tasks and sending one.
 */
public interface TaskView {
    void showProgress(boolean show);
    void hideProgress();
    void onTaskSavedSuccess(Task task, long id);
    void onFetchTaskSuccess();
    void onFetchTaskFailure(Integer code, String message);
    void onNoTaskUpdate();
}
