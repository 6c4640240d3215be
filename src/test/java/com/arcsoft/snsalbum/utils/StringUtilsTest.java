/*
 * Pins the results of StringUtils' checks. isValidPassword returns 1 for a space or non-ASCII
 * letter, 2 for 5 characters, 3 for 17, and 0 for 6 or 16 characters even with symbols.
 * isValidEmail needs a domain and no space. isValidComment takes 0 to 140 characters.
 */
package com.arcsoft.snsalbum.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The checks Register, PasswordModify, ForgetPassword and the SNS share screen make before a
 * request; Register and PasswordModify switch on the password codes 1, 2, 3.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringUtilsTest {

	@Test
	public void passwordCodes() {
		assertEquals(1, StringUtils.isValidPassword("pass word1"));
		assertEquals(1, StringUtils.isValidPassword("pässword1"));
		assertEquals(2, StringUtils.isValidPassword("abc12"));
		assertEquals(0, StringUtils.isValidPassword("abc123"));
		assertEquals(0, StringUtils.isValidPassword("p&ss<w>rd=123456"));
		assertEquals(3, StringUtils.isValidPassword("abcdefghijklmnopq"));
	}

	@Test
	public void emailAndCommentChecks() {
		assertTrue(StringUtils.isValidEmail("bob.b@x.com"));
		assertFalse(StringUtils.isValidEmail("bob@"));
		assertFalse(StringUtils.isValidEmail("bob x@x.com"));
		assertTrue(StringUtils.isValidComment(""));
		// new char[140] is 140 NUL characters, each replaced by 'a'; 140 passes and 141 fails.
		assertTrue(StringUtils.isValidComment(new String(new char[140]).replace('\0', 'a')));
		assertFalse(StringUtils.isValidComment(new String(new char[141]).replace('\0', 'a')));
	}
}
