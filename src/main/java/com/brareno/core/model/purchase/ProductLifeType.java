package com.brareno.core.model.purchase;

/**
 * How long a bought item lasts: a consumable one is used up (consumeProduct), a nonconsumable one
 * is kept. The name is sent as the {product_pay_type} path segment.
 */
public enum ProductLifeType {
	CONSUMABLE, NONCONSUMABLE
}
