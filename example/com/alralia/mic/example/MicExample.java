/*
 * Command-line walk-through of the client. It prints a workspace's capabilities and lists its
 * executable recipes two per page, across at most ten pages. It then creates an input from a fixed
 * asset reference. Only if some recipe was listed does it create a job that binds that input to
 * the first recipe, and then read the job back. Each create call gets its own random UUID in its
 * parameters.
 */
package com.alralia.mic.example;

import com.alralia.mic.MicClient;
import com.alralia.mic.Models;

import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Calls a MIC service: arguments are its base URI and a workspace; the token is MIC_TOKEN. */
public final class MicExample {
  public static void main(String[] args) {
    URI baseUri = URI.create(args[0]);
    String workspace = args[1];
    String token = System.getenv().getOrDefault("MIC_TOKEN", "example-token");
    // The plaintext flag is true only when the scheme is exactly lowercase "http", so an https
    // base URI needs no flag. Fewer than two arguments fail earlier, at args[0] or args[1].
    MicClient mic = new MicClient(baseUri, () -> token, Duration.ofSeconds(10), baseUri.getScheme().equals("http"));

    System.out.println("capabilities: " + mic.getMicPublicCapabilities(
        new Models.GetMicPublicCapabilitiesParameters(workspace)).body().data());
    Models.PublicRecipeOffer first = null;
    for (Models.PublicRecipeOffer offer : mic.iterateListMicExecutableRecipes(
        new Models.ListMicExecutableRecipesParameters(workspace, 2L, null, null), 10)) {
      System.out.println("recipe: " + offer.recipe().versionId() + " " + offer.recipe().name());
      // Keeps the first offer seen on any page. The loop still runs to the end, so every recipe is
      // printed.
      first = first == null ? offer : first;
    }
    Models.Input input = mic.createMicPublicInput(
        new Models.CreateMicPublicInputParameters(UUID.randomUUID().toString()),
        new Models.InputCreate(workspace, "asset", "asset-invoices-csv", null, null)).body().data();
    System.out.println("input: " + input);
    // With no recipe listed there is no version to bind, so the run ends after the input is
    // created.
    if (first == null) {
      System.out.println("no executable recipe in " + workspace + ", so no job");
      return;
    }
    Models.Job job = mic.createMicJob(
        new Models.CreateMicJobParameters(UUID.randomUUID().toString()),
        new Models.BatchCreate(workspace, first.recipe().versionId(),
            List.of(new Models.InputBinding("document", input.id())), Map.of(), null)).body().data();
    System.out.println("job: " + job);
    System.out.println("job read back: " + mic.getMicJob(new Models.GetMicJobParameters(job.id())).body().data());
  }
}
