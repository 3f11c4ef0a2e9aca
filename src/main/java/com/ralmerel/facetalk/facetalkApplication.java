/*
 * Declares the application class, an App subclass with an empty constructor.
 */
package com.ralmerel.facetalk;

import com.hello.hellochat.App;

/**
 * Application Manager
 */
public class facetalkApplication extends App {

    public facetalkApplication() {

    }
}
