package com.zenterio.harpie.interfaces;

import com.zenterio.harpie.newModel.Task;

/**
 * Told when a task's status has been changed.
 */
public interface TaskStatusChangeListener {
    void onTaskStatusChange(Task task);
}
