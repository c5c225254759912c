/*
 * Abstract base class with nothing in it but a public no-argument constructor.
 */
package com.ixtefen.game;

public abstract class AbstractGameBase {

    public AbstractGameBase() {

    }

}
