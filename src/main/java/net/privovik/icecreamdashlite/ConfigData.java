/*
 * Keeps a sound flag, two scores and a cleared flag, and persists them through SFileWrite and
 * SFileRead as a 10-byte record in the order boolean, int, int, boolean. save and load must list
 * the fields in the same order, because nothing in the record tags them.
 */
package net.privovik.icecreamdashlite;

import android.content.Context;

public class ConfigData {
    
    boolean soundOn;
    int hiscore;
    int arcadescore;
    boolean gamecleared;
    Context context;
    

    public ConfigData(Context context) {
        this.context = context;    
    }

    boolean save(String file){
        SFileWrite sfw = new SFileWrite(context);
        try{
            if(sfw.wOpenF(file) == true){
                sfw.writeB(soundOn);
                sfw.writeI(hiscore);
                sfw.writeI(arcadescore);            
                sfw.writeB(gamecleared); 
                sfw.close();
                return true;
            }
        }
        catch(Exception e){
            try{ sfw.close(); }catch(Exception e2){}
        }
        return false;
    }
    
    boolean load(String file){
        SFileRead sfr = new SFileRead(context);
        try{
            if(sfr.rOpenF(file) == true){
                // Fields change as they are read, so a truncated file can update the earlier ones
                // before the exception makes load return false.
                soundOn =       sfr.readB();
                hiscore =       sfr.readI();
                arcadescore =   sfr.readI();      
                gamecleared =   sfr.readB();                       
                sfr.close();
                return true;
            }
        }
        catch(Exception e){
        }
        return false;
    }
}
