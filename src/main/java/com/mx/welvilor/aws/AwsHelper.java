package com.mx.welvilor.aws;

import android.content.Context;

/**
 * Holds the application context for the app's AWS use. The AWS mobile SDK is not on the class
 * path and no other class of the app calls AWS, so there is no client to set up.
 */
public class AwsHelper {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
