/*
 * Contract for keeping exception reports as text rows keyed by integer id.
 */
package com.talletia.feedback.cache;

import java.util.ArrayList;

public interface ExceptionStore {
    long insert(String body);

    @SuppressWarnings("rawtypes")
    ArrayList listIds();

    String getContent(Integer id);

    int delete(Integer id);
}
