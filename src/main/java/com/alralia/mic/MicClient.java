/*
 * Wraps the remote MIC operations as typed Java methods on top of the inherited MicTransport. Each
 * operation method forwards to the inherited request with the operation's name string, its
 * parameter object, an optional body and the class to decode the reply into, then returns the
 * resulting MicResponse. Read operations pass a null body. Create, cancel, retry and shared-file
 * requests pass a body. The two iterate methods reuse a list operation's name but ask for the item
 * class instead of the page class, so callers get a flat Iterable of items.
 */
package com.alralia.mic;

import java.net.URI;
import java.time.Duration;
import java.util.function.Supplier;

/** Client exposing the 15 MIC operations. */
public final class MicClient extends MicTransport {
  /**
   * All four settings are handed unchanged to MicTransport, and this class adds no state of its
   * own, so every operation shares one base URI, token supplier, timeout and plaintext setting.
   */
  public MicClient(URI baseUri, Supplier<String> bearerToken, Duration timeout, boolean allowPlaintext) {
    super(baseUri, bearerToken, timeout, allowPlaintext);
  }

  public MicResponse<Models.CapabilitySetEnvelope> getMicPublicCapabilities(Models.GetMicPublicCapabilitiesParameters params) {
    // The null argument is the request body; a read carries only its parameter object.
    return request("getMicPublicCapabilities", params, null, Models.CapabilitySetEnvelope.class);
  }

  public MicResponse<Models.InputEnvelope> createMicPublicInput(Models.CreateMicPublicInputParameters params, Models.InputCreate body) {
    return request("createMicPublicInput", params, body, Models.InputEnvelope.class);
  }

  public MicResponse<Models.InputEnvelope> getMicPublicInput(Models.GetMicPublicInputParameters params) {
    return request("getMicPublicInput", params, null, Models.InputEnvelope.class);
  }

  public MicResponse<Models.PublicRecipeOfferPage> listMicExecutableRecipes(Models.ListMicExecutableRecipesParameters params) {
    return request("listMicExecutableRecipes", params, null, Models.PublicRecipeOfferPage.class);
  }

  public MicResponse<Models.PublicRecipeOfferEnvelope> getMicExecutableRecipe(Models.GetMicExecutableRecipeParameters params) {
    return request("getMicExecutableRecipe", params, null, Models.PublicRecipeOfferEnvelope.class);
  }

  public MicResponse<Models.JobEnvelope> createMicJob(Models.CreateMicJobParameters params, Models.BatchCreate body) {
    // The create and retry methods both decode into JobEnvelope, so a retried job comes back in
    // the same shape as a new one.
    return request("createMicJob", params, body, Models.JobEnvelope.class);
  }

  public MicResponse<Models.JobPage> listMicJobs(Models.ListMicJobsParameters params) {
    return request("listMicJobs", params, null, Models.JobPage.class);
  }

  public MicResponse<Models.JobEnvelope> getMicJob(Models.GetMicJobParameters params) {
    return request("getMicJob", params, null, Models.JobEnvelope.class);
  }

  public MicResponse<Models.OperationEnvelope> cancelMicJob(Models.CancelMicJobParameters params, Models.MicJobReasonCommand body) {
    // Cancelling decodes into OperationEnvelope, the same type getMicPublicOperation returns,
    // rather than into a JobEnvelope.
    return request("cancelMicJob", params, body, Models.OperationEnvelope.class);
  }

  public MicResponse<Models.JobEnvelope> retryMicJob(Models.RetryMicJobParameters params, Models.BatchRetry body) {
    return request("retryMicJob", params, body, Models.JobEnvelope.class);
  }

  public MicResponse<byte[]> getMicPublicAssetContent(Models.GetMicPublicAssetContentParameters params) {
    // Passing byte[].class asks for the asset content as raw bytes instead of a model type.
    return request("getMicPublicAssetContent", params, null, byte[].class);
  }

  public MicResponse<Models.OperationEnvelope> getMicPublicOperation(Models.GetMicPublicOperationParameters params) {
    return request("getMicPublicOperation", params, null, Models.OperationEnvelope.class);
  }

  public MicResponse<Models.UsageSummaryEnvelope> getMicPublicUsage(Models.GetMicPublicUsageParameters params) {
    return request("getMicPublicUsage", params, null, Models.UsageSummaryEnvelope.class);
  }

  public MicResponse<Models.SharedFileEnvelope> requestMicSharedFileProcessing(Models.RequestMicSharedFileProcessingParameters params, Models.SharedFileProcessingRequest body) {
    // The submit and lookup methods for shared-file processing decode into the same
    // SharedFileEnvelope type.
    return request("requestMicSharedFileProcessing", params, body, Models.SharedFileEnvelope.class);
  }

  public MicResponse<Models.SharedFileEnvelope> getMicSharedFileProcessingRequest(Models.GetMicSharedFileProcessingRequestParameters params) {
    return request("getMicSharedFileProcessingRequest", params, null, Models.SharedFileEnvelope.class);
  }

  public Iterable<Models.PublicRecipeOffer> iterateListMicExecutableRecipes(Models.ListMicExecutableRecipesParameters params, int maxPages) {
    // The item type here is PublicRecipeOffer, not PublicRecipeOfferPage, and maxPages is passed
    // to iterate unchanged.
    return iterate("listMicExecutableRecipes", params, Models.PublicRecipeOffer.class, maxPages);
  }

  public Iterable<Models.Job> iterateListMicJobs(Models.ListMicJobsParameters params, int maxPages) {
    return iterate("listMicJobs", params, Models.Job.class, maxPages);
  }
}
