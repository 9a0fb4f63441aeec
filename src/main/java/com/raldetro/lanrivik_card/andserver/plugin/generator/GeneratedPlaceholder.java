/*
 * Empty final class with no members or behaviour.
 */
package com.raldetro.lanrivik_card.andserver.plugin.generator;

public final class GeneratedPlaceholder {
}
