package com.velvedex.response.dsamediator;

/**
 * The connection of a mediator to the system it mediates; subclasses hold the session.
 */
public abstract class AbstractMediatorConnection {
}
