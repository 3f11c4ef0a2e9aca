package com.hello.hellochat;

import com.quickblox.sample.core.CoreApp;

/**
 * App-wide start-up: CoreApp keeps the application that Toaster and SharedPrefsHelper reach.
 */
public class App extends CoreApp {
}
