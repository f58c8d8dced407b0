// Replacement for the Places SDK's session token: one object per autocomplete session.
package com.google.android.libraries.places.api.model;

public final class AutocompleteSessionToken {
  public static AutocompleteSessionToken newInstance() {
    return new AutocompleteSessionToken();
  }
}
