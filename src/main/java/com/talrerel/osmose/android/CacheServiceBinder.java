package com.talrerel.osmose.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.Nullable;

/**
 * Binder contract of the cache service; CacheServiceListener is the binder the service hands to
 * the clients bound to it in the app's process.
 */
public interface CacheServiceBinder extends IInterface {
  void registerCallback(CacheServiceCallback callback) throws RemoteException;
  void unregisterCallback() throws RemoteException;
  void startDownload(String mode) throws RemoteException;
  boolean isReady() throws RemoteException;
  String getDownloadMode() throws RemoteException;
  boolean setDownloadMode(String mode) throws RemoteException;
  void clearCache() throws RemoteException;
  void setBackgroundMode(boolean background) throws RemoteException;
  boolean hasUpdates() throws RemoteException;
  boolean isCompleted() throws RemoteException;
  boolean isStarted() throws RemoteException;
  int getProgress() throws RemoteException;
  int getStatus() throws RemoteException;
  String getStatusMessage() throws RemoteException;
  String getErrorMessage() throws RemoteException;

  public abstract static class CacheServiceListener extends Binder implements CacheServiceBinder {

    public CacheServiceListener() {
      super.attachInterface(this, "com.talrerel.osmose.android.ICacheService");
    }

    /** The service's binder as its contract; null for no binder or one of another contract. */
    @Nullable
    public static CacheServiceBinder asInterface(@Nullable final IBinder binder) {
      if (binder == null) {
        return null;
      }
      final IInterface local = binder.queryLocalInterface("com.talrerel.osmose.android.ICacheService");
      return local instanceof CacheServiceBinder ? (CacheServiceBinder) local : null;
    }

    @Override
    public IBinder asBinder() {
      return this;
    }
  }
}
