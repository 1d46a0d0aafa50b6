/*
 * Per-desk state record holding a guest flag, state and timers, an order type, needed and held
 * counts, and sprites and texts; its arrays of 7 and 18 slots equal MAX_BLOCKS and MAX_ICECREAM,
 * and it has no methods.
 */
package net.privovik.icecreamdashlite;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;

public class Desk_Info implements Constants{
    boolean guestIn;
    int state;        
    int stateTimer;
    int guestType;

    Sprite spr_door;
    Sprite spr_tbox;    
    Sprite spr_tbar;
    Sprite spr_dollar;
    Sprite[] spr_guest = new Sprite[36];
    Sprite[] spr_ghosttag = new Sprite[3];
    
    int waitTimer;
    int waitTimerMax;

    int orderType;
    
    int[] rawneeded = new int[7];
    int[] rawcount = new int[7];
    Sprite[] spr_raw = new Sprite[7];    

    Sprite[] spr_icecream = new Sprite[18];
    Sprite[] spr_icename = new Sprite[18];

    ChangeableText[] raw_txt = new ChangeableText[7];
    int pigMul;
    int ghostWeak;
}
