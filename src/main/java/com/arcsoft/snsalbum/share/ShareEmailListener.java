/*
 * Share.report picks the most specific method for a failure; onComplete follows a successful
 * sign-in or send.
 */
package com.arcsoft.snsalbum.share;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.internet.AddressException;

/**
 * The answer to {@link Share#emailBind} and {@link Share#emailShare}, called on the thread that
 * talks to the SMTP server; exactly one of them is called per request.
 */
public interface ShareEmailListener {
	void onComplete();

	void onAuthenticationFailedException(AuthenticationFailedException e);

	void onAddressException(AddressException e);

	void onMessagingException(MessagingException e);

	/**
	 * Gets failures that are not MessagingExceptions, such as a NumberFormatException from a
	 * non-numeric port.
	 */
	void onException(Exception e);
}
