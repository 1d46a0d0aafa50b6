/*
 * Shared integer codes for modes, draw layers, icecream and block kinds, directions, block and
 * desk states, guests, message types and limits, which implementing classes use unqualified. Most
 * groups are numbered upward from a base and have a MAX_ count where one exists, so adding a
 * member means raising that count and every array sized by it.
 */
package net.privovik.icecreamdashlite;

public interface Constants {
    
    //SYSTEM
    int FPS = 30;
    /**
     * The sixteen layer indices below run from 0 to 15, so MAX_LAYERS equals their count; the
     * numeral in each layer name is not its value, e.g. LAYER_199 is 15.
     */
    int MAX_LAYERS = 16;    
    
    //MODE
    byte MODE_TITLE = 0;
    byte MODE_MAINMENU = 1;
    byte MODE_MISSION = 2;
    byte MODE_GAMEPLAY = 3;

    
    //LAYER
    int LAYER_BACKGROUND = 0;
    int LAYER_1 = 1;
    int LAYER_2  = 2;
    int LAYER_6  = 3;
    int LAYER_29 = 4;
    int LAYER_30 = 5;
    int LAYER_31 = 6;
    int LAYER_35 = 7;
    int LAYER_40 = 8;
    int LAYER_41 = 9;
    int LAYER_50 = 10;
    int LAYER_51 = 11;
    int LAYER_60 = 12;
    int LAYER_61 = 13;
    int LAYER_70 = 14;
    int LAYER_199 = 15;
    
    int BM_SX = 20;
    int BM_SY = 21;
    int BM_DX = 40;
    int BM_DY = 40;   
    
    
    
    //ICECREAM TYPE
    int ICECREAM_STRAWBARRY_CORN = 0;
    int ICECREAM_CHOCO_CORN = 1;    
    int ICECREAM_VANILLA_CORN = 2;
    int ICECREAM_APPLE_CUP  = 3;   
    int ICECREAM_PISTACHIO_CUP = 4;
    int ICECREAM_BANANA_CUP  = 5;   
    int ICECREAM_RAINBOW = 6;
    int ICECREAM_WOLRDWIDE_ICE = 7;
    int ICECREAM_MARCELLONY  = 8;   
    int ICECREAM_ROCORNY  = 9;   
    int ICECREAM_BLANKI  = 10;   
    int ICECREAM_GREENSTER = 11;
    int ICECREAM_MILITARY = 12;
    int ICECREAM_SHOOTINGSTAR = 13;
    int ICECREAM_BIRTHDAY = 14;
    int ICECREAM_MILLENNIUM = 15;
    int ICECREAM_GRACE = 16;
    int ICECREAM_PARTYQUEEN = 17;
    
    /**
     * MAX_ICECREAM is one past the last type, 17, and equals the 18 slots of the icecream sprite
     * arrays in Desk_Info.
     */
    int MAX_ICECREAM = 18;
       
    
    
    //BLOCK TYPE 
    int NOBLK = -1;    
    int BLK_APPLE = 0;
    int BLK_BANANA = 1;
    int BLK_VANYLA = 2; 
    int BLK_CHOCO = 3;
    int BLK_PASTACHIO= 4;
    int BLK_STRAWBARRY = 5;
    int BLK_STONE = 6;
    
    /**
     * The block types run from 0 to 6, so NOBLK at -1 cannot collide with any of them.
     */
    int MAX_BLOCKS = 7;
    
    int MAX_HEART = 10;
    
    int RESTORE_TIMER = 10;
    int MAX_DESK = 4;    
    int MAX_WAITTIMER = 40; 
    int MAX_MESSAGES = 5;
    
    /**
     * Message types begin at 1, leaving 0 unassigned.
     */
    int MSG_EARNMONEY = 1;
    int MSG_LOSSMONEY = 2;    
    int MSG_GETLIFE = 3;
    int MSG_GETMONEY = 4;
    

    int MIN_EFFECT = 5;    
    int MAX_EFFECT = 20;
    
    
    //DIRECTION 
    int UP_DIR = 1;
    /**
     * Directions start at 1, so 0 matches none of them.
     */
    int LEFT_DIR = 2;
    int DOWN_DIR = 3;
    int RIGHT_DIR = 4;
    int NO_DIR = 5;
    
    //BLOCK STATE
    int ST_BLOCK_READY = 0;
    int ST_BLOCK_BREAK = 1;
    int ST_BLOCK_REGEN = 2;
    int ST_BLOCK_FOSSIL = 3;
    int ST_BLOCK_MOVING = 4;
    int ST_BLOCK_DRAG = 5;
    int ST_BLOCK_TIMEADD = 6;
    int ST_BLOCK_SURVIVE = 7;
    int ST_BLOCK_FIX1 = 8;    
    int ST_BLOCK_EMPTYDOWN = 9;
    
    //DESK STATE    
    int ST_DESK_READY = 0;
    int ST_DESK_DOORDOWN = 1;
    int ST_DESK_ORDER = 2;
    int ST_DESK_ICECREAMDONE = 3;
    int ST_DESK_DOORUP = 4;    
    int ST_DESK_CHECKOUT = 5;
    int ST_DESK_TIMEOUT  = 6;
    int ST_DESK_BEGGAROUT = 7;    
    
    
    int GUEST_1 = 0;
    int GUEST_2 = 1;    
    int GUEST_3 = 2;
    int GUEST_4 = 3;
    int GUEST_PIG = 4;
    int GUEST_SON = 5;
    int GUEST_BEGGAR = 6;
    int GUEST_GHOST = 7;
    int GUEST_ALIEN = 8;

    //UPGRADE INDEX
    int MAX_UPGRADE = 26;
    
    int MAX_LINE_X = 8;
    int MAX_LINE_Y = 7;
    
    int BREAKINGTIMER = 30;
    
    /**
     * The three ghost codes, 0 to 2, match the three ghost tag sprites in Desk_Info.
     */
    int GHOST_STAR = 0;
    int GHOST_THUNDER = 1;
    int GHOST_BOMB = 2;

    
}
