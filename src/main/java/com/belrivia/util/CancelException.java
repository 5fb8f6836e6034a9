package com.belrivia.util;

/**
 * Checked exception, so callers must catch or declare it; it carries no message.
 */
public class CancelException extends Exception{	/*
	 * We will Create an exception that will be thrown if the user cancels
	 */
}
