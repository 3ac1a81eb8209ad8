package com.ralrinix.scoreendpoint;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;

/**
 * Service definition for Scoreendpoint (v1).
 * 
 * <p>
 * This service uses {@link ScoreendpointRequestInitializer} to initialize global parameters via its
 * {@link Builder}.
 * </p>
 */
@SuppressWarnings("javadoc")
public class Scoreendpoint extends AbstractGoogleJsonClient {

  // Fails early when the google-api-client on the classpath is too old.
  static {
    // Runs once when the class loads. It throws IllegalStateException, which surfaces as
    // ExceptionInInitializerError, unless google-api-client is 1.x with a minor version of at
    // least 15. A 2.x library also fails because the major version must equal 1.
    com.google.api.client.util.Preconditions.checkState(
        com.google.api.client.googleapis.GoogleUtils.MAJOR_VERSION == 1 &&
        com.google.api.client.googleapis.GoogleUtils.MINOR_VERSION >= 15,
        "You are currently running with version %s of google-api-client. " +
        "You need at least version 1.15 of google-api-client to run version " +
        "1.16.0-rc of the scoreendpoint library.", com.google.api.client.googleapis.GoogleUtils.VERSION);
  }

  /**
   * The default encoded root URL of the service.
   */
  public static final String DEFAULT_ROOT_URL = "https://leaderboard-host.example/_ah/api/";

  /**
   * The default encoded service path of the service.
   */
  public static final String DEFAULT_SERVICE_PATH = "scoreendpoint/v1/";

  /**
   * The default encoded base URL of the service.
   */
  public static final String DEFAULT_BASE_URL = DEFAULT_ROOT_URL + DEFAULT_SERVICE_PATH;

  /**
   * Constructor.
   * 
   * <p>
   * Use {@link Builder} if you need to specify any of the optional parameters.
   * </p>
   * 
   * @param transport HTTP transport
   * @param jsonFactory JSON factory
   * @param httpRequestInitializer HTTP request initializer or {@code null} for none
   */
  public Scoreendpoint(com.google.api.client.http.HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory,
      com.google.api.client.http.HttpRequestInitializer httpRequestInitializer) {
    // Delegates to the Builder so that both construction paths share the same default root URL,
    // service path and flags.
    this(new Builder(transport, jsonFactory, httpRequestInitializer));
  }

  /**
   * @param builder builder
   */
  Scoreendpoint(Builder builder) {
    super(builder);
  }

  @Override
  protected void initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest<?> httpClientRequest) throws java.io.IOException {
    // Applies the request initializer set on the Builder, if any, to every request that the
    // factory methods below create.
    super.initialize(httpClientRequest);
  }

  /**
   * Create a request for the method "getRank".
   *
   * This request holds the parameters needed by the the scoreendpoint server.  After setting any
   * optional parameters, call the {@link GetRank#execute()} method to invoke the remote operation.
   *
   * @param accountName
   * @return the request
   */
  public GetRank getRank(String accountName) throws java.io.IOException {
    // The factory pattern is the same for every method: construct the request, initialize it, then
    // return it. Initializing before the caller sees the request means values set later through
    // the caller's setters override the initializer's values.
    GetRank result = new GetRank(accountName);
    initialize(result);
    return result;
  }

  public class GetRank extends ScoreendpointRequest<com.ralrinix.scoreendpoint.model.Rank> {

    /**
     * The placeholder {accountName} is filled from the field of the same name and appended to the
     * base URL. For example, accountName "pilot7" gives rank/pilot7 under DEFAULT_BASE_URL.
     */
    private static final String REST_PATH = "rank/{accountName}";

    /**
     * Create a request for the method "getRank".
     *
     * This request holds the parameters needed by the the scoreendpoint server.  After setting any
     * optional parameters, call the {@link GetRank#execute()} method to invoke the remote operation.
     * <p> {@link Scoreendpoint#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     *
     * @param accountName
     */
    protected GetRank(String accountName) {
      // A GET request has no body, so content is null.
      super(Scoreendpoint.this, "GET", REST_PATH, null, com.ralrinix.scoreendpoint.model.Rank.class);
      // A null accountName fails here with NullPointerException and this message. setAccountName
      // below does not repeat the check, so the rule holds only at construction.
      this.accountName = com.google.api.client.util.Preconditions.checkNotNull(accountName, "Required parameter accountName must be specified.");
    }

    /**
     * HEAD variants are offered only on the GET methods. They send the same URL as the GET
     * request.
     */
    @Override
    public com.google.api.client.http.HttpResponse executeUsingHead() throws java.io.IOException {
      return super.executeUsingHead();
    }

    @Override
    public com.google.api.client.http.HttpRequest buildHttpRequestUsingHead() throws java.io.IOException {
      return super.buildHttpRequestUsingHead();
    }

    /**
     * These overrides only narrow the return type so that calls chain without casts. The values
     * are stored in ScoreendpointRequest.
     */
    @Override
    public GetRank setAlt(String alt) {
      return (GetRank) super.setAlt(alt);
    }

    @Override
    public GetRank setFields(String fields) {
      return (GetRank) super.setFields(fields);
    }

    @Override
    public GetRank setKey(String key) {
      return (GetRank) super.setKey(key);
    }

    @Override
    public GetRank setOauthToken(String oauthToken) {
      return (GetRank) super.setOauthToken(oauthToken);
    }

    @Override
    public GetRank setPrettyPrint(Boolean prettyPrint) {
      return (GetRank) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public GetRank setQuotaUser(String quotaUser) {
      return (GetRank) super.setQuotaUser(quotaUser);
    }

    @Override
    public GetRank setUserIp(String userIp) {
      return (GetRank) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private String accountName;

    public String getAccountName() {
      return accountName;
    }

    public GetRank setAccountName(String accountName) {
      this.accountName = accountName;
      return this;
    }

    @Override
    public GetRank set(String parameterName, Object value) {
      // Sets any parameter by name, including ones without a typed setter, and keeps the GetRank
      // return type.
      return (GetRank) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "getScore".
   *
   * This request holds the parameters needed by the the scoreendpoint server.  After setting any
   * optional parameters, call the {@link GetScore#execute()} method to invoke the remote operation.
   *
   * @param id
   * @return the request
   */
  public GetScore getScore(String id) throws java.io.IOException {
    GetScore result = new GetScore(id);
    initialize(result);
    return result;
  }

  public class GetScore extends ScoreendpointRequest<com.ralrinix.scoreendpoint.model.Score> {

    /**
     * RemoveScore uses the same path. The two methods differ only in HTTP method, GET here and
     * DELETE there.
     */
    private static final String REST_PATH = "score/{id}";

    /**
     * Create a request for the method "getScore".
     *
     * This request holds the parameters needed by the the scoreendpoint server.  After setting any
     * optional parameters, call the {@link GetScore#execute()} method to invoke the remote operation.
     * <p> {@link Scoreendpoint#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     *
     * @param id
     */
    protected GetScore(String id) {
      super(Scoreendpoint.this, "GET", REST_PATH, null, com.ralrinix.scoreendpoint.model.Score.class);
      // Same null rule as GetRank, applied to id. setId does not check again.
      this.id = com.google.api.client.util.Preconditions.checkNotNull(id, "Required parameter id must be specified.");
    }

    @Override
    public com.google.api.client.http.HttpResponse executeUsingHead() throws java.io.IOException {
      return super.executeUsingHead();
    }

    @Override
    public com.google.api.client.http.HttpRequest buildHttpRequestUsingHead() throws java.io.IOException {
      return super.buildHttpRequestUsingHead();
    }

    @Override
    public GetScore setAlt(String alt) {
      return (GetScore) super.setAlt(alt);
    }

    @Override
    public GetScore setFields(String fields) {
      return (GetScore) super.setFields(fields);
    }

    @Override
    public GetScore setKey(String key) {
      return (GetScore) super.setKey(key);
    }

    @Override
    public GetScore setOauthToken(String oauthToken) {
      return (GetScore) super.setOauthToken(oauthToken);
    }

    @Override
    public GetScore setPrettyPrint(Boolean prettyPrint) {
      return (GetScore) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public GetScore setQuotaUser(String quotaUser) {
      return (GetScore) super.setQuotaUser(quotaUser);
    }

    @Override
    public GetScore setUserIp(String userIp) {
      return (GetScore) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private String id;

    /**
     * This id is sent as the {id} path segment.
     */
    public String getId() {
      return id;
    }

    public GetScore setId(String id) {
      this.id = id;
      return this;
    }

    @Override
    public GetScore set(String parameterName, Object value) {
      return (GetScore) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "initRanker".
   *
   * This request holds the parameters needed by the the scoreendpoint server.  After setting any
   * optional parameters, call the {@link InitRanker#execute()} method to invoke the remote operation.
   *
   * @param branchingfactor
   * @return the request
   */
  public InitRanker initRanker(Integer branchingfactor) throws java.io.IOException {
    // branchingfactor is boxed, so null can reach the constructor, which rejects it.
    InitRanker result = new InitRanker(branchingfactor);
    initialize(result);
    return result;
  }

  public class InitRanker extends ScoreendpointRequest<Void> {

    /**
     * For example, a branchingfactor of 4 gives initRanker/4. The value travels in the path, not
     * in a body.
     */
    private static final String REST_PATH = "initRanker/{branchingfactor}";

    /**
     * Create a request for the method "initRanker".
     *
     * This request holds the parameters needed by the the scoreendpoint server.  After setting any
     * optional parameters, call the {@link InitRanker#execute()} method to invoke the remote operation.
     * <p> {@link Scoreendpoint#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     *
     * @param branchingfactor
     */
    protected InitRanker(Integer branchingfactor) {
      // POST with null content and Void.class, so nothing is sent in the body and no result model
      // is produced.
      super(Scoreendpoint.this, "POST", REST_PATH, null, Void.class);
      // The null check applies only here. setBranchingfactor accepts null.
      this.branchingfactor = com.google.api.client.util.Preconditions.checkNotNull(branchingfactor, "Required parameter branchingfactor must be specified.");
    }

    @Override
    public InitRanker setAlt(String alt) {
      return (InitRanker) super.setAlt(alt);
    }

    @Override
    public InitRanker setFields(String fields) {
      return (InitRanker) super.setFields(fields);
    }

    @Override
    public InitRanker setKey(String key) {
      return (InitRanker) super.setKey(key);
    }

    @Override
    public InitRanker setOauthToken(String oauthToken) {
      return (InitRanker) super.setOauthToken(oauthToken);
    }

    @Override
    public InitRanker setPrettyPrint(Boolean prettyPrint) {
      return (InitRanker) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public InitRanker setQuotaUser(String quotaUser) {
      return (InitRanker) super.setQuotaUser(quotaUser);
    }

    @Override
    public InitRanker setUserIp(String userIp) {
      return (InitRanker) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private Integer branchingfactor;

    public Integer getBranchingfactor() {
      return branchingfactor;
    }

    public InitRanker setBranchingfactor(Integer branchingfactor) {
      this.branchingfactor = branchingfactor;
      return this;
    }

    @Override
    public InitRanker set(String parameterName, Object value) {
      return (InitRanker) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "listScore".
   *
   * This request holds the parameters needed by the the scoreendpoint server.  After setting any
   * optional parameters, call the {@link ListScore#execute()} method to invoke the remote operation.
   *
   * @return the request
   */
  public ListScore listScore() throws java.io.IOException {
    ListScore result = new ListScore();
    initialize(result);
    return result;
  }

  /**
   * The only method with no required parameter. cursor and limit are both optional.
   */
  public class ListScore extends ScoreendpointRequest<com.ralrinix.scoreendpoint.model.CollectionResponseScore> {

    /**
     * No placeholder here, so cursor and limit go into the query string when they are non-null.
     * For example, limit 20 gives score?limit=20.
     */
    private static final String REST_PATH = "score";

    /**
     * Create a request for the method "listScore".
     *
     * This request holds the parameters needed by the the scoreendpoint server.  After setting any
     * optional parameters, call the {@link ListScore#execute()} method to invoke the remote operation.
     * <p> {@link
     * Scoreendpoint#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)} must
     * be called to initialize this instance immediately after invoking the constructor. </p>
     */
    protected ListScore() {
      super(Scoreendpoint.this, "GET", REST_PATH, null, com.ralrinix.scoreendpoint.model.CollectionResponseScore.class);
    }

    @Override
    public com.google.api.client.http.HttpResponse executeUsingHead() throws java.io.IOException {
      return super.executeUsingHead();
    }

    @Override
    public com.google.api.client.http.HttpRequest buildHttpRequestUsingHead() throws java.io.IOException {
      return super.buildHttpRequestUsingHead();
    }

    @Override
    public ListScore setAlt(String alt) {
      return (ListScore) super.setAlt(alt);
    }

    @Override
    public ListScore setFields(String fields) {
      return (ListScore) super.setFields(fields);
    }

    @Override
    public ListScore setKey(String key) {
      return (ListScore) super.setKey(key);
    }

    @Override
    public ListScore setOauthToken(String oauthToken) {
      return (ListScore) super.setOauthToken(oauthToken);
    }

    @Override
    public ListScore setPrettyPrint(Boolean prettyPrint) {
      return (ListScore) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public ListScore setQuotaUser(String quotaUser) {
      return (ListScore) super.setQuotaUser(quotaUser);
    }

    @Override
    public ListScore setUserIp(String userIp) {
      return (ListScore) super.setUserIp(userIp);
    }

    /**
     * Left null, this parameter is omitted from the query string.
     */
    @com.google.api.client.util.Key
    private String cursor;

    public String getCursor() {
      return cursor;
    }

    public ListScore setCursor(String cursor) {
      this.cursor = cursor;
      return this;
    }

    /**
     * Boxed so that "not set" (null) can be told apart from a value. A null limit is not sent.
     */
    @com.google.api.client.util.Key
    private Integer limit;

    public Integer getLimit() {
      return limit;
    }

    public ListScore setLimit(Integer limit) {
      this.limit = limit;
      return this;
    }

    @Override
    public ListScore set(String parameterName, Object value) {
      return (ListScore) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "removeScore".
   *
   * This request holds the parameters needed by the the scoreendpoint server.  After setting any
   * optional parameters, call the {@link RemoveScore#execute()} method to invoke the remote operation.
   *
   * @param id
   * @return the request
   */
  public RemoveScore removeScore(String id) throws java.io.IOException {
    RemoveScore result = new RemoveScore(id);
    initialize(result);
    return result;
  }

  public class RemoveScore extends ScoreendpointRequest<Void> {

    /**
     * Same path as GetScore. Only the DELETE method distinguishes the two.
     */
    private static final String REST_PATH = "score/{id}";

    /**
     * Create a request for the method "removeScore".
     *
     * This request holds the parameters needed by the the scoreendpoint server.  After setting any
     * optional parameters, call the {@link RemoveScore#execute()} method to invoke the remote operation.
     * <p> {@link Scoreendpoint#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     *
     * @param id
     */
    protected RemoveScore(String id) {
      // DELETE with no body, and Void.class means no result object is expected.
      super(Scoreendpoint.this, "DELETE", REST_PATH, null, Void.class);
      this.id = com.google.api.client.util.Preconditions.checkNotNull(id, "Required parameter id must be specified.");
    }

    @Override
    public RemoveScore setAlt(String alt) {
      return (RemoveScore) super.setAlt(alt);
    }

    @Override
    public RemoveScore setFields(String fields) {
      return (RemoveScore) super.setFields(fields);
    }

    @Override
    public RemoveScore setKey(String key) {
      return (RemoveScore) super.setKey(key);
    }

    @Override
    public RemoveScore setOauthToken(String oauthToken) {
      return (RemoveScore) super.setOauthToken(oauthToken);
    }

    @Override
    public RemoveScore setPrettyPrint(Boolean prettyPrint) {
      return (RemoveScore) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public RemoveScore setQuotaUser(String quotaUser) {
      return (RemoveScore) super.setQuotaUser(quotaUser);
    }

    @Override
    public RemoveScore setUserIp(String userIp) {
      return (RemoveScore) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private String id;

    public String getId() {
      return id;
    }

    public RemoveScore setId(String id) {
      this.id = id;
      return this;
    }

    @Override
    public RemoveScore set(String parameterName, Object value) {
      return (RemoveScore) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "upsertScore".
   *
   * This request holds the parameters needed by the the scoreendpoint server.  After setting any
   * optional parameters, call the {@link UpsertScore#execute()} method to invoke the remote operation.
   *
   * @param content the {@link com.ralrinix.scoreendpoint.model.Score}
   * @return the request
   */
  public UpsertScore upsertScore(com.ralrinix.scoreendpoint.model.Score content) throws java.io.IOException {
    UpsertScore result = new UpsertScore(content);
    initialize(result);
    return result;
  }

  public class UpsertScore extends ScoreendpointRequest<com.ralrinix.scoreendpoint.model.Score> {

    /**
     * The fixed path carries no parameters. All data goes in the body.
     */
    private static final String REST_PATH = "upsertScore";

    /**
     * Create a request for the method "upsertScore".
     *
     * This request holds the parameters needed by the the scoreendpoint server.  After setting any
     * optional parameters, call the {@link UpsertScore#execute()} method to invoke the remote operation.
     * <p> {@link Scoreendpoint#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     *
     * @param content the {@link com.ralrinix.scoreendpoint.model.Score}
     */
    protected UpsertScore(com.ralrinix.scoreendpoint.model.Score content) {
      // content becomes the JSON request body, written with the client's JsonFactory. Unlike the
      // path parameters, it is not null-checked here.
      super(Scoreendpoint.this, "POST", REST_PATH, content, com.ralrinix.scoreendpoint.model.Score.class);
    }

    @Override
    public UpsertScore setAlt(String alt) {
      return (UpsertScore) super.setAlt(alt);
    }

    @Override
    public UpsertScore setFields(String fields) {
      return (UpsertScore) super.setFields(fields);
    }

    @Override
    public UpsertScore setKey(String key) {
      return (UpsertScore) super.setKey(key);
    }

    @Override
    public UpsertScore setOauthToken(String oauthToken) {
      return (UpsertScore) super.setOauthToken(oauthToken);
    }

    @Override
    public UpsertScore setPrettyPrint(Boolean prettyPrint) {
      return (UpsertScore) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public UpsertScore setQuotaUser(String quotaUser) {
      return (UpsertScore) super.setQuotaUser(quotaUser);
    }

    @Override
    public UpsertScore setUserIp(String userIp) {
      return (UpsertScore) super.setUserIp(userIp);
    }

    @Override
    public UpsertScore set(String parameterName, Object value) {
      return (UpsertScore) super.set(parameterName, value);
    }
  }

  /**
   * Builder for {@link Scoreendpoint}.
   */
  public static final class Builder extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient.Builder {

    /**
     * Returns an instance of a new builder.
     * 
     * @param transport HTTP transport
     * @param jsonFactory JSON factory
     * @param httpRequestInitializer HTTP request initializer or {@code null} for none
     */
    public Builder(com.google.api.client.http.HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory,
        com.google.api.client.http.HttpRequestInitializer httpRequestInitializer) {
      // The final false is the legacy data-wrapper flag. Request and response JSON are treated as
      // bare objects, not wrapped in an outer data field.
      super(
          transport,
          jsonFactory,
          DEFAULT_ROOT_URL,
          DEFAULT_SERVICE_PATH,
          httpRequestInitializer,
          false);
    }

    /** Builds a new instance of {@link Scoreendpoint}. */
    @Override
    public Scoreendpoint build() {
      // Each call builds a new client from the Builder's current settings.
      return new Scoreendpoint(this);
    }

    @Override
    public Builder setRootUrl(String rootUrl) {
      // Use this to point the client at another host instead of DEFAULT_ROOT_URL. The library
      // normalizes it to end with "/".
      return (Builder) super.setRootUrl(rootUrl);
    }

    @Override
    public Builder setServicePath(String servicePath) {
      // Combined with the root URL to form the base URL that every REST_PATH above is resolved
      // against.
      return (Builder) super.setServicePath(servicePath);
    }

    @Override
    public Builder setHttpRequestInitializer(com.google.api.client.http.HttpRequestInitializer httpRequestInitializer) {
      return (Builder) super.setHttpRequestInitializer(httpRequestInitializer);
    }

    @Override
    public Builder setApplicationName(String applicationName) {
      return (Builder) super.setApplicationName(applicationName);
    }

    @Override
    public Builder setSuppressPatternChecks(boolean suppressPatternChecks) {
      return (Builder) super.setSuppressPatternChecks(suppressPatternChecks);
    }

    @Override
    public Builder setSuppressRequiredParameterChecks(boolean suppressRequiredParameterChecks) {
      // The checkNotNull calls in the request constructors in this class run regardless of this
      // flag.
      return (Builder) super.setSuppressRequiredParameterChecks(suppressRequiredParameterChecks);
    }

    @Override
    public Builder setSuppressAllChecks(boolean suppressAllChecks) {
      return (Builder) super.setSuppressAllChecks(suppressAllChecks);
    }

    /**
     * Set the {@link ScoreendpointRequestInitializer}.
     */
    public Builder setScoreendpointRequestInitializer(
        ScoreendpointRequestInitializer scoreendpointRequestInitializer) {
      // Typed form of the setter below. Both write the same slot, so whichever is called last
      // wins.
      return (Builder) super.setGoogleClientRequestInitializer(scoreendpointRequestInitializer);
    }

    @Override
    public Builder setGoogleClientRequestInitializer(
        com.google.api.client.googleapis.services.GoogleClientRequestInitializer googleClientRequestInitializer) {
      return (Builder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
    }
  }
}
