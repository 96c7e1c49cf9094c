package com.solrodex.sgp.billing;

/**
 * A product being bought; SgpAppBean holds it while a purchase is in flight, which makes a billing
 * recovery pending.
 */
public class SkuDetails {
}
