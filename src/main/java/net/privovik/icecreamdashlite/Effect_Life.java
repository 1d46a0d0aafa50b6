/*
 * Data holder for one life effect: on flag, timer, two ints, one sprite.
 */
package net.privovik.icecreamdashlite;

import org.anddev.andengine.entity.sprite.Sprite;

public class Effect_Life {
    boolean on;
    int timer;
    int x;
    int y;
    Sprite spr;    
}
