package com.talrerel.osmose.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Binder contract of the cache service; CacheServiceListener receives calls in the service and
 * Proxy forwards them from a client bound to another process.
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

    /**
     * The local service itself when the binder lives in this process, otherwise a Proxy to it.
     */
    @Nullable
    public static CacheServiceBinder asInterface(@Nullable final IBinder binder) {
      if (binder == null) {
        return null;
      }
      final IInterface local = binder.queryLocalInterface("com.talrerel.osmose.android.ICacheService");
      if (local instanceof CacheServiceBinder) {
        return (CacheServiceBinder) local;
      }
      return new Proxy(binder);
    }

    /** The callback a client registered: itself in this process, otherwise a proxy to it. */
    @Nullable
    private static CacheServiceCallback callbackOf(@Nullable final IBinder binder) {
      if (binder == null) {
        return null;
      }
      final IInterface local = binder.queryLocalInterface("com.talrerel.osmose.android.ICacheServiceCallback");
      if (local instanceof CacheServiceCallback) {
        return (CacheServiceCallback) local;
      }
      return new CacheServiceCallback.Stub.Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(
      final int code,
      @NonNull final Parcel data,
      @Nullable final Parcel reply,
      final int flags
    ) throws RemoteException {
      // Transaction codes follow the order of the methods above, from 1.
      switch (code) {
        case 1: {
          data.enforceInterface("com.talrerel.osmose.android.ICacheService");
          registerCallback(callbackOf(data.readStrongBinder()));
          reply.writeNoException();
          return true;
        }
        case 2: {
          data.enforceInterface("com.talrerel.osmose.android.ICacheService");
          unregisterCallback();
          reply.writeNoException();
          return true;
        }
        case 3: {
          data.enforceInterface("com.talrerel.osmose.android.ICacheService");
          startDownload(data.readString());
          reply.writeNoException();
          return true;
        }
        case 4: {
          data.enforceInterface("com.talrerel.osmose.android.ICacheService");
          final boolean result = isReady();
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case 5: {
          data.enforceInterface("com.talrerel.osmose.android.ICacheService");
          final String result = getDownloadMode();
          reply.writeNoException();
          reply.writeString(result);
          return true;
        }
        case 6: {
          data.enforceInterface("com.talrerel.osmose.android.ICacheService");
          final boolean result = setDownloadMode(data.readString());
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case 7: {
          data.enforceInterface("com.talrerel.osmose.android.ICacheService");
          clearCache();
          reply.writeNoException();
          return true;
        }
        case 8: {
          data.enforceInterface("com.talrerel.osmose.android.ICacheService");
          setBackgroundMode(data.readInt() != 0);
          reply.writeNoException();
          return true;
        }
        case 9: {
          data.enforceInterface("com.talrerel.osmose.android.ICacheService");
          final boolean result = hasUpdates();
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case 10: {
          data.enforceInterface("com.talrerel.osmose.android.ICacheService");
          final boolean result = isCompleted();
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case 11: {
          data.enforceInterface("com.talrerel.osmose.android.ICacheService");
          final boolean result = isStarted();
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case 12: {
          data.enforceInterface("com.talrerel.osmose.android.ICacheService");
          final int result = getProgress();
          reply.writeNoException();
          reply.writeInt(result);
          return true;
        }
        case 13: {
          data.enforceInterface("com.talrerel.osmose.android.ICacheService");
          final int result = getStatus();
          reply.writeNoException();
          reply.writeInt(result);
          return true;
        }
        case 14: {
          data.enforceInterface("com.talrerel.osmose.android.ICacheService");
          final String result = getStatusMessage();
          reply.writeNoException();
          reply.writeString(result);
          return true;
        }
        case 15: {
          data.enforceInterface("com.talrerel.osmose.android.ICacheService");
          final String result = getErrorMessage();
          reply.writeNoException();
          reply.writeString(result);
          return true;
        }
        case INTERFACE_TRANSACTION: {
          reply.writeString("com.talrerel.osmose.android.ICacheService");
          return true;
        }
        default: {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    /**
     * Client side: marshals each call into a Parcel and sends it synchronously to the remote
     * binder.
     */
    static final class Proxy implements CacheServiceBinder {

      private final IBinder remote;

      Proxy(@NonNull final IBinder remote) {
        this.remote = remote;
      }

      @NonNull
      @Override
      public IBinder asBinder() {
        return this.remote;
      }

      @Override
      public void registerCallback(final CacheServiceCallback callback) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.talrerel.osmose.android.ICacheService");
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          this.remote.transact(1, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void unregisterCallback() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.talrerel.osmose.android.ICacheService");
          this.remote.transact(2, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void startDownload(final String mode) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.talrerel.osmose.android.ICacheService");
          data.writeString(mode);
          this.remote.transact(3, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean isReady() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.talrerel.osmose.android.ICacheService");
          this.remote.transact(4, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public String getDownloadMode() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.talrerel.osmose.android.ICacheService");
          this.remote.transact(5, data, reply, 0);
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean setDownloadMode(final String mode) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.talrerel.osmose.android.ICacheService");
          data.writeString(mode);
          this.remote.transact(6, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void clearCache() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.talrerel.osmose.android.ICacheService");
          this.remote.transact(7, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setBackgroundMode(final boolean background) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.talrerel.osmose.android.ICacheService");
          data.writeInt(background ? 1 : 0);
          this.remote.transact(8, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean hasUpdates() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.talrerel.osmose.android.ICacheService");
          this.remote.transact(9, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean isCompleted() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.talrerel.osmose.android.ICacheService");
          this.remote.transact(10, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean isStarted() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.talrerel.osmose.android.ICacheService");
          this.remote.transact(11, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getProgress() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.talrerel.osmose.android.ICacheService");
          this.remote.transact(12, data, reply, 0);
          reply.readException();
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getStatus() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.talrerel.osmose.android.ICacheService");
          this.remote.transact(13, data, reply, 0);
          reply.readException();
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public String getStatusMessage() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.talrerel.osmose.android.ICacheService");
          this.remote.transact(14, data, reply, 0);
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public String getErrorMessage() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.talrerel.osmose.android.ICacheService");
          this.remote.transact(15, data, reply, 0);
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
