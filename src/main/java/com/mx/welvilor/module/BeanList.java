package com.mx.welvilor.module;

import java.util.List;

/**
 * A page of beans from the server, with the cursor of the next page.
 */
public interface BeanList<T> {

    List<T> list();

    String nextUrl();
}
