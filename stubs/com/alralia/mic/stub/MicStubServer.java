// A stand-in for the MIC service, for the README's example and the tests; not the real service.
// It serves the MIC routes on 127.0.0.1, keeps all state in memory and computes every reply
// from what it is sent and from its seed file (stubs/mic-stub.json).
package com.alralia.mic.stub;

import com.alralia.mic.Models;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** In-memory stand-in for the MIC public HTTP API. */
public final class MicStubServer {
  private static final String PREFIX = "/v1/mic/";
  private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

  /** A quota of the seed file: {@code unit} is "inputs" or "jobs". */
  record Quota(String unit, long granted) {}

  /** The seed file. */
  record Seed(String environment, List<Models.Capability> capabilities, List<Quota> quotas,
      List<Models.PublicRecipeOffer> recipes, Map<String, String> assets) {}

  private record Reply(int status, Map<String, String> headers, byte[] body) {}

  /** Ends a request with a Problem reply. */
  private static final class Rejected extends RuntimeException {
    final int status;
    final String code;
    final List<Models.ProblemFieldErrorsItem> fieldErrors;

    Rejected(int status, String code, String title, List<Models.ProblemFieldErrorsItem> fieldErrors) {
      super(title);
      this.status = status;
      this.code = code;
      this.fieldErrors = fieldErrors;
    }
  }

  private final ObjectMapper json = new ObjectMapper().setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL);
  private final Seed seed;
  private final String startedAt = Instant.now().toString();
  private final Map<String, Models.Input> inputs = new LinkedHashMap<>();
  private final Map<String, Models.Job> jobs = new LinkedHashMap<>();
  private final Map<String, Models.Operation> operations = new HashMap<>();
  private final Map<String, Models.SharedFileProcessingRequestView> sharedFiles = new HashMap<>();
  private final Map<String, Reply> replies = new HashMap<>();
  private long lastId;
  private HttpServer server;

  private MicStubServer(Seed seed) {
    this.seed = seed;
  }

  /** Starts the stand-in on 127.0.0.1; port 0 picks a free one. */
  public static MicStubServer start(int port, Path dataFile) throws IOException {
    MicStubServer stub = new MicStubServer(new ObjectMapper().readValue(dataFile.toFile(), Seed.class));
    stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    stub.server.createContext("/", stub::handle);
    stub.server.start();
    return stub;
  }

  public URI baseUri() {
    InetSocketAddress address = server.getAddress();
    return URI.create("http://" + address.getAddress().getHostAddress() + ":" + address.getPort());
  }

  public void stop() {
    server.stop(0);
  }

  /** Arguments: port and seed file. */
  public static void main(String[] args) throws IOException {
    MicStubServer stub = start(Integer.parseInt(args[0]), Path.of(args[1]));
    System.out.println("MIC stand-in listening on " + stub.baseUri());
  }

  private void handle(HttpExchange ex) throws IOException {
    String requestId = "req-" + UUID.randomUUID();
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    String key = ex.getRequestHeaders().getFirst("Idempotency-Key");
    Reply reply;
    if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).isBlank()) {
      reply = problem(new Rejected(401, "unauthorized", "A bearer token is required", List.of()), requestId);
    } else if (!ex.getRequestMethod().equals("POST")) {
      reply = answer(ex, requestId);
    } else if (key == null) {
      reply = problem(new Rejected(400, "idempotency_key_required", "POST needs an Idempotency-Key header", List.of()), requestId);
    } else {
      String replayKey = ex.getRequestURI().getPath() + " " + key;
      reply = replies.get(replayKey);
      if (reply == null) {
        reply = answer(ex, requestId);
        replies.put(replayKey, reply);
      }
    }
    reply.headers().forEach(ex.getResponseHeaders()::set);
    ex.getResponseHeaders().set("X-Request-Id", requestId);
    ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
    ex.getResponseBody().write(reply.body());
    ex.close();
  }

  private Reply answer(HttpExchange ex, String requestId) throws IOException {
    try {
      return route(ex, requestId);
    } catch (Rejected r) {
      return problem(r, requestId);
    } catch (JsonProcessingException | IllegalArgumentException | NullPointerException e) {
      return problem(new Rejected(400, "invalid_request", String.valueOf(e.getMessage()), List.of()), requestId);
    }
  }

  private Reply route(HttpExchange ex, String requestId) throws IOException {
    String path = ex.getRequestURI().getPath();
    String[] parts = (path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "").split("/");
    String id = parts.length > 1 ? parts[1] : null;
    String key = ex.getRequestMethod() + " " + parts[0] + (id == null ? "" : "/{id}") + (parts.length > 2 ? "/" + parts[2] : "");
    Map<String, String> query = query(ex.getRequestURI().getRawQuery());
    byte[] body = ex.getRequestBody().readAllBytes();
    switch (key) {
      case "GET capabilities": {
        String ws = query.get("workspaceId");
        List<Models.QuotaBucket> limits = new ArrayList<>();
        for (Quota quota : seed.quotas()) {
          long used = used(ws, quota.unit());
          limits.add(new Models.QuotaBucket(quota.unit(), monthStart(), monthEnd(), quota.granted(), used, 0L,
              quota.granted() - used, monthEnd(), monthEnd()));
        }
        return envelope(200, new Models.CapabilitySet(ws, seed.environment(), seed.capabilities(), limits), requestId, null);
      }
      case "GET usage": {
        String ws = query.get("workspaceId");
        List<Models.UsageBucket> buckets = new ArrayList<>();
        for (Quota quota : seed.quotas()) {
          long used = used(ws, quota.unit());
          buckets.add(new Models.UsageBucket(quota.unit() + "_created", quota.unit(), "defined", "workspace", monthStart(),
              monthEnd(), String.valueOf(quota.granted()), String.valueOf(used), "0",
              String.valueOf(quota.granted() - used), monthEnd(), monthEnd()));
        }
        return envelope(200, new Models.UsageSummary(ws, seed.environment(), query.get("window"), Instant.now().toString(),
            "workspace", "active", "UTC", startedAt, monthEnd(), buckets), requestId, null);
      }
      case "POST inputs": {
        Models.InputCreate create = json.readValue(body, Models.InputCreate.class);
        String asset = seed.assets().get(create.referenceId());
        if (asset == null) {
          throw invalid(List.of(fieldError("/referenceId", "unknown_reference", "No asset has this id")));
        }
        String now = Instant.now().toString();
        Models.Input input = new Models.Input(nextId("in"), create.workspaceId(), seed.environment(), "ready", "1", now, now,
            create.inputKind(), create.referenceId(), sha256(asset.getBytes(StandardCharsets.UTF_8)), "clean", "internal", null);
        inputs.put(input.id(), input);
        return envelope(201, input, requestId, etag(input.resourceVersion()));
      }
      case "GET inputs/{id}": {
        Models.Input input = found(inputs.get(id), "input");
        return envelope(200, input, requestId, etag(input.resourceVersion()));
      }
      case "GET recipes":
        return page(seed.recipes().stream().filter(o -> o.workspaceId().equals(query.get("workspaceId"))).toList(), query, requestId);
      case "GET recipes/{id}": {
        Models.PublicRecipeOffer offer = found(offer(id), "recipe version");
        return envelope(200, offer, requestId, etag(offer.resourceVersion()));
      }
      case "POST jobs": {
        Models.BatchCreate create = json.readValue(body, Models.BatchCreate.class);
        List<Models.ProblemFieldErrorsItem> errors = new ArrayList<>();
        if (offer(create.recipeVersionId()) == null) {
          errors.add(fieldError("/recipeVersionId", "unknown_recipe_version", "No recipe has this version"));
        }
        for (int i = 0; i < create.inputBindings().size(); i++) {
          if (!inputs.containsKey(create.inputBindings().get(i).inputId())) {
            errors.add(fieldError("/inputBindings/" + i + "/inputId", "unknown_input", "No input has this id"));
          }
        }
        if (!errors.isEmpty()) {
          throw invalid(errors);
        }
        Models.Job job = storeJob(nextId("job"), create.workspaceId(), create.recipeVersionId(), "queued", 1L,
            Instant.now().toString(), null);
        return envelope(201, job, requestId, etag(job.resourceVersion()));
      }
      case "GET jobs":
        return page(jobs.values().stream().filter(j -> j.workspaceId().equals(query.get("workspaceId"))).toList(), query, requestId);
      case "GET jobs/{id}": {
        Models.Job job = found(jobs.get(id), "job");
        return envelope(200, job, requestId, etag(job.resourceVersion()));
      }
      case "POST jobs/{id}/cancel": {
        Models.Job job = found(jobs.get(id), "job");
        json.readValue(body, Models.MicJobReasonCommand.class);
        if (!etag(job.resourceVersion()).equals(ex.getRequestHeaders().getFirst("If-Match"))) {
          throw new Rejected(412, "precondition_failed", "If-Match is not the job's current ETag", List.of());
        }
        if (job.state().equals("canceled")) {
          throw new Rejected(409, "already_canceled", "The job is already canceled", List.of());
        }
        storeJob(job.id(), job.workspaceId(), job.recipeVersionId(), "canceled", job.resourceVersion() + 1,
            job.createdAt(), job.retryOfBatchId());
        String now = Instant.now().toString();
        Models.Operation operation = new Models.Operation(nextId("op"), job.workspaceId(), seed.environment(), "succeeded",
            1L, now, now, job.id(), "cancel_job", List.of("mic.jobs.write"), job.id(), null);
        operations.put(operation.id(), operation);
        return envelope(202, operation, requestId, null);
      }
      case "POST jobs/{id}/retry": {
        Models.Job old = found(jobs.get(id), "job");
        json.readValue(body, Models.BatchRetry.class);
        if (!old.state().equals("canceled")) {
          throw new Rejected(409, "not_retryable", "Only a canceled job can be retried", List.of());
        }
        Models.Job job = storeJob(nextId("job"), old.workspaceId(), old.recipeVersionId(), "queued", 1L,
            Instant.now().toString(), old.id());
        return envelope(201, job, requestId, etag(job.resourceVersion()));
      }
      case "GET operations/{id}":
        return envelope(200, found(operations.get(id), "operation"), requestId, null);
      case "GET assets/{id}/content":
        return content(found(seed.assets().get(id), "asset").getBytes(StandardCharsets.UTF_8), ex.getRequestHeaders().getFirst("Range"));
      case "POST shared-file-requests": {
        Models.SharedFileProcessingRequest create = json.readValue(body, Models.SharedFileProcessingRequest.class);
        List<Models.ProblemFieldErrorsItem> errors = new ArrayList<>();
        Models.Input input = inputs.get(create.inputId());
        if (input == null || !input.workspaceId().equals(create.workspaceId())) {
          errors.add(fieldError("/inputId", "unknown_input", "No input of this workspace has this id"));
        }
        Models.PublicRecipeOffer offer = offer(create.recipeVersionId());
        if (offer == null) {
          errors.add(fieldError("/recipeVersionId", "unknown_recipe_version", "No recipe has this version"));
        } else if (!offer.recipe().versionHash().equals(create.recipeVersionHash())) {
          errors.add(fieldError("/recipeVersionHash", "recipe_hash_mismatch", "The hash is not that of this recipe version"));
        }
        if (!errors.isEmpty()) {
          throw invalid(errors);
        }
        Models.SharedFileProcessingRequestView view = new Models.SharedFileProcessingRequestView(nextId("sfr"), "api",
            create.workspaceId(), create.inputId(), create.recipeVersionId(), "pending_review", 1L, sha256(body), null, null,
            Instant.now().toString(), create.expiresAt());
        sharedFiles.put(view.id(), view);
        return envelope(201, view, requestId, null);
      }
      case "GET shared-file-requests/{id}":
        return envelope(200, found(sharedFiles.get(id), "shared-file request"), requestId, null);
      default:
        throw new Rejected(404, "not_found", "No route for " + ex.getRequestMethod() + " " + path, List.of());
    }
  }

  /** The whole asset, or the part that {@code range} asks for. */
  private Reply content(byte[] asset, String range) {
    Map<String, String> headers = new HashMap<>();
    headers.put("Content-Type", "application/octet-stream");
    headers.put("X-Content-Sha256", sha256(asset));
    if (range == null) {
      return new Reply(200, headers, asset);
    }
    Matcher m = RANGE.matcher(range);
    long start = m.matches() ? Long.parseLong(m.group(1)) : asset.length;
    long end = m.matches() && !m.group(2).isEmpty() ? Math.min(Long.parseLong(m.group(2)), asset.length - 1) : asset.length - 1;
    if (start >= asset.length || start > end) {
      throw new Rejected(416, "range_not_satisfiable", "The range is outside the asset's " + asset.length + " bytes", List.of());
    }
    headers.put("Content-Range", "bytes " + start + "-" + end + "/" + asset.length);
    return new Reply(206, headers, Arrays.copyOfRange(asset, (int) start, (int) end + 1));
  }

  /** One page of {@code all}, from the position in {@code cursor}, {@code limit} items long. */
  private Reply page(List<?> all, Map<String, String> query, String requestId) throws JsonProcessingException {
    int from = Integer.parseInt(query.getOrDefault("cursor", "0"));
    int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
    int to = Math.min(all.size(), from + limit);
    Map<String, Object> page = new LinkedHashMap<>();
    page.put("limit", limit);
    page.put("nextCursor", to < all.size() ? String.valueOf(to) : null);
    page.put("hasMore", to < all.size());
    Map<String, Object> reply = new LinkedHashMap<>();
    reply.put("data", all.subList(Math.min(from, to), to));
    reply.put("page", page);
    reply.put("meta", Map.of("requestId", requestId));
    return new Reply(200, Map.of("Content-Type", "application/json"), json.writeValueAsBytes(reply));
  }

  private Reply envelope(int status, Object data, String requestId, String etag) throws JsonProcessingException {
    Map<String, String> headers = new HashMap<>();
    headers.put("Content-Type", "application/json");
    if (etag != null) {
      headers.put("ETag", etag);
    }
    return new Reply(status, headers, json.writeValueAsBytes(Map.of("data", data, "meta", Map.of("requestId", requestId))));
  }

  private Reply problem(Rejected r, String requestId) throws JsonProcessingException {
    Models.Problem problem = new Models.Problem("urn:mic:problem:" + r.code, r.getMessage(), (long) r.status, r.code,
        requestId, false, r.fieldErrors);
    return new Reply(r.status, Map.of("Content-Type", "application/problem+json"), json.writeValueAsBytes(problem));
  }

  private static Rejected invalid(List<Models.ProblemFieldErrorsItem> errors) {
    return new Rejected(422, "validation_failed", "The request has invalid fields", errors);
  }

  private static Models.ProblemFieldErrorsItem fieldError(String pointer, String code, String message) {
    return new Models.ProblemFieldErrorsItem(pointer, code, message);
  }

  private static <T> T found(T value, String what) {
    if (value == null) {
      throw new Rejected(404, "not_found", "No " + what + " has this id", List.of());
    }
    return value;
  }

  private Models.PublicRecipeOffer offer(String versionId) {
    return seed.recipes().stream().filter(o -> o.recipe().versionId().equals(versionId)).findFirst().orElse(null);
  }

  private Models.Job storeJob(String id, String ws, String recipeVersionId, String state, long version, String createdAt,
      String retryOf) {
    Models.Job job = new Models.Job(id, ws, seed.environment(), state, version, createdAt, Instant.now().toString(),
        recipeVersionId, "not_started", "unpublished", null, "not_required", List.of(), retryOf, null);
    jobs.put(id, job);
    return job;
  }

  /** How many inputs or jobs the workspace holds. */
  private long used(String ws, String unit) {
    return unit.equals("inputs")
        ? inputs.values().stream().filter(i -> i.workspaceId().equals(ws)).count()
        : jobs.values().stream().filter(j -> j.workspaceId().equals(ws)).count();
  }

  private static String monthStart() {
    return YearMonth.now(ZoneOffset.UTC).atDay(1).atStartOfDay().toInstant(ZoneOffset.UTC).toString();
  }

  private static String monthEnd() {
    return YearMonth.now(ZoneOffset.UTC).plusMonths(1).atDay(1).atStartOfDay().toInstant(ZoneOffset.UTC).toString();
  }

  private String nextId(String prefix) {
    return prefix + "-" + ++lastId;
  }

  private static String etag(Object version) {
    return "\"" + version + "\"";
  }

  private static Map<String, String> query(String raw) {
    Map<String, String> query = new HashMap<>();
    if (raw != null) {
      for (String pair : raw.split("&")) {
        String[] kv = pair.split("=", 2);
        query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
      }
    }
    return query;
  }

  private static String sha256(byte[] bytes) {
    try {
      return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
