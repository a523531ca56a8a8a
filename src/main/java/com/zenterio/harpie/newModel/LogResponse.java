package com.zenterio.harpie.newModel;

/**
 * The logs server's answer to a posted entry. Only its HTTP status is looked at.
 */
public class LogResponse {
}
