package com.telvirix.pn.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What IntentService asks of the bound NotificationService. The service runs in the app's own
 * process, so its binder is used directly.
 */
public interface INotificationService extends IInterface {

	void connect() throws RemoteException;

	void disconnect() throws RemoteException;

	abstract class Stub extends Binder implements INotificationService {

		private static final String DESCRIPTOR = "com.telvirix.pn.client.INotificationService";

		public Stub() {
			// Lets queryLocalInterface return this object to callers in the same process.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * @return the service behind the binder, or null when it is not one of this process.
		 */
		public static INotificationService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// A binder from another process gives null, since no proxy is made.
			return iin instanceof INotificationService ? (INotificationService) iin : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
