package com.ixtefen.gmsdkunity.model;

import json.JsonKey;

/**
 * Result carrying a typed payload, which is written under the JSON key "data".
 */
public class CommonResult<T> extends BaseResult {
    @JsonKey("data")
    public T data;
}
