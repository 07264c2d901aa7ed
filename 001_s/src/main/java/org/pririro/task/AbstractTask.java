package org.pririro.task;

import java.util.concurrent.Callable;

/**
 * Tarea que produce un resultado de tipo T; TaskManagerListener recibe sus eventos.
 */
public abstract class AbstractTask<T> implements Callable<T> {
}
