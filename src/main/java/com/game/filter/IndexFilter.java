/*
 * Lets a type answer whether a given type id is accepted.
 */
package com.game.filter;

public interface IndexFilter {
    boolean accept(int typeId);
}
