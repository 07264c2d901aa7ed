/*
 * Callbacks for a task's lifecycle: submission, removal, and before and after it runs.
 */
package org.pririro.task;

public interface TaskManagerListener {

    void submitted(AbstractTask<?> task);

    void removed(AbstractTask<?> task);

    void beforeExecute(AbstractTask<?> task);

    void afterExecute(AbstractTask<?> task);
}
