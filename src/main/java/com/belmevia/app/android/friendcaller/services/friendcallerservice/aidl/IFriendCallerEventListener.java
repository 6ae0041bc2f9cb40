/*
 * Binder interface that delivers an IC2CallEvent callback to a listener, in the same process or
 * another one. On the caller side, asInterface either returns the local object or wraps a remote
 * binder in Proxy. Proxy writes the interface token and the event's binder into a parcel and makes
 * a blocking transact call. On the receiving side, Stub.onTransact checks the token, turns the
 * binder back into an IC2CallEvent and calls onEvent. Both sides depend on the same DESCRIPTOR
 * string and TRANSACTION_onEvent code.
 */
package com.belmevia.app.android.friendcaller.services.friendcallerservice.aidl;

public interface IFriendCallerEventListener extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements
            com.belmevia.app.android.friendcaller.services.friendcallerservice.aidl.IFriendCallerEventListener {
        /**
         * Proxy writes this string as the interface token, enforceInterface checks it, and
         * INTERFACE_TRANSACTION returns it, so it must be identical in every process that uses the
         * interface.
         */
        private static final java.lang.String DESCRIPTOR = "com.belmevia.app.android.friendcaller.services.friendcallerservice.aidl.IFriendCallerEventListener";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registering the descriptor lets queryLocalInterface on this binder return this
            // object, so asInterface in the same process skips the proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an
         * com.belmevia.app.android.friendcaller.services.friendcallerservice.aidl.IFriendCallerEventListener
         * interface, generating a proxy if needed.
         */
        public static com.belmevia.app.android.friendcaller.services.friendcallerservice.aidl.IFriendCallerEventListener asInterface(
                android.os.IBinder obj) {
            // A null binder maps to a null listener rather than to a proxy around nothing.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj
                    .queryLocalInterface(DESCRIPTOR);
            // The local object is found only when the binder belongs to this process, and then
            // calls go directly to it with no parceling.
            if (((iin != null) && (iin instanceof com.belmevia.app.android.friendcaller.services.friendcallerservice.aidl.IFriendCallerEventListener))) {
                return ((com.belmevia.app.android.friendcaller.services.friendcallerservice.aidl.IFriendCallerEventListener) iin);
            }
            // Any other binder belongs to another process, so calls must be marshalled through
            // transact.
            return new com.belmevia.app.android.friendcaller.services.friendcallerservice.aidl.IFriendCallerEventListener.Stub.Proxy(
                    obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data,
                android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
            // Answers the standard descriptor query without running any listener code.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onEvent: {
                // Rejects a parcel whose leading token is not this interface's descriptor before
                // any argument is read.
                data.enforceInterface(DESCRIPTOR);
                com.belmevia.lib.android.friendcaller.c2callclient.events.aidl.IC2CallEvent _arg0;
                // The event travels as a binder, and a null binder written by the proxy becomes a
                // null event here, so onEvent must accept null.
                _arg0 = com.belmevia.lib.android.friendcaller.c2callclient.events.aidl.IC2CallEvent.Stub
                        .asInterface(data.readStrongBinder());
                this.onEvent(_arg0);
                reply.writeNoException();
                return true;
            }
            }
            // Codes not handled here go to the Binder default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements
                com.belmevia.app.android.friendcaller.services.friendcallerservice.aidl.IFriendCallerEventListener {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onEvent(
                    final com.belmevia.lib.android.friendcaller.c2callclient.events.aidl.IC2CallEvent event)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null event is sent as a null binder, which the stub turns back into null.
                    _data.writeStrongBinder((((event != null)) ? (event
                            .asBinder()) : (null)));
                    // Flags 0 makes this a two-way call, so the caller blocks until the listener's
                    // onEvent has returned.
                    mRemote.transact(Stub.TRANSACTION_onEvent, _data, _reply,
                            0);
                    // Rethrows on this side any exception the remote stub wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool in finally, so they are recycled even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Proxy and stub must use the same code offset, and the first method takes
         * FIRST_CALL_TRANSACTION itself.
         */
        static final int TRANSACTION_onEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void onEvent(
            final com.belmevia.lib.android.friendcaller.c2callclient.events.aidl.IC2CallEvent event)
            throws android.os.RemoteException;
}
