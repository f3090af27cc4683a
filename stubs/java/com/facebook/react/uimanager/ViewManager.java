package com.facebook.react.uimanager;

// Stands in for React Native (not served by any registry): the type of a package's native views;
// the app's packages contribute none.
public abstract class ViewManager {
}
