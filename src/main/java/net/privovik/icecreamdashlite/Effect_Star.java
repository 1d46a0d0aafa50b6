/*
 * Data holder for one star effect: on flag, timer, two ints, five sprites.
 */
package net.privovik.icecreamdashlite;

import org.anddev.andengine.entity.sprite.Sprite;

public class Effect_Star {
    boolean on;
    int timer;
    int x;
    int y;
    Sprite[] spr = new Sprite[5];    
}
