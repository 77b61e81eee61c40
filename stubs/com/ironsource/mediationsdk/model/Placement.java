// Stand-in for the IronSource SDK's rewarded placement.
package com.ironsource.mediationsdk.model;

/**
 * Empty here; the IronSource SDK's placement also gives its name and the reward's name and amount.
 */
public class Placement {
}
