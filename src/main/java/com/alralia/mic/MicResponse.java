package com.alralia.mic;

/** Raw HTTP response plus correlation metadata. */
public record MicResponse<T>(
    T body,
    int status,
    String requestId,
    String etag,
    String contentType,
    String contentRange,
    String contentSha256) {
  /**
   * Six-argument form for responses without a content hash; contentSha256 is then null.
   */
  public MicResponse(
      T body,
      int status,
      String requestId,
      String etag,
      String contentType,
      String contentRange) {
    this(body, status, requestId, etag, contentType, contentRange, null);
  }

  /** The body is never rendered, since it may carry credentials or signed download material. */
  @Override
  public String toString() {
    // Only status and requestId are rendered; etag and the content headers are left out too.
    return "MicResponse[status=" + status + ", requestId=" + requestId + ", body=REDACTED]";
  }
}
