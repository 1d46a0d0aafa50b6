/*
 * Data holder for one hilight effect: on flag, timer, two ints, fourteen sprites.
 */
package net.privovik.icecreamdashlite;

import org.anddev.andengine.entity.sprite.Sprite;

public class Effect_Hilight {
    boolean on;
    int timer;
    int x;
    int y;
    Sprite[] spr = new Sprite[14];    
}
