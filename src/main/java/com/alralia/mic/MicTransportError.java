package com.alralia.mic;

/**
 * Transport failure. {@code outcomeUnknown} marks a mutation whose outcome no HTTP response
 * confirmed.
 */
public final class MicTransportError extends RuntimeException {
  /**
   * When true, a same-key retry should come only after the owner resource has been read; false
   * means no response confirmed anything.
   */
  private final boolean outcomeUnknown;

  public MicTransportError(boolean outcomeUnknown) {
    super(
        outcomeUnknown
            ? "MIC transport failed; mutation outcome is unknown. "
                + "Read the owner resource before a same-key retry."
            : "MIC transport failed; no response was confirmed.");
    this.outcomeUnknown = outcomeUnknown;
  }

  public boolean outcomeUnknown() {
    return outcomeUnknown;
  }
}
