/*
 * Lets another process reach an object through Binder under DESCRIPTOR, with no calls beyond the
 * standard Binder ones. The concrete object extends Stub, whose constructor registers it under
 * that descriptor. A client turns a received IBinder into the interface with asInterface. If the
 * object lives in the caller's process, asInterface returns that same object; otherwise it wraps
 * the binder in Proxy. onTransact answers only the descriptor query and passes every other code to
 * Binder.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.events.aidl;

public interface IC2CallEvent extends android.os.IInterface{
	public static abstract class Stub extends android.os.Binder implements com.belmevia.lib.android.friendcaller.c2callclient.events.aidl.IC2CallEvent	{
		private static final java.lang.String DESCRIPTOR = "com.belmevia.lib.android.friendcaller.c2callclient.events.aidl.IC2CallEvent";
		
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Returns null for a null binder; the instanceof check stops a local object of another
		 * type registered under the same descriptor from being cast.
		 */
		public static com.belmevia.lib.android.friendcaller.c2callclient.events.aidl.IC2CallEvent asInterface(android.os.IBinder obj)
		{
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.belmevia.lib.android.friendcaller.c2callclient.events.aidl.IC2CallEvent))) {
				return ((com.belmevia.lib.android.friendcaller.c2callclient.events.aidl.IC2CallEvent)iin);
			}
			return new com.belmevia.lib.android.friendcaller.c2callclient.events.aidl.IC2CallEvent.Stub.Proxy(obj);
		}
		
	    public android.os.IBinder asBinder()
	    {
	        return this;
	    }
	    
	    @Override
	    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException{
	    	switch(code){
	    		case INTERFACE_TRANSACTION:
	    		{
	    			reply.writeString(DESCRIPTOR);
	    			return true;
	    		}
	    	}
	    	return super.onTransact(code, data, reply, flags);
	    }
	    
	    private static class Proxy implements com.belmevia.lib.android.friendcaller.c2callclient.events.aidl.IC2CallEvent{
	    	private android.os.IBinder mRemote;
	    	
	    	Proxy(android.os.IBinder remote)
	    	{
	    		mRemote = remote;
	    	}
	    	
	    	public android.os.IBinder asBinder()
	    	{
	    		return mRemote;
	    	}
	    	
	    	public java.lang.String getInterfaceDescriptor()
	    	{
	    		return DESCRIPTOR;
	    	} 
	    }
	}
}
