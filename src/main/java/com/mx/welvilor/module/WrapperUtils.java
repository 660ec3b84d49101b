/*
 * Scans a mixed list in order and returns the first element of the given wrapper class whose bean
 * equals the given bean by equals. Null elements and elements of other types are skipped, and null
 * is returned when nothing matches.
 */
package com.mx.welvilor.module;

import com.mx.welvilor.utils.ContentComparable;

import java.util.List;

public class WrapperUtils {

    public static <Bean extends ContentComparable,
            Wrapper extends BeanWrapper<Bean>> Wrapper findMatchWrapper(List data, Bean bean, Class<? extends Wrapper> wClazz) {
        for (Object obj : data) {
            if (obj != null && wClazz.isInstance(obj)) {
                Wrapper w = (Wrapper) obj;
                if (w.getBean().equals(bean)) {
                    return w;
                }
            }
        }
        return null;
    }
}
