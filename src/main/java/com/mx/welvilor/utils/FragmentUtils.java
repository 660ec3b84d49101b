package com.mx.welvilor.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentUtils {


    public static void showFragment(FragmentManager manager, Fragment fragment, String tag) {
        try {
            // The add transaction runs only when the fragment is not added and no fragment has the
            // tag; every other case runs show.
            if (!fragment.isAdded() && manager.findFragmentByTag(tag) == null) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(fragment, tag);
                transaction.commitAllowingStateLoss();
            } else {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.show(fragment);
                transaction.commitAllowingStateLoss();
            }
            manager.executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure above retries once with remove then add under the same tag; a second
            // failure is only printed.
            try {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.remove(fragment);
                transaction.add(fragment, tag);
                transaction.commitAllowingStateLoss();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }


    public static void removeFragmentSafely(FragmentManager fragmentManager,DialogFragment fragment){
        if(fragment == null){
            return;
        }
        try {
            if (fragment.isAdded()) {
                fragment.dismiss();
            }
        }catch (Exception e){
            // Reached only when dismiss() throws, and acts only if the fragment is still added and
            // a manager was given.
            if(fragmentManager!=null && fragment.isAdded()){
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(fragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }
}
