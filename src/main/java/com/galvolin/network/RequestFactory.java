/*
 * Supplies each caller with a new HttpUrlConnectionClient as its RequestDispatcher.
 */
package com.galvolin.network;

public class RequestFactory {

	public static RequestDispatcher createRequest(){
        return new HttpUrlConnectionClient();
	}
}
