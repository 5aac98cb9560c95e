/*
 * Turns a named operation and a parameter object into one HTTP request and a typed MicResponse.
 * request and iterate first flatten the parameter record into a name-to-value map with Jackson.
 * send then looks up the operation's method and path template in ROUTES and puts each field into a
 * path placeholder, a header named in HEADERS, or the query string. It adds a bearer token fetched
 * on every call and decodes a 2xx body into the wanted type. iterate calls send repeatedly,
 * carrying the page cursor forward, and gathers every item eagerly into one list.
 */
package com.alralia.mic;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.Supplier;

/** HTTP transport behind {@link MicClient}: routes, headers and JSON mapping. */
public abstract class MicTransport {
  /** Method and path of each operation, below the base URI's own path. */
  private static final Map<String, String> ROUTES = Map.ofEntries(
      Map.entry("getMicPublicCapabilities", "GET /v1/mic/capabilities"),
      Map.entry("createMicPublicInput", "POST /v1/mic/inputs"),
      Map.entry("getMicPublicInput", "GET /v1/mic/inputs/{inputId}"),
      Map.entry("listMicExecutableRecipes", "GET /v1/mic/recipes"),
      Map.entry("getMicExecutableRecipe", "GET /v1/mic/recipes/{versionId}"),
      Map.entry("createMicJob", "POST /v1/mic/jobs"),
      Map.entry("listMicJobs", "GET /v1/mic/jobs"),
      Map.entry("getMicJob", "GET /v1/mic/jobs/{jobId}"),
      Map.entry("cancelMicJob", "POST /v1/mic/jobs/{jobId}/cancel"),
      Map.entry("retryMicJob", "POST /v1/mic/jobs/{jobId}/retry"),
      Map.entry("getMicPublicAssetContent", "GET /v1/mic/assets/{assetId}/content"),
      Map.entry("getMicPublicOperation", "GET /v1/mic/operations/{operationId}"),
      Map.entry("getMicPublicUsage", "GET /v1/mic/usage"),
      Map.entry("requestMicSharedFileProcessing", "POST /v1/mic/shared-file-requests"),
      Map.entry("getMicSharedFileProcessingRequest", "GET /v1/mic/shared-file-requests/{requestId}"));

  /** Parameters sent as headers rather than in the query. */
  private static final Map<String, String> HEADERS =
      Map.of("idempotencyKey", "Idempotency-Key", "ifMatch", "If-Match", "range", "Range");

  /**
   * A Map target lets send walk the fields as entries and lets iterate overwrite the cursor
   * between pages.
   */
  private static final TypeReference<Map<String, Object>> FIELDS = new TypeReference<>() {};

  /**
   * NON_NULL keeps unset parameters out of request bodies and out of the flattened field map, so a
   * null is never sent as the text "null". Ignoring unknown properties lets replies carry fields
   * the Models records do not declare.
   */
  private final ObjectMapper mapper = new ObjectMapper()
      .setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL)
      .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
  private final URI baseUri;
  private final Supplier<String> bearerToken;
  private final Duration timeout;
  private final HttpClient http;

  protected MicTransport(URI baseUri, Supplier<String> bearerToken, Duration timeout, boolean allowPlaintext) {
    String scheme = baseUri.getScheme();
    // The scheme is compared ignoring case. http passes only with allowPlaintext; any other
    // scheme, or a URI with none, throws IllegalArgumentException.
    if (!"https".equalsIgnoreCase(scheme) && !(allowPlaintext && "http".equalsIgnoreCase(scheme))) {
      throw new IllegalArgumentException("MIC base URI must use https: " + baseUri);
    }
    this.baseUri = baseUri;
    this.bearerToken = bearerToken;
    this.timeout = timeout;
    // The same timeout bounds connecting here and each whole request in send.
    this.http = HttpClient.newBuilder().connectTimeout(timeout).build();
  }

  /**
   * Non-2xx statuses come back as a MicResponse with a null body rather than as an exception; only
   * a failed exchange throws.
   */
  protected <T> MicResponse<T> request(String operationId, Object params, Object body, Class<T> type) {
    return send(operationId, mapper.convertValue(params, FIELDS), body, type);
  }

  /** Every item of a list operation's pages, following {@code page.nextCursor}. */
  protected <T> Iterable<T> iterate(String operationId, Object params, Class<T> itemType, int maxPages) {
    Map<String, Object> fields = mapper.convertValue(params, FIELDS);
    List<T> items = new ArrayList<>();
    // maxPages caps the number of requests, and 0 or less sends none and returns an empty list.
    // Example: limit 1 with maxPages 2 over three items gives two items, even though the second
    // page said hasMore.
    for (int pages = 0; pages < maxPages; pages++) {
      MicResponse<JsonNode> res = send(operationId, fields, null, JsonNode.class);
      // A non-2xx page throws IllegalStateException with the status and request id, and items
      // gathered from earlier pages are dropped.
      if (res.status() / 100 != 2) {
        throw new IllegalStateException(
            operationId + " page failed with status " + res.status() + ", requestId " + res.requestId());
      }
      // path returns a missing node when data is absent, and iterating that node yields nothing,
      // so such a page adds no items.
      for (JsonNode item : res.body().path("data")) {
        items.add(mapper.convertValue(item, itemType));
      }
      JsonNode page = res.body().path("page");
      // Paging continues only while hasMore is true and nextCursor is present and not JSON null.
      // Either one failing ends the loop.
      if (!page.path("hasMore").asBoolean() || !page.hasNonNull("nextCursor")) {
        break;
      }
      // The same map is reused, so every other parameter is resent unchanged. Only cursor changes,
      // and a cursor given in params is overwritten from the second page on.
      fields.put("cursor", page.get("nextCursor").asText());
    }
    return items;
  }

  private <T> MicResponse<T> send(String operationId, Map<String, Object> fields, Object body, Class<T> type) {
    // An operation id missing from ROUTES makes get return null, and split then throws
    // NullPointerException.
    String[] route = ROUTES.get(operationId).split(" ", 2);
    String path = route[1];
    // With no query fields, setEmptyValue makes the joiner print nothing instead of a lone "?".
    StringJoiner query = new StringJoiner("&", "?", "").setEmptyValue("");
    // The token supplier is called on each send, so a token that changes between calls is picked
    // up per request.
    HttpRequest.Builder builder = HttpRequest.newBuilder().timeout(timeout)
        .header("Authorization", "Bearer " + bearerToken.get());
    for (Map.Entry<String, Object> field : fields.entrySet()) {
      String name = field.getKey();
      String value = String.valueOf(field.getValue());
      // A path placeholder wins first, then a HEADERS mapping, and only then the query. Values
      // become text through String.valueOf, so a Long limit of 2 is sent as "2". Example: jobId "a
      // b" gives /v1/mic/jobs/a%20b.
      if (path.contains("{" + name + "}")) {
        path = path.replace("{" + name + "}", encode(value));
      } else if (HEADERS.containsKey(name)) {
        builder.header(HEADERS.get(name), value);
      } else {
        query.add(encode(name) + "=" + encode(value));
      }
    }
    HttpRequest.BodyPublisher publisher = HttpRequest.BodyPublishers.noBody();
    // Only a non-null body is serialized and gets a Content-Type; otherwise the request has no
    // body, for a GET or for a POST given null.
    if (body != null) {
      try {
        publisher = HttpRequest.BodyPublishers.ofByteArray(mapper.writeValueAsBytes(body));
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      builder.header("Content-Type", "application/json");
    }
    String base = baseUri.toString().replaceAll("/+$", "");
    builder.uri(URI.create(base + path + query)).method(route[0], publisher);
    HttpResponse<byte[]> res;
    try {
      res = http.send(builder.build(), HttpResponse.BodyHandlers.ofByteArray());
    } catch (IOException | InterruptedException e) {
      // Catching InterruptedException clears the thread's interrupt flag, so it is set again
      // before the error is thrown.
      if (e instanceof InterruptedException) {
        Thread.currentThread().interrupt();
      }
      // The flag is true only for POST routes, the only ones here that create or change something
      // on the server, so a failed POST may or may not have taken effect.
      MicTransportError error = new MicTransportError("POST".equals(route[0]));
      error.initCause(e);
      throw error;
    }
    T value = null;
    // Bodies of non-2xx replies are never parsed, so the caller sees only the status and headers.
    // byte[] skips JSON, so asset content arrives raw. A 2xx reply with an empty body makes
    // readValue throw, which is rethrown unchecked.
    if (res.statusCode() / 100 == 2) {
      try {
        value = type == byte[].class ? type.cast(res.body()) : mapper.readValue(res.body(), type);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return new MicResponse<>(value, res.statusCode(), header(res, "X-Request-Id"), header(res, "ETag"),
        header(res, "Content-Type"), header(res, "Content-Range"), header(res, "X-Content-Sha256"));
  }

  /**
   * An absent header gives null, never an empty string.
   */
  private static String header(HttpResponse<?> res, String name) {
    return res.headers().firstValue(name).orElse(null);
  }

  /**
   * URLEncoder follows form encoding and turns spaces into "+". Swapping that for %20 makes the
   * result fit path segments too. A literal "+" in the input is already %2B, so no real plus is
   * changed.
   */
  private static String encode(String value) {
    return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
  }
}
