/*
 * Writes typed values straight to an app-private file stream, each call issuing its own write, in
 * the big-endian layouts that SFileRead decodes. Callers open the file with wOpenF, write fields
 * in the order the reader expects, and close it, also from their catch blocks as ConfigData and
 * RecordData do. Arrays carry no length prefix, while strings carry a four-byte one.
 */
package net.privovik.icecreamdashlite;

import android.content.Context;
import android.os.Environment;

import java.io.FileOutputStream;
import java.io.IOException;

public class SFileWrite {
    
    FileOutputStream fouts = null;
    byte[] data = null;
    String sdpath = Environment.getDataDirectory().getAbsolutePath();
    int os;
    int len;
    int count;
    int pos;

    Context context;
    


    public SFileWrite(Context context) {
        this.context = context;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, which replaces any existing file content; a failure prints
     * the stack trace and returns false rather than throwing.
     */
    public boolean wOpenF(String fileName) throws IOException {
        try {
            fouts = context.openFileOutput(fileName, 0);            
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    void close() throws Exception{
        if(fouts!=null) fouts.close();
        if(data!=null) data=null;
        
    }
    
    /**
     * Stores i big-endian at data[off] through data[off+3], so off+3 must lie inside data.
     */
    void setInt(int i, int off) {
       data[(off+0)] = (byte)((i>>>24)&0xFF);
       data[(off+1)] = (byte)((i>>>16)&0xFF);
       data[(off+2)] = (byte)((i>>>8)&0xFF);
       data[(off+3)] = (byte)((i>>>0)&0xFF);
    }
    
    void writeData() throws Exception {
      fouts.write(data, 0, data.length);
    }
    
    void writeB(boolean b) throws Exception {
      byte[] bytes = new byte[1];
      // Stored as 1 or 0, and SFileRead.readB turns only 1 back into true.
      if(b) bytes[0] = (byte) 1;
      else bytes[0] = (byte) 0;
      fouts.write(bytes, 0, bytes.length);
    }
    
    void writeBy(byte b) throws Exception {
      byte[] bytes = new byte[1];
      bytes[0] = b;
      fouts.write(bytes, 0, bytes.length);
    }
    
    /**
     * The unsigned shift and mask emit the high byte first: 300 becomes 00 00 01 2C, and -1
     * becomes FF FF FF FF.
     */
    void writeI(int i) throws Exception {
       byte[] w = new byte[4];
       w[0] = (byte)((i>>>24)&0xFF);
       w[1] = (byte)((i>>>16)&0xFF);
       w[2] = (byte)((i>>>8)&0xFF);
       w[3] = (byte)((i>>>0)&0xFF);
       fouts.write(w, 0, w.length);
    }
    
    /**
     * The short is sign-extended before shifting, so -2 acts as 0xFFFFFFFE; the mask leaves FF FE,
     * which readS restores to -2.
     */
    void writeS(short i) throws Exception {
       byte[] w = new byte[2];
       w[0] = (byte)((i>>>8)&0xFF);
       w[1] = (byte)((i>>>0)&0xFF);
       fouts.write(w, 0, w.length);
    }
    
    void writeL(long i) throws Exception {
       byte[] w = new byte[8];
       w[0] = (byte)((i>>>56)&0xFF);
       w[1] = (byte)((i>>>48)&0xFF);
       w[2] = (byte)((i>>>40)&0xFF);
       w[3] = (byte)((i>>>32)&0xFF);
       w[4] = (byte)((i>>>24)&0xFF);
       w[5] = (byte)((i>>>16)&0xFF);
       w[6] = (byte)((i>>>8)&0xFF);
       w[7] = (byte)((i>>>0)&0xFF);       
       fouts.write(w, 0, w.length);
    }

    
    
    /**
     * No count is written, so the reader must pass a boolean array of the same length.
     */
    void writeBA(boolean[] b)  throws Exception  {      
      int size =  b.length;
      byte[] bytes = new byte[size];      
      for(int i=0;i<size;i++){
          if(b[i]) bytes[i] = (byte) 1;
          else bytes[i] = (byte) 0;
      }      
      fouts.write(bytes, 0, bytes.length);
    }

    
    void writeByA(byte[] b)  throws Exception  {      
      int size =  b.length;
      byte[] bytes = new byte[size];      
      for(int i=0;i<size;i++){
          bytes[i] = b[i];
      }      
      fouts.write(bytes, 0, bytes.length);
    }
    
    void writeSA(short[] b)  throws Exception  {  
      int size = b.length;
      byte[] w = new byte[size * 2];
      for (int i = 0; i < size; i++) {
           w[i*2 + 0] = (byte)((b[i]>>>8)&0xFF);
           w[i*2 + 1] = (byte)((b[i]>>>0)&0xFF);
      }
      fouts.write(w, 0, w.length);
    }
    
    void writeIA(int[] b)  throws Exception  { 
      int size = b.length;
      // Packs every value into one buffer at four bytes each and then writes once: ten ints give
      // 40 bytes.
      byte[] w = new byte[size * 4];
      for (int i = 0; i < size; i++) {
           w[i*4 + 0] = (byte)((b[i]>>>24)&0xFF);
           w[i*4 + 1] = (byte)((b[i]>>>16)&0xFF);
           w[i*4 + 2] = (byte)((b[i]>>>8)&0xFF);
           w[i*4 + 3] = (byte)((b[i]>>>0)&0xFF);
      }
      fouts.write(w, 0, w.length);
    }
    
    void writeLA(long[] b)  throws Exception  {        
      int size = b.length;
      byte[] w = new byte[size * 8];
      for (int i = 0; i < size; i++) {
           w[i*8 + 0] = (byte)((b[i]>>>56)&0xFF);
           w[i*8 + 1] = (byte)((b[i]>>>48)&0xFF);
           w[i*8 + 2] = (byte)((b[i]>>>40)&0xFF);
           w[i*8 + 3] = (byte)((b[i]>>>32)&0xFF);
           w[i*8 + 4] = (byte)((b[i]>>>24)&0xFF);
           w[i*8 + 5] = (byte)((b[i]>>>16)&0xFF);
           w[i*8 + 6] = (byte)((b[i]>>>8)&0xFF);
           w[i*8 + 7] = (byte)((b[i]>>>0)&0xFF);
      }
      fouts.write(w, 0, w.length);
    }
    
    void writeS(String m) throws Exception {                      
      // null and the empty string both write length 0 and no bytes, so readString returns null for
      // either.
      if(m==null || "".equals(m)){
          writeI(0);
          return;
      }           
      // Encodes with the platform default charset and prefixes the byte count, not the character
      // count; readString decodes with the same default.
      byte[] data = m.getBytes();           
      int len = data.length;            
      writeI(len);
      fouts.write(data, 0, len);
    }
}
