/*
 * Callback type with the single no-argument method onBack2Game.
 */
package com.belvotia.util;

public interface OnBack2GameLinstener {
    void onBack2Game();
}
