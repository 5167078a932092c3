package com.GarmeRen.start;

import android.app.Activity;

/** The game scripts' part of the start: what the game, once running, asks of its plugins. */
class GameScripts {
    static void run(Activity game) {
    }
}
