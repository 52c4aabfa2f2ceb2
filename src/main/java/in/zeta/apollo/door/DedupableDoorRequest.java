package in.zeta.apollo.door;

/**
 * A request that supplies a key; requests with equal keys count as duplicates.
 */
public interface DedupableDoorRequest {

  /**
   * Returns the key used to dedupe requests.
   */
  String getDedupableKey();
}
