/*
 * Two-callback result interface that DataResponse extends and task sources use for init.
 */
package com.lf.mm.control.tool;

/**
 * Outcome of an asynchronous step: onSuccess with the value, or onErr with a code and a message.
 */
public interface IPromise<T> {

	void onSuccess(T t);

	void onErr(int status, String err);
}
