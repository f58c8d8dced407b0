// Replacement for the Places SDK's search request: a query limited to one country.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;

public final class FindAutocompletePredictionsRequest {
  final String country, query;

  private FindAutocompletePredictionsRequest(String country, String query) {
    this.country = country;
    this.query = query;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private String country, query;

    public Builder setCountry(String country) {
      this.country = country;
      return this;
    }

    /**
     * The token is dropped here, unlike the Places SDK, which keeps it on the request.
     */
    public Builder setSessionToken(AutocompleteSessionToken token) {
      return this;
    }

    public Builder setQuery(String query) {
      this.query = query;
      return this;
    }

    public FindAutocompletePredictionsRequest build() {
      return new FindAutocompletePredictionsRequest(country, query);
    }
  }
}
