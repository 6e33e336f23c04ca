/*
 * Declares a static AddBanner entry point that takes no arguments and does no work.
 */
package com.lantano.adsmobusi;

public class LantanoAndroidWrapper {

    public static void AddBanner() 
    {
    }
}
