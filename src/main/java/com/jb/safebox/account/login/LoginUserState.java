/*
 * Maps an integer user state to an enum: 0 is OLD_USER, 1 REGISTERED_USER, 2 NEW_USER and anything
 * else FAIL, so getState never returns null.
 */
package com.jb.safebox.account.login;

public enum LoginUserState {
	OLD_USER,

	REGISTERED_USER,

	NEW_USER,
	
	FAIL;

	public static LoginUserState getState(int state) {
		LoginUserState userState;
		switch (state) {
		case 0:
			userState = OLD_USER;
			break;
		case 1:
			userState = REGISTERED_USER;
			break;
		case 2:
			userState = NEW_USER;
			break;
		default:
			userState = FAIL;
		}
		return userState;
	}
}
