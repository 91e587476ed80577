/*
 * Callback receiving one notification's type, id, title, message and detail.
 */
package com.telvirix.pn.client;

public interface Notifier {

	void notify(String notificationType, int notificationId, String notificationTitle,
			String notificationMessage, String notificationDetail);

}
