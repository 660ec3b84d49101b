package com.mx.welvilor.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.c_2;
import androidx.fragment.app.m;
import androidx.fragment.app.u;

public class FragmentUtils {


    public static void showFragment(m manager, Fragment fragment, String tag) {
        try {
            // The a() transaction runs only when a0() is false and manager.b(tag) is null; every
            // other case runs f().
            if (!fragment.a0() && manager.b(tag) == null) {
                u transaction = manager.b();
                transaction.a(fragment, tag);
                transaction.b();
            } else {
                u transaction = manager.b();
                transaction.f(fragment);
                transaction.b();
            }
            manager.n();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure above retries once with d() then a() under the same tag; a second
            // failure is only printed.
            try {
                u transaction = manager.b();
                transaction.d(fragment);
                transaction.a(fragment, tag);
                transaction.b();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }


    public static void removeFragmentSafely(m fragmentManager,c_2 fragment){
        if(fragment == null){
            return;
        }
        try {
            if (fragment.a0()) {
                fragment.M0();
            }
        }catch (Exception e){
            // Reached only when M0() throws, and acts only if a0() still holds and a manager was
            // given.
            if(fragmentManager!=null && fragment.a0()){
                u fragmentTransaction = fragmentManager.b();
                fragmentTransaction.d(fragment);
                fragmentTransaction.b();
            }
        }
    }
}
