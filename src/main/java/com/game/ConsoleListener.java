package com.game;

import e.e.a.c_2;

/**
 * This adds nothing to c_2; MainGame registers an instance with the desktop console.
 */
public class ConsoleListener extends c_2 {

}
