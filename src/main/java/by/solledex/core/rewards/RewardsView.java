/*
 * Declares a package-private interface with no members.
 */
package by.solledex.core.rewards;

interface RewardsView {
}
