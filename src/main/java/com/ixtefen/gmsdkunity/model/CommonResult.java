/*
 * Adds a typed payload to BaseResult, serialized under the JSON key "data".
 */
package com.ixtefen.gmsdkunity.model;

import com.google.gson.annotations.SerializedName;

public class CommonResult<T> extends BaseResult {
    @SerializedName("data")
    public T data;
}
