/*
 * Base for wrappers whose equality, hash and content comparison are all delegated to the wrapped
 * bean.
 */
package com.mx.welvilor.module;

import com.mx.welvilor.utils.ContentComparable;

public abstract class BeanWrapper<T extends ContentComparable> implements ContentComparable {
    public T bean;

    public void updateBean(T newBean) {
        this.bean = newBean;
    }

    public T getBean() {
        return bean;
    }

    @Override
    public int hashCode() {
        return this.bean.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // The other object must be of exactly the same class, so wrappers of two different
        // subclasses are never equal, even around the same bean.
        if (obj == null || !obj.getClass().equals(getClass())) return false;


        return ((BeanWrapper) obj).bean.equals(this.bean);
    }

    @Override
    public boolean sameAs(Object other) {
        if (other == null || !other.getClass().equals(getClass())) return false;

        return ((BeanWrapper) other).bean.sameAs(this.bean);
    }
}
