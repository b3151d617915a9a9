/*
 * Serves a Binder interface that answers person lookups from other processes: AidlServerStub reads
 * the transaction code, calls the implementer's getPerson with the ID read from the request, and
 * writes the result to the reply parcel. Any client must read the reply in the same order the stub
 * writes it: exception header, presence flag, then the PersonInfo fields.
 */
package com.dornemex.eas.eclite.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface AidlServerService  extends IInterface{
	      
        public PersonInfo getPerson(String personId) throws RemoteException;  
          
        public abstract static class  AidlServerStub extends Binder implements AidlServerService    
    {  
        private static final String DESCRIPTOR = "com.dornemex.eas.eclite.aidlservice.IaidlServerService";
                 
        public AidlServerStub()   
        {  
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // returns it directly instead of a proxy.
            this.attachInterface(this, DESCRIPTOR);  
        } 
        
        public IBinder asBinder()   
        {  
            return this;  
        }
        
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException   
        {   
            switch(code)  
            {   
            case INTERFACE_TRANSACTION:    
            {  
                reply.writeString(DESCRIPTOR);  
                return true;  
            }  
            case 1:    
            {  
                // Throws a SecurityException unless the caller wrote the same descriptor token
                // first.
                data.enforceInterface(DESCRIPTOR);  
                PersonInfo personInfo = getPerson(data.readString());
                reply.writeNoException();  
                if(personInfo != null)  
                { 
                    // The presence marker is 1 before the fields and 0 for null, so the reader
                    // knows whether a PersonInfo follows.
                    reply.writeInt(1);  
                    personInfo.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);  
                } 
                else 
                {  
                    reply.writeInt(0);  
                }  
                return true;  
            }  
            }  
            // Other codes go to Binder.onTransact, which handles system transactions and returns
            // false for unknown ones.
            return super.onTransact(code, data, reply, flags);  
        }
    }  
}
