/*
 * Loads a whole app-private file into a byte array in rOpenF, then decodes values from it in call
 * order by advancing the cursor os, using the big-endian layout that SFileWrite writes. Callers
 * must open first, read in exactly the order the values were written, and close only after the
 * last read, because close discards the buffer.
 */
package net.privovik.icecreamdashlite;

import android.content.Context;
import android.os.Environment;

import java.io.FileInputStream;
import java.io.IOException;

public class SFileRead {
      
    int os;
    int len;
    int count;
    int pos;
    
    FileInputStream fins = null;
    byte[] data = null;
    String sdpath = Environment.getDataDirectory().getAbsolutePath(); 
    Context context;

    public SFileRead(Context context) {
        this.context = context;    
    }

    
    /**
     * Sizes the buffer from available() and reads once, returning true only if that single read
     * fills the buffer; a missing file or any exception gives false, and on success the stream is
     * already closed.
     */
    public boolean rOpenF(String fileName) throws IOException {
        try {
            fins = context.openFileInput(fileName);
            if (fins != null) {
                pos = 0;        
                os = 0;
                len = fins.available();
                data = new byte[len];
                if (fins.read(data) == len) {
                    count = len;
                    fins.close();
                    return true;
                }
                data = null;
                fins.close();
            }
        }
        catch (Exception e) {
        }
        return false;
    }
    
    void close() throws Exception{
        if(fins!=null) fins.close();
        if(data!=null) data=null;        
    }
    
    boolean readB(){
        // Only byte 1 reads as true; 0 or any other value is false. Reading past the buffer's end
        // throws ArrayIndexOutOfBoundsException.
        int value = (int) data[os++];
        if(value==1) return true;        
        return false;
    }
    
    byte readBy(){
        byte value = data[os++];
        return value;
    }
    
    int readI(){        
        // Masking with 0xff stops sign extension: bytes 00 00 01 2C give 300, and FF FF FF FF
        // gives -1.
        int c1 = ((int) data[os++] & 0xff);
        int c2 = ((int) data[os++] & 0xff);
        int c3 = ((int) data[os++] & 0xff);
        int c4 = ((int) data[os++] & 0xff);
        int i = ((c1<<24)+(c2<<16)+(c3<<8)+(c4<<0));
        return i;
    }
    
    long readL(){
        long c1 = ((long) data[os++] & 0xff);
        long c2 = ((long) data[os++] & 0xff);
        long c3 = ((long) data[os++] & 0xff);
        long c4 = ((long) data[os++] & 0xff);
        long c5 = ((long) data[os++] & 0xff);
        long c6 = ((long) data[os++] & 0xff);
        long c7 = ((long) data[os++] & 0xff);
        long c8 = ((long) data[os++] & 0xff);
        long i = ((c1<<56)+(c2<<48)+(c3<<40)+(c4<<32)+(c5<<24)+(c6<<16)+(c7<<8)+(c8<<0));        
        return i;
    }
    
    void readBA(boolean[] b){      
      int size =  b.length;
      for(int i=0;i<size;i++){
          b[i] = readB();
      }
    }
    
    void readByA(byte[] b){      
      int size =  b.length;
      for(int i=0;i<size;i++){
          b[i] = readBy();
      }
    }
    
    void readSA(short[] b){      
      int size =  b.length;
      for(int i=0;i<size;i++){
          b[i] = readS();
      }
    }
    
    /**
     * The array readers fill the whole array, so its length decides how much is consumed; an
     * int[10] takes 40 bytes.
     */
    void readIA(int[] b){        
      int size =  b.length;
      for(int i=0;i<size;i++){
          b[i] = readI();
      }
    }
    
    void readLA(long[] b){
      int size =  b.length;
      for(int i=0;i<size;i++){
          b[i] = readL();
      }
    }
    
    short readS(){
        int c1 = ((int) data[os++] & 0xff);
        int c2 = ((int) data[os++] & 0xff);
        // Bytes FF FE give 65534, which the cast to short turns into -2.
        int i = ((c1<<8)+(c2<<0));
        return (short)i;
    }
    
    String readString(){
        String ret = null;
        // A length of 0 or less returns null after consuming only the four length bytes.
        int sLen = readI();
        if(sLen>0){
            ret = new String(data,os,sLen);
            os+=sLen;
        }            
        return ret;
    }
}
