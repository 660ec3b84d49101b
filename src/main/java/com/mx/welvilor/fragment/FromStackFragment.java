/*
 * Builds the navigation source stack for a fragment: it reads the stack from its arguments, falls
 * back to an empty one, and returns a new copy with getFrom on top when that is non-null.
 */
package com.mx.welvilor.fragment;

import androidx.fragment.app.Fragment;

import com.mx.welvilor.fromstack.From;
import com.mx.welvilor.fromstack.FromStack;

public class FromStackFragment extends Fragment {

    public From getFrom() {
        return null;
    }

    public FromStack getFromStack() {
        FromStack fromStack = FromStack.fromBundle(getArguments());
        if (fromStack == null) {
            fromStack = FromStack.empty();//空栈
        }
        From myFrom = getFrom();//当前显示
        if (myFrom != null) {
            return fromStack.newAndPush(myFrom);
        }
        return fromStack;
    }

}
