/*
 * Carries six cache-service notifications across a binder connection, one transaction code per
 * method. On the sending side, Proxy writes the interface token and the method's arguments into
 * Parcels taken from a pool, makes a blocking transact call with that method's code, and rethrows
 * any exception the receiver reported. On the receiving side, Stub.onTransact checks the token,
 * reads the arguments back in the same order and calls the matching method a subclass implements.
 * Codes and argument orders must stay paired between Proxy and onTransact: 1 completed, 2 result,
 * 3 cleared, 4 entry stored, 5 page cached, 6 error.
 */
package com.talrerel.osmose.android;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface CacheServiceCallback extends IInterface {

  void onCompleted() throws RemoteException;

  /**
   * The bundle may be null; it then travels as a single 0 flag with no bundle contents after it.
   */
  void onResult(Bundle bundle) throws RemoteException;

  void onPageCached(String name, int cacheCount) throws RemoteException;

  void onEntryStored(String key, String value, int totalChunks) throws RemoteException;

  void onCleared() throws RemoteException;

  void onError() throws RemoteException;

  public abstract static class Stub extends Binder implements CacheServiceCallback {

    public Stub() {
      // Registers this object under the descriptor string; enforceInterface checks incoming tokens
      // against the same string, and queryLocalInterface with it returns this object, so
      // in-process callers skip parceling.
      super.attachInterface(this, "com.talrerel.osmose.android.ICacheServiceCallback");
    }

    @Override
    public boolean onTransact(
      final int code,
      @NonNull final Parcel data,
      @Nullable final Parcel reply,
      final int flags
    ) throws RemoteException {
      // Dispatch is by number only, so case order is free, but each number must match the code
      // Proxy passes to transact for the same method.
      switch (code) {
        case 1: {
          // Reads the token Proxy wrote first and throws SecurityException if it names another
          // interface; this also moves the read position to the first argument.
          data.enforceInterface("com.talrerel.osmose.android.ICacheServiceCallback");
          onCompleted();
          // Writes the success header that Proxy's readException consumes.
          reply.writeNoException();
          return true;
        }
        case 2: {
          data.enforceInterface("com.talrerel.osmose.android.ICacheServiceCallback");
          Bundle bundle;
          // Presence flag written by Proxy.onResult: nonzero means a Bundle follows, 0 means null
          // and nothing more was written.
          if (data.readInt() != 0) {
            bundle = Bundle.CREATOR.createFromParcel(data);
          } else {
            bundle = null;
          }
          onResult(bundle);
          reply.writeNoException();
          return true;
        }
        case 5: {
          data.enforceInterface("com.talrerel.osmose.android.ICacheServiceCallback");
          // Java evaluates arguments left to right, so the string is read before the int, matching
          // the write order in Proxy.
          onPageCached(data.readString(), data.readInt());
          reply.writeNoException();
          return true;
        }
        case 4: {
          data.enforceInterface("com.talrerel.osmose.android.ICacheServiceCallback");
          // Left-to-right evaluation reads key, then value, then totalChunks, the order Proxy
          // writes them.
          onEntryStored(data.readString(), data.readString(), data.readInt());
          reply.writeNoException();
          return true;
        }
        case 3: {
          data.enforceInterface("com.talrerel.osmose.android.ICacheServiceCallback");
          onCleared();
          reply.writeNoException();
          return true;
        }
        case 6: {
          data.enforceInterface("com.talrerel.osmose.android.ICacheServiceCallback");
          onError();
          reply.writeNoException();
          return true;
        }
        case INTERFACE_TRANSACTION: {
          // Answers Binder's descriptor query with the same string; this transaction carries no
          // token, so none is checked.
          reply.writeString("com.talrerel.osmose.android.ICacheServiceCallback");
          return true;
        }
        default: {
          // Codes not listed fall through to Binder's own handling, which returns false for codes
          // it does not know.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    static final class Proxy implements CacheServiceCallback {

      private IBinder remote;

      Proxy(@NonNull final IBinder remote) {
        super();
        this.remote = remote;
      }

      @NonNull
      @Override
      public final IBinder asBinder() {
        // Returns the wrapped remote binder, not this Proxy.
        return this.remote;
      }

      @Override
      public final void onCompleted() throws RemoteException {
        // Both Parcels come from a shared pool and are recycled in finally, even when transact or
        // readException throws, so neither may be kept after the method returns.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.talrerel.osmose.android.ICacheServiceCallback");
          // Flags 0 makes a two-way call that blocks until the receiver's onTransact returns.
          this.remote.transact(1, data, reply, 0);
          // Rethrows an exception the receiver wrote into the reply; after writeNoException it
          // returns normally.
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void onResult(final Bundle bundle) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.talrerel.osmose.android.ICacheServiceCallback");
          if (bundle != null) {
            // Flag 1 tells onTransact that bundle contents follow.
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          this.remote.transact(2, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void onCleared() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.talrerel.osmose.android.ICacheServiceCallback");
          this.remote.transact(3, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void onEntryStored(
        final String key,
        final String value,
        final int totalChunks
      ) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.talrerel.osmose.android.ICacheServiceCallback");
          data.writeString(key);
          data.writeString(value);
          data.writeInt(totalChunks);
          this.remote.transact(4, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void onPageCached(final String name, final int cacheCount) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.talrerel.osmose.android.ICacheServiceCallback");
          data.writeString(name);
          data.writeInt(cacheCount);
          this.remote.transact(5, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void onError() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.talrerel.osmose.android.ICacheServiceCallback");
          this.remote.transact(6, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

    }

  }

}
