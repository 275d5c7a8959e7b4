/*
 * Holds one reward's catalogue data and derives sold-out and affordability checks from its stock
 * and cost.
 */
package com.torravik.antidrug.core

data class Reward(
    val id: Int,
    val title: String,
    val subtitle: String,
    val category: String,
    val cost: Int,
    val stock: Int,
    val status: Int,
) {
    val soldOut: Boolean get() = stock == 0
    /**
     * Inclusive check: with cost 50, a balance of 50 passes and 49 fails.
     */
    val affordableAt: (Int) -> Boolean get() = { balance -> balance >= cost }
}
