/*
 * String identifiers for the two purchasable items.
 */
package com.ralrinix.billing;

public class PurchaseItems {
	public static final String AI_CHIP = "ai_chips";
	public static final String CREDIT_CAP = "nocreditcap";
}
