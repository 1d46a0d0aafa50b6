/*
 * Holds run progress and persists five of its ints as a fixed 60-byte file through SFileWrite and
 * SFileRead: life, day, total_money, openedCount and earn_money, big-endian, then ten reserved
 * ints. save and load walk the same order, and load reads the reserved block into a throwaway
 * array so the layout is consumed in full.
 */
package net.privovik.icecreamdashlite;

import android.content.Context;

public class RecordData implements Constants{
    
    int life;
    int day;
    int total_money;
    int openedCount;
    int earn_money;
    int goal_money;
    boolean[] openedIcecream = new boolean[MAX_UPGRADE];
    Context context;
    
    

    public RecordData(Context context) {
        this.context = context;    
    }

    boolean save(String file){
        int i;
        int[] reserv = new int[10];        
        SFileWrite sfw = new SFileWrite(context);
        try{
            if(sfw.wOpenF(file) == true){                
                sfw.writeI(life);
                sfw.writeI(day);
                sfw.writeI(total_money);
                sfw.writeI(openedCount);
                sfw.writeI(earn_money);               
                // The reserved slots are zeroed so the record keeps a fixed length of 15 ints, or
                // 60 bytes.
                for(i=0;i<10;i++) reserv[i]=0;
                sfw.writeIA(reserv);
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
        int[] reserv = new int[10];
        SFileRead sfr = new SFileRead(context);
        try{
            if(sfr.rOpenF(file) == true){
                // As in ConfigData, a short file can leave earlier fields updated even though load
                // returns false.
                life =          sfr.readI();
                day =           sfr.readI();
                total_money =   sfr.readI();
                openedCount =   sfr.readI();                
                earn_money =    sfr.readI();  
                sfr.readIA(reserv);
                sfr.close();
                return true;
            }
        } 
        catch(Exception e){
        }
        return false;
    }

}
