/*
 * Update policies that the details loader uses to decide when cached details are fetched again.
 */
package de.mirorix.activities;

public enum CachePolicy {
  NONE,
  MODERATE,
  STRICT,
  FORCE
}
