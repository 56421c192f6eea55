package com.pelsalia.utils;

/**
 * A bean that can be rebuilt from its JSON form and written back to it.
 */
public interface Converter {
    Object getObject(String json);

    String getJSON();
}
