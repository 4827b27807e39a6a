package com.dalbetra.isay.Models;

// Enum class for the method SendRequestToXMLServer()
public enum XMLReqStatus {
	/**
	 * NO_INTERNET means nothing was sent, while EXECUTE_FAILED covers serializing, sending and
	 * parsing.
	 */
	NO_INTERNET,
	EXECUTE_FAILED,
	SUCCESS
}
