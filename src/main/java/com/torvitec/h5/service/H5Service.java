/*
 * Runs as an Android service that does no work beyond logging each lifecycle callback and handing
 * a Messenger binder to clients. Each log line carries the instance's hashCode, so separate
 * instances can be told apart. startH5Service is the static entry point for starting it.
 */
package com.torvitec.h5.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;

import com.mx.welvilor.utils.Logger;

/**
 * H5Service, logs its lifecycle and exposes a Messenger binder
 *
 */
public class H5Service extends Service {

  /**
   * Start Service.
   */
  public static void startH5Service(Context context) {
    try {
      context.startService(new Intent(context, H5Service.class));
    } catch (Exception e) {
      // startService can throw, for example when the platform refuses a start from the background,
      // so the error is logged here and not rethrown.
      Logger.debug("H5_Page", "start h5 service exception", e);
    }
  }


  /**
   * The plain Handler takes the looper of the thread that builds the service, which for services
   * is the main thread, and it adds no message handling of its own.
   */
  private Messenger messenger = new Messenger(new Handler());

  @Override
  public IBinder onBind(Intent intent) {
    Logger.debug("H5_Page", String.format("H5Service[%s] onBind", hashCode()));
    return messenger.getBinder();
  }

  @Override
  public void onCreate() {
    Logger.debug("H5_Page", String.format("H5Service[%s] onCreate", hashCode()));
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    Logger.debug("H5_Page", String.format("H5Service[%s] onDestroy", hashCode()));
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Logger.debug("H5_Page",
        String.format("H5Service[%s] onStartCommand[flags=%s, startId=%s]", hashCode(), flags, startId));
    // Keeps the restart mode that Service returns by default.
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public boolean onUnbind(Intent intent) {
    Logger.debug("H5_Page", String.format("H5Service[%s] onUnbind", hashCode()));
    // The Service default returns false, so onRebind is not requested for later binds.
    return super.onUnbind(intent);
  }
}
