/*
 * Starts one MicStubServer on a free loopback port for the whole class and drives each MicClient
 * operation through it over http. The checks cover statuses, envelope fields, ETags, paging and
 * error paths. @BeforeAll and @AfterAll run once, so server state builds up across tests. For that
 * reason each test makes its own inputs and jobs with fresh random keys and asserts only on what
 * it made, or on lower bounds. Expected asset bytes are read from the same seed file the server
 * loads, so the content and checksum checks follow whatever that file holds.
 */
package com.alralia.mic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alralia.mic.example.MicExample;
import com.alralia.mic.stub.MicStubServer;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each operation of MicClient end to end against the MIC stand-in. */
class MicClientTest {
  private static final String WS = "ws-demo";
  private static final String ASSET = "asset-invoices-csv";
  /**
   * A relative path, so the tests need the project root as working directory.
   */
  private static final Path SEED = Path.of("stubs/mic-stub.json");

  private static MicStubServer stub;
  private static MicClient mic;
  private static byte[] asset;

  @BeforeAll
  static void start() throws Exception {
    stub = MicStubServer.start(0, SEED);
    // allowPlaintext is true because MicStubServer.baseUri always gives an http URI.
    mic = client(stub.baseUri(), "test-token");
    // The same bytes the server serves and hashes: the seed's asset text encoded as UTF-8.
    asset = new ObjectMapper().readTree(SEED.toFile()).path("assets").path(ASSET).asText().getBytes(StandardCharsets.UTF_8);
  }

  @AfterAll
  static void stop() {
    stub.stop();
  }

  private static MicClient client(URI baseUri, String token) {
    return new MicClient(baseUri, () -> token, Duration.ofSeconds(5), true);
  }

  /**
   * A fresh UUID per call keeps separate tests from replaying each other's POSTs, since
   * MicStubServer replays only when both the path and the key repeat.
   */
  private static String key() {
    return UUID.randomUUID().toString();
  }

  private static MicResponse<Models.InputEnvelope> createInput(String key) {
    return mic.createMicPublicInput(new Models.CreateMicPublicInputParameters(key),
        new Models.InputCreate(WS, "asset", ASSET, null, null));
  }

  /**
   * Each call makes a new input and a new job, bound under the name "document" to the first recipe
   * of WS, because both keys are fresh.
   */
  private static Models.Job createJob() {
    String input = createInput(key()).body().data().id();
    return mic.createMicJob(new Models.CreateMicJobParameters(key()), new Models.BatchCreate(WS, firstRecipe().recipe().versionId(),
        List.of(new Models.InputBinding("document", input)), Map.of(), null)).body().data();
  }

  private static Models.PublicRecipeOffer firstRecipe() {
    // Asks for one recipe with limit 1; get(0) throws if WS offers none.
    return mic.listMicExecutableRecipes(new Models.ListMicExecutableRecipesParameters(WS, 1L, null, null)).body().data().get(0);
  }

  private static Models.Operation cancel(Models.Job job, String etag) {
    return mic.cancelMicJob(new Models.CancelMicJobParameters(job.id(), key(), etag),
        new Models.MicJobReasonCommand("no longer needed")).body().data();
  }

  private static String sha256(byte[] bytes) throws Exception {
    return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
  }

  @Test
  void capabilitiesOfAWorkspace() {
    MicResponse<Models.CapabilitySetEnvelope> res = mic.getMicPublicCapabilities(new Models.GetMicPublicCapabilitiesParameters(WS));
    assertEquals(200, res.status());
    // The X-Request-Id header and the body's meta.requestId must agree.
    assertEquals(res.requestId(), res.body().meta().requestId());
    assertEquals(WS, res.body().data().workspaceId());
    assertFalse(res.body().data().capabilities().isEmpty());
    for (Models.QuotaBucket bucket : res.body().data().limits()) {
      // Each quota must satisfy remaining = granted − used.
      assertEquals(bucket.granted() - bucket.used(), bucket.remaining());
    }
  }

  @Test
  void inputCreatedReadBackAndReplayedByItsKey() throws Exception {
    String key = key();
    MicResponse<Models.InputEnvelope> created = createInput(key);
    assertEquals(201, created.status());
    assertNotNull(created.etag());
    Models.Input read = mic.getMicPublicInput(new Models.GetMicPublicInputParameters(created.body().data().id())).body().data();
    // Both sides are lowercase hex SHA-256 of the same bytes.
    assertEquals(sha256(asset), read.sha256());
    // Repeating the POST with the same key returns the recorded reply, so the id is the first
    // input's, not a new one.
    assertEquals(read.id(), createInput(key).body().data().id());
  }

  @Test
  void recipesPagedReadAndIterated() {
    MicResponse<Models.PublicRecipeOfferPage> page = mic.listMicExecutableRecipes(
        new Models.ListMicExecutableRecipesParameters(WS, 2L, null, null));
    // Two offers at limit 2 plus hasMore means WS must hold at least three recipes.
    assertEquals(2, page.body().data().size());
    assertTrue(page.body().page().hasMore());
    Models.PublicRecipeOffer first = page.body().data().get(0);
    MicResponse<Models.PublicRecipeOfferEnvelope> one = mic.getMicExecutableRecipe(
        new Models.GetMicExecutableRecipeParameters(first.recipe().versionId()));
    assertEquals(first, one.body().data());
    // The ETag is the offer's resourceVersion in double quotes; for example, version 3 gives "3".
    assertEquals("\"" + first.resourceVersion() + "\"", one.etag());

    List<String> all = new ArrayList<>();
    // At limit 1 with up to 100 pages the iterator reaches every recipe. Distinct ids show the
    // cursor always moves forward and never repeats a page.
    mic.iterateListMicExecutableRecipes(new Models.ListMicExecutableRecipesParameters(WS, 1L, null, null), 100)
        .forEach(offer -> all.add(offer.id()));
    assertTrue(all.size() >= 3);
    assertEquals(all.size(), all.stream().distinct().count());
    List<Models.PublicRecipeOffer> two = new ArrayList<>();
    // maxPages 2 at limit 1 stops after two items although more remain.
    mic.iterateListMicExecutableRecipes(new Models.ListMicExecutableRecipesParameters(WS, 1L, null, null), 2).forEach(two::add);
    assertEquals(2, two.size());
  }

  @Test
  void jobsCreatedReadListedAndIterated() {
    Models.Job job = createJob();
    assertEquals("queued", job.state());
    MicResponse<Models.JobEnvelope> read = mic.getMicJob(new Models.GetMicJobParameters(job.id()));
    assertEquals(job, read.body().data());
    // A new job has resource version 1, hence the ETag "1".
    assertEquals("\"1\"", read.etag());
    // The list check with limit 100 holds only while WS has at most 100 jobs ahead of this one.
    // The iteration below, at limit 1 and up to 1000 pages, reaches further.
    assertTrue(mic.listMicJobs(new Models.ListMicJobsParameters(WS, 100L, null)).body().data().contains(job));
    List<String> ids = new ArrayList<>();
    mic.iterateListMicJobs(new Models.ListMicJobsParameters(WS, 1L, null), 1000).forEach(j -> ids.add(j.id()));
    assertTrue(ids.contains(job.id()));
  }

  @Test
  void cancelWithTheJobsETagGivesAnOperationAndAStaleETagGives412() {
    Models.Job job = createJob();
    // The ETag is read fresh so that cancel sends the job's current version as If-Match.
    String etag = mic.getMicJob(new Models.GetMicJobParameters(job.id())).etag();
    Models.Operation operation = cancel(job, etag);
    assertEquals(job.id(), operation.originatingResourceId());
    assertEquals(operation, mic.getMicPublicOperation(new Models.GetMicPublicOperationParameters(operation.id())).body().data());
    assertEquals("canceled", mic.getMicJob(new Models.GetMicJobParameters(job.id())).body().data().state());

    // Cancel raised the job's version, so the old ETag is stale. A new key keeps this from being
    // replayed, so it reaches the If-Match check and gets 412.
    MicResponse<Models.OperationEnvelope> stale = mic.cancelMicJob(new Models.CancelMicJobParameters(job.id(), key(), etag),
        new Models.MicJobReasonCommand("again"));
    assertEquals(412, stale.status());
    // Non-2xx replies have a null body; only headers such as the request id remain.
    assertNull(stale.body());
    assertNotNull(stale.requestId());
  }

  @Test
  void retryOfACanceledJobGivesANewJob() {
    Models.Job job = createJob();
    cancel(job, mic.getMicJob(new Models.GetMicJobParameters(job.id())).etag());
    // MicStubServer retries only a canceled job, hence the cancel first. The new job points back
    // to the old one through retryOfBatchId.
    MicResponse<Models.JobEnvelope> retried = mic.retryMicJob(new Models.RetryMicJobParameters(job.id(), key()),
        new Models.BatchRetry("full", "try again"));
    assertEquals(201, retried.status());
    assertEquals(job.id(), retried.body().data().retryOfBatchId());
    assertEquals(job.recipeVersionId(), retried.body().data().recipeVersionId());
  }

  @Test
  void assetContentWholeAndRanged() throws Exception {
    MicResponse<byte[]> whole = mic.getMicPublicAssetContent(new Models.GetMicPublicAssetContentParameters(ASSET, null));
    assertEquals(200, whole.status());
    assertArrayEquals(asset, whole.body());
    assertEquals(sha256(asset), whole.contentSha256());
    // The range is inclusive, so bytes 2 to 5 are four bytes, matching substring(2, 6). This holds
    // only while the first six bytes are single-byte UTF-8 characters.
    MicResponse<byte[]> part = mic.getMicPublicAssetContent(new Models.GetMicPublicAssetContentParameters(ASSET, "bytes=2-5"));
    assertEquals(206, part.status());
    assertArrayEquals(new String(asset, StandardCharsets.UTF_8).substring(2, 6).getBytes(StandardCharsets.UTF_8), part.body());
    assertEquals("bytes 2-5/" + asset.length, part.contentRange());
    // The checksum header covers the whole asset even on a partial reply.
    assertEquals(sha256(asset), part.contentSha256());
  }

  @Test
  void usageOfAWorkspaceCountsItsInputs() {
    createInput(key());
    // The window is echoed back from the query and is not checked against the current month.
    Models.UsageSummary usage = mic.getMicPublicUsage(new Models.GetMicPublicUsageParameters(WS, "2026-12")).body().data();
    assertEquals("2026-12", usage.window());
    Models.UsageBucket inputs = usage.buckets().stream().filter(b -> b.unit().equals("inputs")).findFirst().orElseThrow();
    // Usage figures arrive as strings, hence the parsing. At least 1 is guaranteed because this
    // test has just created an input.
    assertTrue(Long.parseLong(inputs.used()) >= 1);
    assertEquals(Long.parseLong(inputs.granted()) - Long.parseLong(inputs.used()), Long.parseLong(inputs.remaining()));
  }

  @Test
  void sharedFileRequestMadeAndReadBack() {
    Models.PublicRecipeOffer recipe = firstRecipe();
    String input = createInput(key()).body().data().id();
    MicResponse<Models.SharedFileEnvelope> made = mic.requestMicSharedFileProcessing(
        new Models.RequestMicSharedFileProcessingParameters(key()), new Models.SharedFileProcessingRequest(
            WS, input, recipe.recipe().versionId(), recipe.recipe().versionHash(), "month-end close", "2027-01-31T00:00:00Z"));
    assertEquals(201, made.status());
    assertEquals("pending_review", made.body().data().state());
    assertEquals(made.body().data(), mic.getMicSharedFileProcessingRequest(
        new Models.GetMicSharedFileProcessingRequestParameters(made.body().data().id())).body().data());
  }

  @Test
  void exampleRunsInAWorkspaceWithNoRecipes() {
    // Passes if main finishes without throwing. With no recipe listed for ws-empty, main returns
    // before creating a job.
    MicExample.main(new String[] {stub.baseUri().toString(), "ws-empty"});
  }

  @Test
  void plainHttpIsRefusedWithoutAllowPlaintext() {
    // stub.baseUri() is http, so the constructor throws without allowPlaintext.
    assertThrows(IllegalArgumentException.class,
        () -> new MicClient(stub.baseUri(), () -> "test-token", Duration.ofSeconds(5), false));
  }

  @Test
  void unknownIdGivesItsStatusWithANullBody() {
    // A 404 comes back as a status with a null body, not as an exception.
    MicResponse<Models.JobEnvelope> res = mic.getMicJob(new Models.GetMicJobParameters("job-unknown"));
    assertEquals(404, res.status());
    assertNull(res.body());
  }

  @Test
  void emptyBearerTokenGives401() {
    // An empty token still sends the header "Bearer ", which MicStubServer rejects as blank.
    MicResponse<Models.CapabilitySetEnvelope> res = client(stub.baseUri(), "")
        .getMicPublicCapabilities(new Models.GetMicPublicCapabilitiesParameters(WS));
    assertEquals(401, res.status());
    assertNull(res.body());
  }

  @Test
  void nothingListeningGivesATransportErrorWhoseOutcomeIsUnknownOnlyForAPost() throws Exception {
    int port;
    // Binds a free port and closes it at once, so normally nothing is listening there when the
    // client connects.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    MicClient closed = client(URI.create("http://localhost:" + port), "test-token");
    // createMicJob is a POST and the connection fails before any reply, so the error has
    // outcomeUnknown true and carries the IOException as its cause.
    MicTransportError post = assertThrows(MicTransportError.class, () -> closed.createMicJob(
        new Models.CreateMicJobParameters(key()), new Models.BatchCreate(WS, "rv", List.of(), Map.of(), null)));
    assertTrue(post.outcomeUnknown());
    assertNotNull(post.getCause());
    MicTransportError get = assertThrows(MicTransportError.class,
        () -> closed.getMicJob(new Models.GetMicJobParameters("job-1")));
    assertFalse(get.outcomeUnknown());
  }
}
