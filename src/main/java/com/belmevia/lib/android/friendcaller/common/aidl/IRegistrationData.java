/*
 * Defines a Binder interface limited to the descriptor handshake. An object extending Stub
 * attaches itself under DESCRIPTOR when built, asInterface returns it directly within the same
 * process and wraps any other binder in Proxy, and onTransact replies to the descriptor query and
 * defers every other code to Binder.
 */
package com.belmevia.lib.android.friendcaller.common.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRegistrationData extends IInterface{
	public static abstract class Stub extends Binder implements IRegistrationData{
		/**
		 * Registration, lookup and the descriptor reply all use this string, so a mismatch between
		 * processes stops asInterface from finding the local object.
		 */
		private static final String DESCRIPTOR = "com.belmevia.lib.android.friendcaller.common.aidl.IRegistrationData";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		
	    public static IRegistrationData asInterface(IBinder obj)
	    {
	    	IRegistrationData ret = null;
	        if (obj == null) 
	        	ret = null;
	        else {
		        // Yields an object only if this process attached one under the same descriptor;
		        // the instanceof check protects the cast below, and a null or differently typed
		        // result leads to a new Proxy.
		        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		        if (((iin!=null)) && (iin instanceof IRegistrationData)) 
		            ret = (IRegistrationData)iin;
		        else
		        	ret = new Proxy(obj);
	        }
	        return ret;
	    }		
		
		@Override
		public IBinder asBinder() {	
			return this;
		}		
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			boolean ret = false;
			
			switch(code){
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				ret = true;
				break;
			default:
				ret = super.onTransact(code, data, reply, flags);
				break;
			}
			return ret;
		}

		private static class Proxy implements IRegistrationData
		{
	        private IBinder mRemote;
	        Proxy(IBinder remote)
	        {
	            mRemote = remote;
	        }
	        public IBinder asBinder()
	        {
	            return mRemote;
	        }
	        public String getInterfaceDescriptor()
	        {
	            return DESCRIPTOR;
	        }		
		}		
	}
}
