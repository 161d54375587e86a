package selnenia.core;

/**
 * Exception class to indicate kind of cancel request for user
 *
 * 
 */
public class CancelException extends Exception {
}
