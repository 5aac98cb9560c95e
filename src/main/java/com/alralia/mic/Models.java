/*
 * Defines JSON data shapes as immutable Java records, each bound to JSON keys through explicit
 * Jackson @JsonProperty names. Records nest into trees. Each envelope pairs a data record with a
 * meta record that holds a requestId, and each page adds a record carrying the cursor and hasMore
 * flag. Every record's compact constructor rejects null for its required components, so a JSON
 * body that lacks a required key fails while it is being built, not later. Components left
 * unchecked are optional and may be null. The records share no state and have no methods beyond
 * what records generate.
 */
package com.alralia.mic;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Acts only as a namespace for the nested types. Nested records are implicitly static, so they are
 * used as Models.Job and the like without any Models instance.
 */
public final class Models {
  /**
   * The private constructor leaves Models with no instances. Only its nested types are meant to be
   * used.
   */
  private Models() {}

/**
 * Error body. All seven components are required, fieldErrors included. An error with no field
 * errors must therefore carry an empty list, because only null is rejected and an empty list
 * passes.
 */
public record Problem(@JsonProperty("type") String type, @JsonProperty("title") String title, @JsonProperty("status") Long status, @JsonProperty("code") String code, @JsonProperty("requestId") String requestId, @JsonProperty("retryable") Boolean retryable, @JsonProperty("fieldErrors") List<ProblemFieldErrorsItem> fieldErrors) {
    /**
     * The checks run in declaration order, so the first null in that order names the failure. For
     * example, if title and code are both null, the NullPointerException message reads "title is
     * required" and code is never checked.
     */
    public Problem {
        Objects.requireNonNull(type, "type is required");
        Objects.requireNonNull(title, "title is required");
        Objects.requireNonNull(status, "status is required");
        Objects.requireNonNull(code, "code is required");
        Objects.requireNonNull(requestId, "requestId is required");
        Objects.requireNonNull(retryable, "retryable is required");
        Objects.requireNonNull(fieldErrors, "fieldErrors is required");
    }
}

/**
 * Only workspaceId, inputKind and referenceId are required. Alias and clientReference may be
 * absent and arrive as null.
 */
public record InputCreate(@JsonProperty("workspaceId") String workspaceId, @JsonProperty("inputKind") String inputKind, @JsonProperty("referenceId") String referenceId, @JsonProperty("alias") String alias, @JsonProperty("clientReference") String clientReference) {
    public InputCreate {
        Objects.requireNonNull(workspaceId, "workspaceId is required");
        Objects.requireNonNull(inputKind, "inputKind is required");
        Objects.requireNonNull(referenceId, "referenceId is required");
    }
}

/**
 * Both components are required. Only null is rejected, and the values' contents are not checked.
 */
public record BatchRetry(@JsonProperty("retryMode") String retryMode, @JsonProperty("reason") String reason) {
    public BatchRetry {
        Objects.requireNonNull(retryMode, "retryMode is required");
        Objects.requireNonNull(reason, "reason is required");
    }
}

/**
 * Pairs a port name with an input id, and both are required. BatchCreate holds a list of these
 * pairs.
 */
public record InputBinding(@JsonProperty("port") String port, @JsonProperty("inputId") String inputId) {
    public InputBinding {
        Objects.requireNonNull(port, "port is required");
        Objects.requireNonNull(inputId, "inputId is required");
    }
}

/**
 * inputBindings and parameterValues must be present but may be empty. parameterValues maps names
 * to raw JsonNode trees, so a number, string, object or array is accepted for any key without type
 * checks. clientReference is optional.
 */
public record BatchCreate(@JsonProperty("workspaceId") String workspaceId, @JsonProperty("recipeVersionId") String recipeVersionId, @JsonProperty("inputBindings") List<InputBinding> inputBindings, @JsonProperty("parameterValues") Map<String, JsonNode> parameterValues, @JsonProperty("clientReference") String clientReference) {
    public BatchCreate {
        Objects.requireNonNull(workspaceId, "workspaceId is required");
        Objects.requireNonNull(recipeVersionId, "recipeVersionId is required");
        Objects.requireNonNull(inputBindings, "inputBindings is required");
        Objects.requireNonNull(parameterValues, "parameterValues is required");
    }
}

/**
 * The counts are boxed Long, so a missing key arrives as null and is rejected here instead of
 * becoming zero. remaining is kept as sent and is not derived from the other counts: granted 100,
 * used 30, reserved 10 with remaining 90 is accepted unchanged. resetAt is optional but expiresAt
 * is required.
 */
public record QuotaBucket(@JsonProperty("unit") String unit, @JsonProperty("windowStart") String windowStart, @JsonProperty("windowEnd") String windowEnd, @JsonProperty("granted") Long granted, @JsonProperty("used") Long used, @JsonProperty("reserved") Long reserved, @JsonProperty("remaining") Long remaining, @JsonProperty("resetAt") String resetAt, @JsonProperty("expiresAt") String expiresAt) {
    public QuotaBucket {
        Objects.requireNonNull(unit, "unit is required");
        Objects.requireNonNull(windowStart, "windowStart is required");
        Objects.requireNonNull(windowEnd, "windowEnd is required");
        Objects.requireNonNull(granted, "granted is required");
        Objects.requireNonNull(used, "used is required");
        Objects.requireNonNull(reserved, "reserved is required");
        Objects.requireNonNull(remaining, "remaining is required");
        Objects.requireNonNull(expiresAt, "expiresAt is required");
    }
}

/**
 * All ten components are required. The timestamps and timezone are plain strings with no format
 * parsing, so any non-null text passes. buckets is a list of UsageBucket, which has its own,
 * looser null rules.
 */
public record UsageSummary(@JsonProperty("workspaceId") String workspaceId, @JsonProperty("environment") String environment, @JsonProperty("window") String window, @JsonProperty("observedAt") String observedAt, @JsonProperty("quotaScope") String quotaScope, @JsonProperty("entitlementState") String entitlementState, @JsonProperty("resetTimezone") String resetTimezone, @JsonProperty("activatedAt") String activatedAt, @JsonProperty("expiresAt") String expiresAt, @JsonProperty("buckets") List<UsageBucket> buckets) {
    public UsageSummary {
        Objects.requireNonNull(workspaceId, "workspaceId is required");
        Objects.requireNonNull(environment, "environment is required");
        Objects.requireNonNull(window, "window is required");
        Objects.requireNonNull(observedAt, "observedAt is required");
        Objects.requireNonNull(quotaScope, "quotaScope is required");
        Objects.requireNonNull(entitlementState, "entitlementState is required");
        Objects.requireNonNull(resetTimezone, "resetTimezone is required");
        Objects.requireNonNull(activatedAt, "activatedAt is required");
        Objects.requireNonNull(expiresAt, "expiresAt is required");
        Objects.requireNonNull(buckets, "buckets is required");
    }
}

/**
 * The three limits maxInputBytes, maxRows and maxPages must be present as Long, with no range
 * check. prerequisite and evidenceRef are the only optional components. languages must be a list,
 * though it may be empty.
 */
public record Capability(@JsonProperty("kind") String kind, @JsonProperty("operation") String operation, @JsonProperty("version") String version, @JsonProperty("supportLevel") String supportLevel, @JsonProperty("enabled") Boolean enabled, @JsonProperty("prerequisite") String prerequisite, @JsonProperty("evidenceRef") String evidenceRef, @JsonProperty("maxInputBytes") Long maxInputBytes, @JsonProperty("maxRows") Long maxRows, @JsonProperty("maxPages") Long maxPages, @JsonProperty("languages") List<String> languages) {
    public Capability {
        Objects.requireNonNull(kind, "kind is required");
        Objects.requireNonNull(operation, "operation is required");
        Objects.requireNonNull(version, "version is required");
        Objects.requireNonNull(supportLevel, "supportLevel is required");
        Objects.requireNonNull(enabled, "enabled is required");
        Objects.requireNonNull(maxInputBytes, "maxInputBytes is required");
        Objects.requireNonNull(maxRows, "maxRows is required");
        Objects.requireNonNull(maxPages, "maxPages is required");
        Objects.requireNonNull(languages, "languages is required");
    }
}

/**
 * limits reuses QuotaBucket, so each limit entry is held to the same nine components and null
 * rules as a quota bucket. A null anywhere in a nested Capability or QuotaBucket aborts
 * construction of the whole set.
 */
public record CapabilitySet(@JsonProperty("workspaceId") String workspaceId, @JsonProperty("environment") String environment, @JsonProperty("capabilities") List<Capability> capabilities, @JsonProperty("limits") List<QuotaBucket> limits) {
    public CapabilitySet {
        Objects.requireNonNull(workspaceId, "workspaceId is required");
        Objects.requireNonNull(environment, "environment is required");
        Objects.requireNonNull(capabilities, "capabilities is required");
        Objects.requireNonNull(limits, "limits is required");
    }
}

/**
 * Here resourceVersion is a String, while Job and Operation hold it as Long. Code that compares
 * versions across these types cannot assume one representation. expiresAt is the only optional
 * component.
 */
public record Input(@JsonProperty("id") String id, @JsonProperty("workspaceId") String workspaceId, @JsonProperty("environment") String environment, @JsonProperty("state") String state, @JsonProperty("resourceVersion") String resourceVersion, @JsonProperty("createdAt") String createdAt, @JsonProperty("updatedAt") String updatedAt, @JsonProperty("inputKind") String inputKind, @JsonProperty("referenceId") String referenceId, @JsonProperty("sha256") String sha256, @JsonProperty("scanState") String scanState, @JsonProperty("classification") String classification, @JsonProperty("expiresAt") String expiresAt) {
    public Input {
        Objects.requireNonNull(id, "id is required");
        Objects.requireNonNull(workspaceId, "workspaceId is required");
        Objects.requireNonNull(environment, "environment is required");
        Objects.requireNonNull(state, "state is required");
        Objects.requireNonNull(resourceVersion, "resourceVersion is required");
        Objects.requireNonNull(createdAt, "createdAt is required");
        Objects.requireNonNull(updatedAt, "updatedAt is required");
        Objects.requireNonNull(inputKind, "inputKind is required");
        Objects.requireNonNull(referenceId, "referenceId is required");
        Objects.requireNonNull(sha256, "sha256 is required");
        Objects.requireNonNull(scanState, "scanState is required");
        Objects.requireNonNull(classification, "classification is required");
    }
}

/**
 * failure, retryOfBatchId and outputDatasetVersionId are optional. When failure is present it is a
 * full Problem, so all seven of Problem's checks apply to it as well. stages must be present, but
 * an empty list passes.
 */
public record Job(@JsonProperty("id") String id, @JsonProperty("workspaceId") String workspaceId, @JsonProperty("environment") String environment, @JsonProperty("state") String state, @JsonProperty("resourceVersion") Long resourceVersion, @JsonProperty("createdAt") String createdAt, @JsonProperty("updatedAt") String updatedAt, @JsonProperty("recipeVersionId") String recipeVersionId, @JsonProperty("processingState") String processingState, @JsonProperty("publicationState") String publicationState, @JsonProperty("outputDatasetVersionId") String outputDatasetVersionId, @JsonProperty("reviewState") String reviewState, @JsonProperty("stages") List<JobStagesItem> stages, @JsonProperty("retryOfBatchId") String retryOfBatchId, @JsonProperty("failure") Problem failure) {
    public Job {
        Objects.requireNonNull(id, "id is required");
        Objects.requireNonNull(workspaceId, "workspaceId is required");
        Objects.requireNonNull(environment, "environment is required");
        Objects.requireNonNull(state, "state is required");
        Objects.requireNonNull(resourceVersion, "resourceVersion is required");
        Objects.requireNonNull(createdAt, "createdAt is required");
        Objects.requireNonNull(updatedAt, "updatedAt is required");
        Objects.requireNonNull(recipeVersionId, "recipeVersionId is required");
        Objects.requireNonNull(processingState, "processingState is required");
        Objects.requireNonNull(publicationState, "publicationState is required");
        Objects.requireNonNull(reviewState, "reviewState is required");
        Objects.requireNonNull(stages, "stages is required");
    }
}

/**
 * resultResourceId and failure are optional, and every other component is required. requiredScopes
 * must be a list even when no scopes apply.
 */
public record Operation(@JsonProperty("id") String id, @JsonProperty("workspaceId") String workspaceId, @JsonProperty("environment") String environment, @JsonProperty("state") String state, @JsonProperty("resourceVersion") Long resourceVersion, @JsonProperty("createdAt") String createdAt, @JsonProperty("updatedAt") String updatedAt, @JsonProperty("originatingResourceId") String originatingResourceId, @JsonProperty("operationType") String operationType, @JsonProperty("requiredScopes") List<String> requiredScopes, @JsonProperty("resultResourceId") String resultResourceId, @JsonProperty("failure") Problem failure) {
    public Operation {
        Objects.requireNonNull(id, "id is required");
        Objects.requireNonNull(workspaceId, "workspaceId is required");
        Objects.requireNonNull(environment, "environment is required");
        Objects.requireNonNull(state, "state is required");
        Objects.requireNonNull(resourceVersion, "resourceVersion is required");
        Objects.requireNonNull(createdAt, "createdAt is required");
        Objects.requireNonNull(updatedAt, "updatedAt is required");
        Objects.requireNonNull(originatingResourceId, "originatingResourceId is required");
        Objects.requireNonNull(operationType, "operationType is required");
        Objects.requireNonNull(requiredScopes, "requiredScopes is required");
    }
}

/**
 * Envelope shape used throughout: data holds the resource and meta holds the requestId, and both
 * are required. The nested record's own checks run first, so a bad resource fails before the
 * envelope is built.
 */
public record UsageSummaryEnvelope(@JsonProperty("data") UsageSummary data, @JsonProperty("meta") UsageSummaryEnvelopeMeta meta) {
    public UsageSummaryEnvelope {
        Objects.requireNonNull(data, "data is required");
        Objects.requireNonNull(meta, "meta is required");
    }
}

public record CapabilitySetEnvelope(@JsonProperty("data") CapabilitySet data, @JsonProperty("meta") CapabilitySetEnvelopeMeta meta) {
    public CapabilitySetEnvelope {
        Objects.requireNonNull(data, "data is required");
        Objects.requireNonNull(meta, "meta is required");
    }
}

public record InputEnvelope(@JsonProperty("data") Input data, @JsonProperty("meta") InputEnvelopeMeta meta) {
    public InputEnvelope {
        Objects.requireNonNull(data, "data is required");
        Objects.requireNonNull(meta, "meta is required");
    }
}

public record JobEnvelope(@JsonProperty("data") Job data, @JsonProperty("meta") JobEnvelopeMeta meta) {
    public JobEnvelope {
        Objects.requireNonNull(data, "data is required");
        Objects.requireNonNull(meta, "meta is required");
    }
}

/**
 * Page of jobs. The list, meta and page cursor are all required, and an empty data list is
 * accepted. Jackson binds by key name, so the order of the keys in the JSON does not matter.
 */
public record JobPage(@JsonProperty("data") List<Job> data, @JsonProperty("meta") JobPageMeta meta, @JsonProperty("page") JobPagePage page) {
    public JobPage {
        Objects.requireNonNull(data, "data is required");
        Objects.requireNonNull(meta, "meta is required");
        Objects.requireNonNull(page, "page is required");
    }
}

public record OperationEnvelope(@JsonProperty("data") Operation data, @JsonProperty("meta") OperationEnvelopeMeta meta) {
    public OperationEnvelope {
        Objects.requireNonNull(data, "data is required");
        Objects.requireNonNull(meta, "meta is required");
    }
}

/**
 * Unlike QuotaBucket, granted, used, reserved and remaining are Strings here, so no numeric value
 * is enforced during construction. unit, granted, remaining and resetAt are optional. For example,
 * a bucket sent with used and reserved but no granted builds with granted null.
 */
public record UsageBucket(@JsonProperty("metric") String metric, @JsonProperty("unit") String unit, @JsonProperty("unitDefinitionState") String unitDefinitionState, @JsonProperty("quotaScope") String quotaScope, @JsonProperty("windowStart") String windowStart, @JsonProperty("windowEnd") String windowEnd, @JsonProperty("granted") String granted, @JsonProperty("used") String used, @JsonProperty("reserved") String reserved, @JsonProperty("remaining") String remaining, @JsonProperty("resetAt") String resetAt, @JsonProperty("expiresAt") String expiresAt) {
    public UsageBucket {
        Objects.requireNonNull(metric, "metric is required");
        Objects.requireNonNull(unitDefinitionState, "unitDefinitionState is required");
        Objects.requireNonNull(quotaScope, "quotaScope is required");
        Objects.requireNonNull(windowStart, "windowStart is required");
        Objects.requireNonNull(windowEnd, "windowEnd is required");
        Objects.requireNonNull(used, "used is required");
        Objects.requireNonNull(reserved, "reserved is required");
        Objects.requireNonNull(expiresAt, "expiresAt is required");
    }
}

/**
 * Wraps one required reason string, serialized as a JSON object with a single reason key.
 */
public record MicJobReasonCommand(@JsonProperty("reason") String reason) {
    public MicJobReasonCommand {
        Objects.requireNonNull(reason, "reason is required");
    }
}

/**
 * A named subclass of LinkedHashMap lets Jackson fill a JSON object into it directly while keeping
 * its keys in document order. Values stay raw JsonNode trees. It adds no members, and unlike the
 * records it stays mutable after construction.
 */
public static final class PublicRecipeSchemaJson extends LinkedHashMap<String, JsonNode> {}

/**
 * schema reuses PublicRecipeParameters, so each input requirement carries a versionId,
 * contentHash, definition and references, all required. All four of this record's own components
 * are required too.
 */
public record PublicRecipeInputRequirement(@JsonProperty("name") String name, @JsonProperty("schemaVersionId") String schemaVersionId, @JsonProperty("valueState") String valueState, @JsonProperty("schema") PublicRecipeParameters schema) {
    public PublicRecipeInputRequirement {
        Objects.requireNonNull(name, "name is required");
        Objects.requireNonNull(schemaVersionId, "schemaVersionId is required");
        Objects.requireNonNull(valueState, "valueState is required");
        Objects.requireNonNull(schema, "schema is required");
    }
}

/**
 * Serves both as a recipe's parameter schema and as each input's schema. definition keeps key
 * order through PublicRecipeSchemaJson, while references is declared as a plain Map. Both must be
 * present but may be empty.
 */
public record PublicRecipeParameters(@JsonProperty("versionId") String versionId, @JsonProperty("contentHash") String contentHash, @JsonProperty("definition") PublicRecipeSchemaJson definition, @JsonProperty("references") Map<String, JsonNode> references) {
    public PublicRecipeParameters {
        Objects.requireNonNull(versionId, "versionId is required");
        Objects.requireNonNull(contentHash, "contentHash is required");
        Objects.requireNonNull(definition, "definition is required");
        Objects.requireNonNull(references, "references is required");
    }
}

/**
 * All eight components are required, stopAfterStage included. inputs and requiredPermissions must
 * be lists but may be empty. A null inside any nested input requirement or in parameters aborts
 * the whole definition.
 */
public record PublicRecipeDefinition(@JsonProperty("recipeId") String recipeId, @JsonProperty("versionId") String versionId, @JsonProperty("versionHash") String versionHash, @JsonProperty("name") String name, @JsonProperty("inputs") List<PublicRecipeInputRequirement> inputs, @JsonProperty("parameters") PublicRecipeParameters parameters, @JsonProperty("requiredPermissions") List<String> requiredPermissions, @JsonProperty("stopAfterStage") String stopAfterStage) {
    public PublicRecipeDefinition {
        Objects.requireNonNull(recipeId, "recipeId is required");
        Objects.requireNonNull(versionId, "versionId is required");
        Objects.requireNonNull(versionHash, "versionHash is required");
        Objects.requireNonNull(name, "name is required");
        Objects.requireNonNull(inputs, "inputs is required");
        Objects.requireNonNull(parameters, "parameters is required");
        Objects.requireNonNull(requiredPermissions, "requiredPermissions is required");
        Objects.requireNonNull(stopAfterStage, "stopAfterStage is required");
    }
}

/**
 * All nine components are required. executionAvailable is boxed so that a missing value is
 * rejected rather than read as false. The nested recipe brings its own checks, so one missing key
 * deep in the recipe tree fails the entire offer.
 */
public record PublicRecipeOffer(@JsonProperty("id") String id, @JsonProperty("workspaceId") String workspaceId, @JsonProperty("environment") String environment, @JsonProperty("resourceVersion") String resourceVersion, @JsonProperty("recipe") PublicRecipeDefinition recipe, @JsonProperty("availability") String availability, @JsonProperty("executionAvailable") Boolean executionAvailable, @JsonProperty("approvedAt") String approvedAt, @JsonProperty("expiresAt") String expiresAt) {
    public PublicRecipeOffer {
        Objects.requireNonNull(id, "id is required");
        Objects.requireNonNull(workspaceId, "workspaceId is required");
        Objects.requireNonNull(environment, "environment is required");
        Objects.requireNonNull(resourceVersion, "resourceVersion is required");
        Objects.requireNonNull(recipe, "recipe is required");
        Objects.requireNonNull(availability, "availability is required");
        Objects.requireNonNull(executionAvailable, "executionAvailable is required");
        Objects.requireNonNull(approvedAt, "approvedAt is required");
        Objects.requireNonNull(expiresAt, "expiresAt is required");
    }
}

public record PublicRecipeOfferEnvelope(@JsonProperty("data") PublicRecipeOffer data, @JsonProperty("meta") PublicRecipeOfferEnvelopeMeta meta) {
    public PublicRecipeOfferEnvelope {
        Objects.requireNonNull(data, "data is required");
        Objects.requireNonNull(meta, "meta is required");
    }
}

/**
 * Declares page before meta, unlike JobPage. This has no effect on binding because Jackson matches
 * components by key name. All three are required.
 */
public record PublicRecipeOfferPage(@JsonProperty("data") List<PublicRecipeOffer> data, @JsonProperty("page") PublicRecipeOfferPagePage page, @JsonProperty("meta") PublicRecipeOfferPageMeta meta) {
    public PublicRecipeOfferPage {
        Objects.requireNonNull(data, "data is required");
        Objects.requireNonNull(page, "page is required");
        Objects.requireNonNull(meta, "meta is required");
    }
}

/**
 * All six components are required. The body carries both recipeVersionId and recipeVersionHash,
 * and expiresAt is a plain string with no format check.
 */
public record SharedFileProcessingRequest(@JsonProperty("workspaceId") String workspaceId, @JsonProperty("inputId") String inputId, @JsonProperty("recipeVersionId") String recipeVersionId, @JsonProperty("recipeVersionHash") String recipeVersionHash, @JsonProperty("purpose") String purpose, @JsonProperty("expiresAt") String expiresAt) {
    public SharedFileProcessingRequest {
        Objects.requireNonNull(workspaceId, "workspaceId is required");
        Objects.requireNonNull(inputId, "inputId is required");
        Objects.requireNonNull(recipeVersionId, "recipeVersionId is required");
        Objects.requireNonNull(recipeVersionHash, "recipeVersionHash is required");
        Objects.requireNonNull(purpose, "purpose is required");
        Objects.requireNonNull(expiresAt, "expiresAt is required");
    }
}

/**
 * reviewHash and reasonCode are the only optional components. revision is a boxed Long, so a
 * missing value fails here instead of defaulting to zero.
 */
public record SharedFileProcessingRequestView(@JsonProperty("id") String id, @JsonProperty("sourceOrigin") String sourceOrigin, @JsonProperty("workspaceId") String workspaceId, @JsonProperty("inputId") String inputId, @JsonProperty("recipeVersionId") String recipeVersionId, @JsonProperty("state") String state, @JsonProperty("revision") Long revision, @JsonProperty("requestHash") String requestHash, @JsonProperty("reviewHash") String reviewHash, @JsonProperty("reasonCode") String reasonCode, @JsonProperty("createdAt") String createdAt, @JsonProperty("expiresAt") String expiresAt) {
    public SharedFileProcessingRequestView {
        Objects.requireNonNull(id, "id is required");
        Objects.requireNonNull(sourceOrigin, "sourceOrigin is required");
        Objects.requireNonNull(workspaceId, "workspaceId is required");
        Objects.requireNonNull(inputId, "inputId is required");
        Objects.requireNonNull(recipeVersionId, "recipeVersionId is required");
        Objects.requireNonNull(state, "state is required");
        Objects.requireNonNull(revision, "revision is required");
        Objects.requireNonNull(requestHash, "requestHash is required");
        Objects.requireNonNull(createdAt, "createdAt is required");
        Objects.requireNonNull(expiresAt, "expiresAt is required");
    }
}

/**
 * Holds the requestId for SharedFileEnvelope and is separate from the other meta records, though
 * it has the same single component.
 */
public record SharedFileMeta(@JsonProperty("requestId") String requestId) {
    public SharedFileMeta {
        Objects.requireNonNull(requestId, "requestId is required");
    }
}

public record SharedFileEnvelope(@JsonProperty("data") SharedFileProcessingRequestView data, @JsonProperty("meta") SharedFileMeta meta) {
    public SharedFileEnvelope {
        Objects.requireNonNull(data, "data is required");
        Objects.requireNonNull(meta, "meta is required");
    }
}

/**
 * Has the same three required components as ProblemFieldErrorsItem but is a distinct type. A list
 * of one cannot be assigned to a list of the other without mapping each item.
 */
public record SharedFileFieldError(@JsonProperty("pointer") String pointer, @JsonProperty("code") String code, @JsonProperty("message") String message) {
    public SharedFileFieldError {
        Objects.requireNonNull(pointer, "pointer is required");
        Objects.requireNonNull(code, "code is required");
        Objects.requireNonNull(message, "message is required");
    }
}

/**
 * Mirrors Problem component for component, but fieldErrors holds SharedFileFieldError items. An
 * empty list passes, while a missing list is rejected.
 */
public record SharedFileProblem(@JsonProperty("type") String type, @JsonProperty("title") String title, @JsonProperty("status") Long status, @JsonProperty("code") String code, @JsonProperty("requestId") String requestId, @JsonProperty("retryable") Boolean retryable, @JsonProperty("fieldErrors") List<SharedFileFieldError> fieldErrors) {
    public SharedFileProblem {
        Objects.requireNonNull(type, "type is required");
        Objects.requireNonNull(title, "title is required");
        Objects.requireNonNull(status, "status is required");
        Objects.requireNonNull(code, "code is required");
        Objects.requireNonNull(requestId, "requestId is required");
        Objects.requireNonNull(retryable, "retryable is required");
        Objects.requireNonNull(fieldErrors, "fieldErrors is required");
    }
}

/**
 * Holds one named value. workspaceId is required, so building it with null throws before the value
 * can be used.
 */
public record GetMicPublicCapabilitiesParameters(@JsonProperty("workspaceId") String workspaceId) {
    public GetMicPublicCapabilitiesParameters {
        Objects.requireNonNull(workspaceId, "workspaceId is required");
    }
}

/**
 * The idempotencyKey is required. Its contents are not checked, so any non-null string is
 * accepted.
 */
public record CreateMicPublicInputParameters(@JsonProperty("idempotencyKey") String idempotencyKey) {
    public CreateMicPublicInputParameters {
        Objects.requireNonNull(idempotencyKey, "idempotencyKey is required");
    }
}

public record GetMicPublicInputParameters(@JsonProperty("inputId") String inputId) {
    public GetMicPublicInputParameters {
        Objects.requireNonNull(inputId, "inputId is required");
    }
}

/**
 * Only workspaceId is required. limit, cursor and sort may be null, and limit has no range check,
 * so zero or a negative value is accepted as given.
 */
public record ListMicExecutableRecipesParameters(@JsonProperty("workspaceId") String workspaceId, @JsonProperty("limit") Long limit, @JsonProperty("cursor") String cursor, @JsonProperty("sort") String sort) {
    public ListMicExecutableRecipesParameters {
        Objects.requireNonNull(workspaceId, "workspaceId is required");
    }
}

public record GetMicExecutableRecipeParameters(@JsonProperty("versionId") String versionId) {
    public GetMicExecutableRecipeParameters {
        Objects.requireNonNull(versionId, "versionId is required");
    }
}

public record CreateMicJobParameters(@JsonProperty("idempotencyKey") String idempotencyKey) {
    public CreateMicJobParameters {
        Objects.requireNonNull(idempotencyKey, "idempotencyKey is required");
    }
}

/**
 * Has workspaceId, limit and cursor but no sort component. Only workspaceId is required.
 */
public record ListMicJobsParameters(@JsonProperty("workspaceId") String workspaceId, @JsonProperty("limit") Long limit, @JsonProperty("cursor") String cursor) {
    public ListMicJobsParameters {
        Objects.requireNonNull(workspaceId, "workspaceId is required");
    }
}

public record GetMicJobParameters(@JsonProperty("jobId") String jobId) {
    public GetMicJobParameters {
        Objects.requireNonNull(jobId, "jobId is required");
    }
}

/**
 * jobId, idempotencyKey and ifMatch are all required. RetryMicJobParameters has no ifMatch
 * component, so only cancellation carries this value.
 */
public record CancelMicJobParameters(@JsonProperty("jobId") String jobId, @JsonProperty("idempotencyKey") String idempotencyKey, @JsonProperty("ifMatch") String ifMatch) {
    public CancelMicJobParameters {
        Objects.requireNonNull(jobId, "jobId is required");
        Objects.requireNonNull(idempotencyKey, "idempotencyKey is required");
        Objects.requireNonNull(ifMatch, "ifMatch is required");
    }
}

/**
 * jobId and idempotencyKey are required. No ifMatch value is held here.
 */
public record RetryMicJobParameters(@JsonProperty("jobId") String jobId, @JsonProperty("idempotencyKey") String idempotencyKey) {
    public RetryMicJobParameters {
        Objects.requireNonNull(jobId, "jobId is required");
        Objects.requireNonNull(idempotencyKey, "idempotencyKey is required");
    }
}

/**
 * assetId is required. range is optional and, when present, is a plain string with no parsing.
 */
public record GetMicPublicAssetContentParameters(@JsonProperty("assetId") String assetId, @JsonProperty("range") String range) {
    public GetMicPublicAssetContentParameters {
        Objects.requireNonNull(assetId, "assetId is required");
    }
}

public record GetMicPublicOperationParameters(@JsonProperty("operationId") String operationId) {
    public GetMicPublicOperationParameters {
        Objects.requireNonNull(operationId, "operationId is required");
    }
}

/**
 * workspaceId and window are both required. window is an unparsed string, like UsageSummary's
 * window component.
 */
public record GetMicPublicUsageParameters(@JsonProperty("workspaceId") String workspaceId, @JsonProperty("window") String window) {
    public GetMicPublicUsageParameters {
        Objects.requireNonNull(workspaceId, "workspaceId is required");
        Objects.requireNonNull(window, "window is required");
    }
}

public record RequestMicSharedFileProcessingParameters(@JsonProperty("idempotencyKey") String idempotencyKey) {
    public RequestMicSharedFileProcessingParameters {
        Objects.requireNonNull(idempotencyKey, "idempotencyKey is required");
    }
}

public record GetMicSharedFileProcessingRequestParameters(@JsonProperty("requestId") String requestId) {
    public GetMicSharedFileProcessingRequestParameters {
        Objects.requireNonNull(requestId, "requestId is required");
    }
}

/**
 * Item type of Problem.fieldErrors. pointer, code and message are all required.
 */
public record ProblemFieldErrorsItem(@JsonProperty("pointer") String pointer, @JsonProperty("code") String code, @JsonProperty("message") String message) {
    public ProblemFieldErrorsItem {
        Objects.requireNonNull(pointer, "pointer is required");
        Objects.requireNonNull(code, "code is required");
        Objects.requireNonNull(message, "message is required");
    }
}

/**
 * completedUnits is required but totalUnits is optional. A stage with completedUnits 3 and no
 * total builds with totalUnits null, so any ratio computed from the two must handle the null
 * total.
 */
public record JobStagesItem(@JsonProperty("stage") String stage, @JsonProperty("state") String state, @JsonProperty("attemptCount") Long attemptCount, @JsonProperty("completedUnits") Long completedUnits, @JsonProperty("totalUnits") Long totalUnits) {
    public JobStagesItem {
        Objects.requireNonNull(stage, "stage is required");
        Objects.requireNonNull(state, "state is required");
        Objects.requireNonNull(attemptCount, "attemptCount is required");
        Objects.requireNonNull(completedUnits, "completedUnits is required");
    }
}

/**
 * Like the other single-requestId meta records, this is a separate type per envelope, so a meta
 * record from one envelope cannot be passed to another.
 */
public record UsageSummaryEnvelopeMeta(@JsonProperty("requestId") String requestId) {
    public UsageSummaryEnvelopeMeta {
        Objects.requireNonNull(requestId, "requestId is required");
    }
}

public record CapabilitySetEnvelopeMeta(@JsonProperty("requestId") String requestId) {
    public CapabilitySetEnvelopeMeta {
        Objects.requireNonNull(requestId, "requestId is required");
    }
}

public record InputEnvelopeMeta(@JsonProperty("requestId") String requestId) {
    public InputEnvelopeMeta {
        Objects.requireNonNull(requestId, "requestId is required");
    }
}

public record JobEnvelopeMeta(@JsonProperty("requestId") String requestId) {
    public JobEnvelopeMeta {
        Objects.requireNonNull(requestId, "requestId is required");
    }
}

public record JobPageMeta(@JsonProperty("requestId") String requestId) {
    public JobPageMeta {
        Objects.requireNonNull(requestId, "requestId is required");
    }
}

/**
 * hasMore is required and nextCursor is optional. Nothing cross-checks the pair: hasMore false
 * with a null cursor is accepted, and so is hasMore true with a null cursor.
 */
public record JobPagePage(@JsonProperty("nextCursor") String nextCursor, @JsonProperty("hasMore") Boolean hasMore) {
    public JobPagePage {
        Objects.requireNonNull(hasMore, "hasMore is required");
    }
}

public record OperationEnvelopeMeta(@JsonProperty("requestId") String requestId) {
    public OperationEnvelopeMeta {
        Objects.requireNonNull(requestId, "requestId is required");
    }
}

public record PublicRecipeOfferEnvelopeMeta(@JsonProperty("requestId") String requestId) {
    public PublicRecipeOfferEnvelopeMeta {
        Objects.requireNonNull(requestId, "requestId is required");
    }
}

/**
 * Adds a required limit to the cursor fields JobPagePage has. nextCursor stays optional and
 * hasMore stays required, with no cross-check between them.
 */
public record PublicRecipeOfferPagePage(@JsonProperty("limit") Long limit, @JsonProperty("nextCursor") String nextCursor, @JsonProperty("hasMore") Boolean hasMore) {
    public PublicRecipeOfferPagePage {
        Objects.requireNonNull(limit, "limit is required");
        Objects.requireNonNull(hasMore, "hasMore is required");
    }
}

public record PublicRecipeOfferPageMeta(@JsonProperty("requestId") String requestId) {
    public PublicRecipeOfferPageMeta {
        Objects.requireNonNull(requestId, "requestId is required");
    }
}
}
