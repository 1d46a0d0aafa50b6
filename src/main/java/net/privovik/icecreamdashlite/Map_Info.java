/*
 * State record with star, thunder, bomb and change flags, state, type, float fields and tip data,
 * plus a seven-sprite array matching MAX_BLOCKS and five tip sprites.
 */
package net.privovik.icecreamdashlite;

import org.anddev.andengine.entity.sprite.Sprite;

public class Map_Info implements Constants{
    boolean on;
    boolean starOn;
    boolean thunderOn;
    boolean bombOn;
    boolean changeOn;
    int state;
    int type;
    float sx;
    float sy;
    float desx;
    float desy;
    float spdx;
    float spdy;
    float spdmul;
    int tipLevel;
    boolean tipOn;
    int tipTimer;
    
    Sprite[] spr = new Sprite[7];
    Sprite spr_star;
    Sprite spr_thunder;
    Sprite spr_bomb;
    Sprite[] spr_tip = new Sprite[5];
    
}
