package com.galvolin.event.handler;

/**
 * @name SwitchUserHandler
 * A switch of account ends in a new login, so it is answered like one.
 */
public abstract class SwitchUserHandler extends UserLoginHandler {
}
