package com.lf.mm.control.tool;

/**
 * Answer of a data request; the same callbacks as IPromise.
 */
public interface DataResponse<T> extends IPromise<T> {
}
