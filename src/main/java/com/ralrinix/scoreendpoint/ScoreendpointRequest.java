package com.ralrinix.scoreendpoint;

/**
 * ScoreendpointRequest
 *
 * @param <T> the type of response class
 */
public abstract class ScoreendpointRequest<T> extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest<T> {

  /** A request for accessing Scoreendpoint using API key and Oauth 2 token. */
  public ScoreendpointRequest(Scoreendpoint client, String method, String uriTemplate, Object content, Class<T> responseClass) {
    // The client is typed as Scoreendpoint here, and getAbstractGoogleClient relies on that for
    // its cast.
    super(client, method, uriTemplate, content, responseClass);
  }

  /** Data format for the response. */
  @com.google.api.client.util.Key
  private String alt;

  /** Selector specifying which fields to include in a partial response. */
  @com.google.api.client.util.Key
  private String fields;

  /** API key. */
  @com.google.api.client.util.Key
  private String key;

  /** OAuth 2.0 token for the current user. */
  @com.google.api.client.util.Key("oauth_token")
  private String oauthToken;

  /** Returns response with indentations and line breaks. */
  @com.google.api.client.util.Key
  private Boolean prettyPrint;

  /** Arbitrary string assigned to a user, used for quota purposes. */
  @com.google.api.client.util.Key
  private String quotaUser;

  /** IP address of the site where the request originates. */
  @com.google.api.client.util.Key
  private String userIp;

  /** Data format for the response. */
  public String getAlt() {
    return alt;
  }

  /** Data format for the response. */
  public ScoreendpointRequest<T> setAlt(String alt) {
    // Each setter returns the base type. Each request subclass overrides it to return its own type
    // for chaining.
    this.alt = alt;
    return this;
  }

  /** Selector specifying which fields to include in a partial response. */
  public String getFields() {
    return fields;
  }

  /** Selector specifying which fields to include in a partial response. */
  public ScoreendpointRequest<T> setFields(String fields) {
    this.fields = fields;
    return this;
  }

  /** API key. */
  public String getKey() {
    return key;
  }

  /** API key. */
  public ScoreendpointRequest<T> setKey(String key) {
    this.key = key;
    return this;
  }

  /** OAuth 2.0 token for the current user. */
  public String getOauthToken() {
    return oauthToken;
  }

  /** OAuth 2.0 token for the current user. */
  public ScoreendpointRequest<T> setOauthToken(String oauthToken) {
    // The value is sent as the query parameter oauth_token, following the @Key name on the field,
    // not oauthToken.
    this.oauthToken = oauthToken;
    return this;
  }

  /** Returns response with indentations and line breaks. */
  public Boolean getPrettyPrint() {
    return prettyPrint;
  }

  /** Returns response with indentations and line breaks. */
  public ScoreendpointRequest<T> setPrettyPrint(Boolean prettyPrint) {
    // A Boolean, not a boolean, so that null means the parameter is left out of the request.
    this.prettyPrint = prettyPrint;
    return this;
  }

  /** Arbitrary string assigned to a user, used for quota purposes. */
  public String getQuotaUser() {
    return quotaUser;
  }

  /** Arbitrary string assigned to a user, used for quota purposes. */
  public ScoreendpointRequest<T> setQuotaUser(String quotaUser) {
    this.quotaUser = quotaUser;
    return this;
  }

  /** IP address of the site where the request originates. */
  public String getUserIp() {
    return userIp;
  }

  /** IP address of the site where the request originates. */
  public ScoreendpointRequest<T> setUserIp(String userIp) {
    this.userIp = userIp;
    return this;
  }

  @Override
  public final Scoreendpoint getAbstractGoogleClient() {
    // This cast always succeeds because the only constructor accepts a Scoreendpoint.
    return (Scoreendpoint) super.getAbstractGoogleClient();
  }

  @Override
  public ScoreendpointRequest<T> setDisableGZipContent(boolean disableGZipContent) {
    // The cast narrows the return type for chaining. The flag itself is kept by the library's base
    // request.
    return (ScoreendpointRequest<T>) super.setDisableGZipContent(disableGZipContent);
  }

  @Override
  public ScoreendpointRequest<T> setRequestHeaders(com.google.api.client.http.HttpHeaders headers) {
    return (ScoreendpointRequest<T>) super.setRequestHeaders(headers);
  }

  @Override
  public ScoreendpointRequest<T> set(String parameterName, Object value) {
    // Sets an arbitrary parameter by name and returns this request typed as ScoreendpointRequest.
    return (ScoreendpointRequest<T>) super.set(parameterName, value);
  }
}
