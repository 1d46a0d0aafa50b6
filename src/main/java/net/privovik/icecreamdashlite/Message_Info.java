/*
 * Data holder for one message: on flag, timer, type, two ints, two texts.
 */
package net.privovik.icecreamdashlite;

import org.anddev.andengine.entity.text.ChangeableText;

public class Message_Info {
    boolean on;
    int timer;
    int type;
    int x;
    int y;
    ChangeableText[] mtext = new ChangeableText[2];    
}
