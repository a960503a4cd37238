/*
 * Callbacks a PIN keypad fires for a typed character, cancel and delete.
 */
package com.jb.safebox.pin;

/**
 * @Title: PinCharacterListener
 */
public interface PinCharacterListener {

	void onCharacterInput(String character);

	void onCancel();

	void onDelete();
}
