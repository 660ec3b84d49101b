package com.mx.welvilor.view.convenientbanner.holder;

/**
 * Makes a new page holder for each page a ConvenientBanner builds.
 */
public interface CBViewHolderCreator<H> {
    H create();
}
