package com.talrivio.consumer.network;

/**
 * Gives the shared submitRequest behaviour without adding anything to BaseRequest.
 */
public class DefaultRequest extends BaseRequest {
}
