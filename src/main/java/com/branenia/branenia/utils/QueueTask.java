/*
 * Value object of a type and a parameter map. Equality and hashing both use type plus params, so
 * two tasks with the same type and equal maps count as one. That lets a parsed copy find and
 * remove the stored task.
 */
package com.branenia.branenia.utils;

import java.util.Map;

/**
 * One pending report of TaskQueueManager: the report type (1 = bind failed, else bind failed
 * reason) and its request parameters. Stored in the queue's JSON list, so it keeps a no-argument
 * constructor and setters for the parser, and compares by value so a parsed copy can be removed.
 */
public class QueueTask {
    private int type;
    private Map<String, Object> params;

    public QueueTask() {
    }

    public QueueTask(int type, Map<String, Object> params) {
        this.type = type;
        this.params = params;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QueueTask task = (QueueTask) o;
        if (type != task.type) return false;
        // Map equality compares entries, so neither key order nor map class matters; a null map
        // equals only another null map.
        return params != null ? params.equals(task.params) : task.params == null;
    }

    @Override
    public int hashCode() {
        // Agrees with equals; for example, type 1 with null params hashes to 31. Changing params
        // after the task is in a hashed collection changes its hash.
        return 31 * type + (params != null ? params.hashCode() : 0);
    }
}
