package com.game;

import com.strongjoshua.console.CommandExecutor;

/**
 * This adds nothing to CommandExecutor; MainGame registers an instance with the desktop console.
 */
public class ConsoleListener extends CommandExecutor {

}
