// Stand-in for the GDT ad SDK's AdError: the error handed to SplashADListener.onNoAD.
package com.qq.e.comm.util;

/**
 * Empty here; the SDK's AdError carries an error code and message.
 */
public class AdError {
}
