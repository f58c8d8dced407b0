// Replacement for the Places SDK's AutocompletePrediction: one place that a search found.
package com.google.android.libraries.places.api.model;

import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
  private final String placeId, primaryText, secondaryText;

  public AutocompletePrediction(String placeId, String primaryText, String secondaryText) {
    this.placeId = placeId;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
  }

  public String getPlaceId() {
    return placeId;
  }

  /**
   * Ignores style, unlike the Places SDK, which styles matched text.
   */
  public CharSequence getPrimaryText(CharacterStyle style) {
    return primaryText;
  }

  public CharSequence getSecondaryText(CharacterStyle style) {
    return secondaryText;
  }
}
